/*
 * Checks that the core API reaches both the Spigot server and the CloudNet bridge. The test sets
 * the motd and the player limit and reads them back from both, then switches to in game and waits
 * for the new service. It finishes by sending one player four ways and comparing the recorded
 * connections.
 */
package net.quarinex.serversystem.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import eu.cloudnetservice.modules.bridge.BridgeServiceHelper;
import eu.cloudnetservice.modules.bridge.player.executor.ServerSelectorType;

import java.util.List;
import java.util.UUID;

import net.quarinex.serversystem.PluginTest;

import org.junit.jupiter.api.Test;

class CoreApiTest extends PluginTest {

    @Test
    void coreApiReachesTheServerAndTheCloud() throws InterruptedException {
        BridgeServiceHelper bridge = host.network.bridgeServiceHelper();
        ServerSystemCore.setMOTD("Summer event");
        ServerSystemCore.setMaxPlayers(64);
        assertEquals("Summer event", host.server.getMotd());
        // The same value must reach the bridge, so the cloud sees what the server shows.
        assertEquals("Summer event", bridge.motd().get());
        assertEquals(64, host.server.getMaxPlayers());
        assertEquals(64, bridge.maxPlayers().get());

        // in game, a new service of this task is started
        ServerSystemCore.changeToIngame(true);
        assertEquals("INGAME", bridge.state().get());
        // Polls up to 50 times at 100 ms, about 5 seconds, because the new service appears some
        // time after the call returns.
        for (int i = 0; i < 50 && !host.network.services().contains("Lobby-2"); i++)
            Thread.sleep(100);
        // The new service is listed after the two services that existed at start.
        assertEquals(List.of("Lobby-1", "Proxy-1", "Lobby-2"), host.network.services());

        host.network.addService("Bedwars-1", "Minigames");
        host.network.addService("Skywars-1");
        host.join("Traveller", "10.9.0.1");
        UUID traveller = uuid("Traveller");
        ServerSystemCore.sendPlayerToGroup(traveller, "Minigames", ServerSelectorType.LOWEST_PLAYERS);
        ServerSystemCore.sendToTask(traveller, "Skywars", ServerSelectorType.RANDOM);
        ServerSystemCore.sendPlayerToFallback(traveller);
        ServerSystemCore.sendPlayerTo(traveller, "Bedwars-1");
        // Each send is recorded in order: the Minigames group gives Bedwars-1, the Skywars task
        // gives Skywars-1, the fallback gives Lobby-1, and the direct send gives Bedwars-1 again.
        assertEquals(List.of("Bedwars-1", "Skywars-1", "Lobby-1", "Bedwars-1"), host.network.connections(traveller));
    }
}
