// Stand-in for a BungeeCord proxy run by CloudNet's wrapper with the LuckPerms plug-in: builds the
// stand-in proxy, network (this service "Proxy-1"), LuckPerms and VPN-check services, loads the plug-in's
// entry class as CloudNet's platform-inject does, and lets players log in through the proxy and leave.
package stubs;

import eu.cloudnetservice.driver.event.EventManager;
import eu.cloudnetservice.driver.service.ServiceEnvironmentType;
import eu.cloudnetservice.ext.platforminject.api.PlatformEntrypoint;
import eu.cloudnetservice.modules.bridge.BridgeServiceHelper;
import eu.cloudnetservice.modules.bridge.player.PlayerManager;
import eu.cloudnetservice.wrapper.configuration.WrapperConfiguration;
import eu.cloudnetservice.wrapper.holder.ServiceInfoHolder;
import net.md_5.bungee.api.plugin.Plugin;
import stubs.bungee.StubPlugin;
import stubs.bungee.StubProxy;
import stubs.cloud.StubNetwork;
import stubs.luckperms.StubLuckPerms;
import stubs.web.VpnServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.UUID;

public final class BungeeHost implements AutoCloseable {

    public final StubNetwork network = new StubNetwork("Proxy", 1, ServiceEnvironmentType.BUNGEECORD);
    public final StubLuckPerms luckPerms = new StubLuckPerms();
    public final VpnServer vpn = new VpnServer();
    public final StubProxy proxy;
    public final StubPlugin plugin;
    public final PlatformEntrypoint entrypoint;

    /** Loads the plug-in (constructor and onLoad) with the given data folder in the proxy's plugins folder. */
    public BungeeHost(Class<? extends PlatformEntrypoint> entryClass, File dataFolder) throws IOException, ReflectiveOperationException {
        proxy = new StubProxy(dataFolder.getAbsoluteFile().getParentFile(), luckPerms::hasPermission);
        // A player kicked by the network loses his connection to the proxy.
        network.setKickListener((uuid, reason) -> proxy.disconnect(uuid));
        plugin = proxy.createPlugin(dataFolder.getName());
        entrypoint = SpigotHost.construct(entryClass, Map.of(
                Plugin.class, plugin,
                PlayerManager.class, network.playerManager(),
                EventManager.class, network.eventManager(),
                BridgeServiceHelper.class, network.bridgeServiceHelper(),
                WrapperConfiguration.class, network.wrapperConfiguration(),
                ServiceInfoHolder.class, network.serviceInfoHolder()));
        plugin.setDisableHook(entrypoint::onDisable);
        entrypoint.onLoad();
    }

    /**
     * The player logs in through the proxy from the address and is sent on to the service; the proxy's
     * PostLoginEvent runs once the network knows him.
     */
    public void join(String name, String address, String service) {
        UUID uuid = SpigotHost.uuid(name);
        InetSocketAddress socket = new InetSocketAddress(address, 25565);
        network.login(name, uuid, socket, service, () -> proxy.login(name, uuid, socket, service));
    }

    public void join(String name, String address) {
        join(name, address, "Lobby-1");
    }

    /** The player leaves the proxy and the network. */
    public void quit(String name) {
        proxy.disconnect(SpigotHost.uuid(name));
        network.logout(SpigotHost.uuid(name));
    }

    /** The proxy disables the plug-in (onDisable) and stops; the VPN-check services stop. */
    @Override
    public void close() {
        proxy.stop();
        vpn.close();
    }
}
