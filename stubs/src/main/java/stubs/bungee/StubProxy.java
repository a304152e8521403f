// Stand-in for a BungeeCord proxy (its API jar is real, the proxy is not): the players logged in to it,
// each a ProxiedPlayer answering only what the project asks, and the API's own PluginManager, which
// registers @EventHandler listeners and dispatches PostLoginEvent to them. Members nothing calls throw.
package stubs.bungee;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import net.md_5.bungee.event.EventBus;
import org.yaml.snakeyaml.Yaml;

import stubs.Proxies;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiPredicate;
import java.util.logging.Logger;

public final class StubProxy extends ProxyServer {

    private final Logger logger = Logger.getLogger("BungeeCord");
    private final Map<UUID, ProxiedPlayer> players = new ConcurrentHashMap<>();
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private final File pluginsFolder;
    private final BiPredicate<UUID, String> permissionCheck;
    private final PluginManager pluginManager;

    /** The proxy, made ProxyServer's instance; a player's permission is what the check answers (the permissions plug-in). */
    public StubProxy(File pluginsFolder, BiPredicate<UUID, String> permissionCheck) {
        this.pluginsFolder = pluginsFolder;
        this.permissionCheck = permissionCheck;
        // the API's plugin manager, without a library loader (nothing here loads plug-ins from jars)
        this.pluginManager = new PluginManager(this, new Yaml(), new EventBus(logger), null);
        ProxyServer.setInstance(this);
    }

    /** The plug-in object the proxy loads, named as its folder in the plugins folder. */
    public StubPlugin createPlugin(String name) {
        StubPlugin plugin = new StubPlugin(this, name);
        plugins.add(plugin);
        return plugin;
    }

    /** The player is logged in from the address; PostLoginEvent, with the server he is sent to, goes to the listeners. */
    public ProxiedPlayer login(String name, UUID uuid, InetSocketAddress address, String target) {
        ProxiedPlayer player = Proxies.of(ProxiedPlayer.class, (method, args) -> switch (method) {
            case "getUniqueId" -> uuid;
            case "getAddress" -> address;
            case "hasPermission" -> permissionCheck.test(uuid, (String) args[0]);
            default -> Proxies.UNANSWERED;
        });
        players.put(uuid, player);
        ServerInfo server = Proxies.of(ServerInfo.class, (method, args) -> method.equals("getName") ? target : Proxies.UNANSWERED);
        pluginManager.callEvent(new PostLoginEvent(player, server, (event, error) -> {}));
        return player;
    }

    /** The player's connection to the proxy ends. */
    public void disconnect(UUID uuid) {
        players.remove(uuid);
    }

    /** The proxy stops: each plug-in is disabled (onDisable), then the players are gone. */
    @Override
    public void stop() {
        // BungeeCord first disconnects the players, then disables plug-ins in reverse load order;
        // this stub disables them first, in creation order, while players are still listed.
        plugins.forEach(Plugin::onDisable);
        players.clear();
    }

    @Override public String getName() { return "BungeeCord"; }
    @Override public String getVersion() { return "stand-in"; }
    @Override public Logger getLogger() { return logger; }
    @Override public Collection<ProxiedPlayer> getPlayers() { return List.copyOf(players.values()); }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public File getPluginsFolder() { return pluginsFolder; }

    // ---- not used by the project ----
    private static UnsupportedOperationException unused() { return new UnsupportedOperationException("not used by the project"); }
    @Override public String getTranslation(String name, Object... args) { throw unused(); }
    @Override public ProxiedPlayer getPlayer(String name) { throw unused(); }
    /**
     * BungeeCord answers the online player or null; this stub throws, even for a player it holds.
     */
    @Override public ProxiedPlayer getPlayer(UUID uuid) { throw unused(); }
    @Override public Map<String, ServerInfo> getServers() { throw unused(); }
    @Override public ServerInfo getServerInfo(String name) { throw unused(); }
    @Override public ConfigurationAdapter getConfigurationAdapter() { throw unused(); }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw unused(); }
    @Override public ReconnectHandler getReconnectHandler() { throw unused(); }
    @Override public void setReconnectHandler(ReconnectHandler handler) { throw unused(); }
    @Override public void stop(String reason) { throw unused(); }
    @Override public void registerChannel(String channel) { throw unused(); }
    @Override public void unregisterChannel(String channel) { throw unused(); }
    @Override public Collection<String> getChannels() { throw unused(); }
    @Override public String getGameVersion() { throw unused(); }
    @Override public int getProtocolVersion() { throw unused(); }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw unused(); }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw unused(); }
    @Override public CommandSender getConsole() { throw unused(); }
    @Override public TaskScheduler getScheduler() { throw unused(); }
    @Override public int getOnlineCount() { throw unused(); }
    @Override public void broadcast(String message) { throw unused(); }
    @Override public void broadcast(BaseComponent... message) { throw unused(); }
    @Override public void broadcast(BaseComponent message) { throw unused(); }
    @Override public Collection<String> getDisabledCommands() { throw unused(); }
    @Override public ProxyConfig getConfig() { throw unused(); }
    @Override public Collection<ProxiedPlayer> matchPlayer(String match) { throw unused(); }
    @Override public Title createTitle() { throw unused(); }
    @Override public Unsafe unsafe() { throw unused(); }
}
