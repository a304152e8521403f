// Stand-in for a Spigot server run by CloudNet's wrapper with the LuckPerms plug-in: builds the
// stand-in server, network, LuckPerms and web services, loads the plug-in's entry class as CloudNet's
// platform-inject does, and lets players join, chat, type commands and leave.
package stubs;

import eu.cloudnetservice.driver.event.EventManager;
import eu.cloudnetservice.ext.platforminject.api.PlatformEntrypoint;
import eu.cloudnetservice.modules.bridge.BridgeServiceHelper;
import eu.cloudnetservice.modules.bridge.player.PlayerManager;
import eu.cloudnetservice.wrapper.configuration.WrapperConfiguration;
import eu.cloudnetservice.wrapper.holder.ServiceInfoHolder;
import net.luckperms.api.LuckPerms;
import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import stubs.bukkit.StubServer;
import stubs.cloud.StubNetwork;
import stubs.luckperms.StubLuckPerms;
import stubs.web.MojangServer;
import stubs.web.VpnServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

public final class SpigotHost implements AutoCloseable {

    public final StubServer server = new StubServer();
    public final StubNetwork network = new StubNetwork("Lobby", 1);
    public final StubLuckPerms luckPerms = new StubLuckPerms();
    public final MojangServer mojang = new MojangServer();
    public final VpnServer vpn = new VpnServer();
    public final JavaPlugin plugin;
    public final PlatformEntrypoint entrypoint;

    /** Loads the plug-in (constructor and onLoad) with the given data folder. */
    public SpigotHost(Class<? extends PlatformEntrypoint> entryClass, File dataFolder) throws IOException, ReflectiveOperationException {
        Bukkit.setServer(server);
        server.setPermissionCheck(luckPerms::hasPermission);
        // A player kicked or sent elsewhere by the network leaves this server; one sent here joins it.
        network.setKickListener((uuid, reason) -> server.quit(uuid));
        network.setConnectListener((uuid, service) -> {
            CraftPlayer player = server.getPlayer(uuid);
            if (!service.equals(network.serviceName()) && player != null)
                server.quit(uuid);
            else if (service.equals(network.serviceName()) && player == null) {
                // He comes from the address he logged in to the network from
                var address = network.playerManager().onlinePlayer(uuid).networkPlayerProxyInfo().address();
                server.join(network.playerManager().onlinePlayer(uuid).name(), uuid, new InetSocketAddress(address.host(), address.port()));
            }
        });

        plugin = server.createPlugin(entryClass, dataFolder);
        server.getServicesManager().register(LuckPerms.class, luckPerms, plugin, ServicePriority.Normal);
        entrypoint = construct(entryClass, Map.of(
                JavaPlugin.class, plugin,
                PlayerManager.class, network.playerManager(),
                EventManager.class, network.eventManager(),
                BridgeServiceHelper.class, network.bridgeServiceHelper(),
                WrapperConfiguration.class, network.wrapperConfiguration(),
                ServiceInfoHolder.class, network.serviceInfoHolder()));
        // What CloudNet's generated plug-in main does when the server disables the plug-in.
        plugin.setDisableHook(entrypoint::onDisable);
        entrypoint.onLoad();
    }

    /** The entry class built through its @Inject constructor, each parameter found by its type. */
    static <T> T construct(Class<T> entryClass, Map<Class<?>, Object> services) throws ReflectiveOperationException {
        Constructor<?> constructor = entryClass.getConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        for (int i = 0; i < args.length; i++)
            args[i] = services.get(constructor.getParameterTypes()[i]);
        return entryClass.cast(constructor.newInstance(args));
    }

    /** The UUID an offline-mode server gives the name. */
    public static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The player logs in to the network from the address and is sent to the service; on this
     * server's service he joins it unless the login kicked him. Returns the player on this server.
     */
    public CraftPlayer join(String name, String address, String service) {
        UUID uuid = uuid(name);
        mojang.addAccount(name, uuid);
        InetSocketAddress socket = new InetSocketAddress(address, 25565);
        network.login(name, uuid, socket, service);
        if (!service.equals(network.serviceName()) || network.playerManager().onlinePlayer(uuid) == null)
            return null;
        return server.join(name, uuid, socket);
    }

    public CraftPlayer join(String name, String address) {
        return join(name, address, network.serviceName());
    }

    /** The player leaves this server and the network. */
    public void quit(String name) {
        server.quit(uuid(name));
        network.logout(uuid(name));
    }

    /** The server disables the plug-in (onDisable) and stops; the web services stop. */
    @Override
    public void close() {
        server.shutdown();
        mojang.close();
        vpn.close();
    }
}
