/*
 * Covers /coins and /pay as typed by players and reads balances back through PlayerCoinsManager.
 * The public static perm and player helpers are also imported by SpecialCommandsTest. The second
 * test restarts the host with the disabled-command list emptied, which enables /pay and shows that
 * balances survive the restart.
 */
package net.quarinex.serversystem.spigot.commands.coins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.quarinex.serversystem.PluginTest;
import net.quarinex.serversystem.core.managers.PlayerCoinsManager;
import net.quarinex.serversystem.spigot.ServerSystem;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import stubs.SpigotHost;

/** /coins and /pay as players type them; balances across a restart. */
public class CoinsCommandsTest extends PluginTest {

    /**
     * Grants each node to the named player's UUID through host.luckPerms.
     */
    public static void perm(String name, String... nodes) {
        for (String node : nodes)
            host.luckPerms.addPermission(uuid(name), node);
    }

    /**
     * Looks up the player object for the name's UUID on the shared stub server.
     */
    public static Player player(String name) {
        return host.server.getPlayer(uuid(name));
    }

    /** Empties disabledcommands in config.yml and starts again on the same data folder and database. */
    public static void restartWithAllCommands() throws Exception {
        // The running host is closed before config.yml is rewritten and a new host opens on the
        // same data folder.
        host.close();
        Path config = new File(dataFolder, "config.yml").toPath();
        // The pattern needs the key followed by at least one "\n- item" line, and replaces the
        // whole block with an empty list; a list already written inline is left unchanged.
        Files.writeString(config, Files.readString(config).replaceAll("disabledcommands:(\\n- .*)+", "disabledcommands: []"));
        // host is reassigned, so every later call in the test reaches the restarted instance.
        host = new SpigotHost(ServerSystem.class, dataFolder);
    }

    @Test
    void coins() {
        host.join("Cora", "10.5.0.1");
        host.join("Cid", "10.5.0.2", "Lobby-2");
        host.join("Cato", "10.5.0.3");
        host.quit("Cato");
        // A new player starts with 1000 coins.
        assertTrue(answers("Cora", "/coins", "You have §e1000"));
        assertTrue(answers("Cora", "/coins see Cid", "permission"));
        say("Cora", "/coins x");
        assertTrue(received("Cora").stream().anyMatch(line -> line.endsWith("Usage: §e/coins")));

        perm("Cora", "system.coins.see", "system.coins.manage");
        // Cid starts at 1000, so adding 50 gives the 1050 that /coins see reports.
        assertTrue(answers("Cora", "/coins add Cid 50", "(§eADD"));
        assertTrue(answers("Cora", "/coins set Cato 7", "(§eSET"));
        assertTrue(answers("Cora", "/coins see Cid", "Cid §7has §e1050"));
        assertTrue(answers("Cora", "/coins add Cid x", "valid number"));
        perm("Cato", "system.coins.bypass");
        // Cato's bypass node refuses the set, and the balance stays at the 7 set before.
        assertTrue(answers("Cora", "/coins set Cato 1", "not allowed"));
        assertEquals(7, PlayerCoinsManager.getCoins(uuid("Cato")));
        assertEquals(List.of("see", "set", "add", "remove"), host.server.tabComplete(uuid("Cora"), "/coins s"));
        // Player names complete by prefix, here "Ci" to Cid.
        assertEquals(List.of("Cid"), host.server.tabComplete(uuid("Cora"), "/coins add Ci"));
    }

    @Test
    void payIsDisabledUntilTheListIsEmptiedAndBalancesOutliveARestart() throws Exception {
        host.join("Pia", "10.5.1.1");
        // Before the restart /pay answers with the permission message.
        assertTrue(answers("Pia", "/pay Pia 10", "permission"));
        perm("Pia", "system.coins.manage");
        // Pia leaves the first run with 1001 coins.
        say("Pia", "/coins add Pia 1");

        restartWithAllCommands();
        host.join("Pia", "10.5.1.1");
        host.join("Pete", "10.5.1.2", "Lobby-2");
        assertTrue(answers("Pia", "/coins", "You have §e1001"));
        assertTrue(answers("Pia", "/pay Pete", "Usage: §e/pay <player> <coins>"));
        assertTrue(answers("Pia", "/pay Pete 5000", "enough coins"));
        assertTrue(answers("Pia", "/pay Pete -5", "valid number"));
        // Paying 301 moves Pia from 1001 to 700 and Pete from 1000 to 1301.
        assertTrue(answers("Pia", "/pay Pete 301", "You paid §e301 §7coins to §ePete"));
        assertTrue(last("Pete").contains("Pia §7paid you §e301"));
        assertEquals(700, PlayerCoinsManager.getCoins(uuid("Pia")));
        assertEquals(1301, PlayerCoinsManager.getCoins(uuid("Pete")));
        List<String> amounts = host.server.tabComplete(uuid("Pia"), "/pay Pete 7");
        // The last amount offered is 700, Pia's balance after paying.
        assertTrue(amounts.get(amounts.size() - 1).equals("700") && !amounts.contains("800"), amounts.toString());
    }
}
