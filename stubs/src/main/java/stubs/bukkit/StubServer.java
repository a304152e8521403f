// Stand-in for a Spigot server: online players, worlds, scheduler, plug-ins, events, services, scoreboards, commands.
package stubs.bukkit;

import eu.cloudnetservice.ext.platforminject.api.stereotype.Command;
import eu.cloudnetservice.ext.platforminject.api.stereotype.PlatformPlugin;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.ScoreboardManager;
import stubs.Inbox;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiPredicate;

/**
 * Players join, chat, type commands and leave through the hooks below; join, quit, kick, commands and
 * tab completion run on the server's main thread (as on a real server), chat on the caller's thread.
 * Install with {@code Bukkit.setServer(server)}.
 */
public final class StubServer implements Server {

    private final Map<UUID, CraftPlayer> players = new LinkedHashMap<>();
    private final List<World> worlds = List.of(new World("world", 0, 64, 0), new World("world_nether", 0, 64, 0), new World("world_the_end", 100, 49, 0));
    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
    private final StubScheduler scheduler = new StubScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final StubPluginManager pluginManager = new StubPluginManager(scheduler, servicesManager);
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private volatile BiPredicate<UUID, String> permissionCheck;
    private volatile String motd = "A Minecraft Server";
    private volatile int maxPlayers = 20;

    /** The plug-in for an entry class, with the name and commands (and aliases) of its @PlatformPlugin, enabled. */
    public JavaPlugin createPlugin(Class<?> entryClass, File dataFolder) {
        PlatformPlugin description = entryClass.getAnnotation(PlatformPlugin.class);
        if (description == null)
            throw new IllegalArgumentException(entryClass + " has no @PlatformPlugin");
        JavaPlugin plugin = new JavaPlugin(this, description.name(), dataFolder);
        for (Command command : description.commands())
            plugin.declareCommand(command.name(), command.usage(), List.of(command.aliases()));
        plugins.add(plugin);
        return plugin;
    }

    public List<JavaPlugin> getPlugins() {
        return List.copyOf(plugins);
    }

    /** Player.hasPermission asks this; without a check only operators have permissions. */
    public void setPermissionCheck(BiPredicate<UUID, String> check) {
        this.permissionCheck = check;
    }

    /**
     * Bukkit uses a declared permission's own default (true, false, op or not op) when nothing
     * sets it; without a check this stub grants every permission to operators only.
     */
    public boolean checkPermission(CraftPlayer player, String permission) {
        BiPredicate<UUID, String> check = permissionCheck;
        return check == null ? player.isOp() : check.test(player.getUniqueId(), permission);
    }

    /** A player joins at the first world's spawn: PlayerJoinEvent, then its join message (if left set) to everyone. */
    public CraftPlayer join(String name, UUID uuid, InetSocketAddress address) {
        return scheduler.runOnMainThread(() -> {
            CraftPlayer previous = getPlayer(uuid);
            if (previous != null)
                kick(previous, "You logged in from another location");
            CraftPlayer player = new CraftPlayer(this, name, uuid, address, worlds.get(0).getSpawnLocation(), scoreboardManager.getMainScoreboard());
            synchronized (players) {
                players.put(uuid, player);
            }
            PlayerJoinEvent event = new PlayerJoinEvent(player, name + " joined the game");
            pluginManager.callEvent(event);
            broadcast(event.getJoinMessage());
            return player;
        });
    }

    /** A player disconnects (nothing happens if not online). */
    public void quit(UUID uuid) {
        scheduler.runOnMainThread(() -> {
            CraftPlayer player = getPlayer(uuid);
            if (player != null)
                leave(player, player.getName() + " left the game");
            return null;
        });
    }

    /**
     * Player.kickPlayer: PlayerKickEvent; unless cancelled the client shows "kicked: reason" and the
     * player leaves as on a quit, with the event's leave message as quit message.
     */
    public void kick(CraftPlayer player, String reason) {
        scheduler.runOnMainThread(() -> {
            if (getPlayer(player.getUniqueId()) != player)
                return null;
            PlayerKickEvent event = new PlayerKickEvent(player, reason, player.getName() + " left the game");
            pluginManager.callEvent(event);
            if (event.isCancelled())
                return null;
            Inbox.deliver(player.getName(), "kicked: " + event.getReason());
            leave(player, event.getLeaveMessage());
            return null;
        });
    }

    /** The client is gone before PlayerQuitEvent; the player counts as online until the event is over. */
    private void leave(CraftPlayer player, String quitMessage) {
        player.disconnect();
        PlayerQuitEvent event = new PlayerQuitEvent(player, quitMessage);
        pluginManager.callEvent(event);
        synchronized (players) {
            players.remove(player.getUniqueId(), player);
        }
        broadcast(event.getQuitMessage());
    }

    /** A chat line: AsyncPlayerChatEvent, then unless cancelled String.format(format, display name, message) to each recipient. */
    public void chat(UUID uuid, String message) {
        CraftPlayer player = online(uuid);
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(!scheduler.isMainThread(), player, message, new LinkedHashSet<>(getOnlinePlayers()));
        pluginManager.callEvent(event);
        if (event.isCancelled())
            return;
        String line = String.format(event.getFormat(), player.getDisplayName(), event.getMessage());
        for (Player recipient : event.getRecipients())
            recipient.sendMessage(line);
    }

    /** A typed command ("/" optional): PlayerCommandPreprocessEvent, then unless cancelled dispatch. True if a command ran. */
    public boolean command(UUID uuid, String commandLine) {
        return scheduler.runOnMainThread(() -> {
            CraftPlayer player = online(uuid);
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, commandLine.startsWith("/") ? commandLine : "/" + commandLine);
            pluginManager.callEvent(event);
            return !event.isCancelled() && dispatch(player, event.getMessage().substring(1));
        });
    }

    /** Runs "label args..." for the sender; an unknown label tells the sender "Unknown command". */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        String label = words.length == 0 ? "" : words[0].toLowerCase();
        PluginCommand command = findCommand(label);
        if (command == null) {
            // Spigot by default also adds a hint to type /help; this stub sends only these words.
            sender.sendMessage("Unknown command");
            return false;
        }
        String[] args = new String[Math.max(0, words.length - 1)];
        System.arraycopy(words, 1, args, 0, args.length);
        command.execute(sender, label, args);
        return true;
    }

    /** What the client would offer on tab: command labels for a first word, else the command's completions. */
    public List<String> tabComplete(UUID uuid, String commandLine) {
        return scheduler.runOnMainThread(() -> {
            CraftPlayer player = online(uuid);
            String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
            int space = line.indexOf(' ');
            if (space < 0) {
                List<String> labels = new ArrayList<>();
                for (JavaPlugin plugin : plugins)
                    for (PluginCommand command : plugin.getCommands())
                        for (String label : withAliases(command))
                            if (label.startsWith(line.toLowerCase()) && !labels.contains("/" + label))
                                labels.add("/" + label);
                return labels;
            }
            String label = line.substring(0, space).toLowerCase();
            PluginCommand command = findCommand(label);
            if (command == null)
                return List.of();
            try {
                return command.tabComplete(player, label, line.substring(space + 1).split(" ", -1));
            } catch (Throwable failure) {
                failure.printStackTrace();
                return List.of();
            }
        });
    }

    /** A command by name (first) or alias, in plug-in and declaration order; "plugin:label" picks the plug-in. */
    private PluginCommand findCommand(String label) {
        List<JavaPlugin> candidates = plugins;
        int colon = label.indexOf(':');
        if (colon >= 0) {
            String pluginName = label.substring(0, colon);
            candidates = plugins.stream().filter(plugin -> plugin.getName().equalsIgnoreCase(pluginName)).toList();
            label = label.substring(colon + 1);
        }
        for (JavaPlugin plugin : candidates)
            for (PluginCommand command : plugin.getCommands())
                if (command.getName().equals(label))
                    return command;
        for (JavaPlugin plugin : candidates)
            for (PluginCommand command : plugin.getCommands())
                if (command.getAliases().stream().anyMatch(label::equalsIgnoreCase))
                    return command;
        return null;
    }

    private static List<String> withAliases(PluginCommand command) {
        List<String> labels = new ArrayList<>(List.of(command.getName()));
        command.getAliases().forEach(alias -> labels.add(alias.toLowerCase()));
        return labels;
    }

    private CraftPlayer online(UUID uuid) {
        CraftPlayer player = getPlayer(uuid);
        if (player == null)
            throw new IllegalArgumentException("No player " + uuid + " is online");
        return player;
    }

    private void broadcast(String message) {
        if (message != null)
            getOnlinePlayers().forEach(player -> player.sendMessage(message));
    }

    /** Disables every plug-in, closes the server for the players still online, stops the scheduler. */
    public void shutdown() {
        scheduler.runOnMainThread(() -> {
            plugins.forEach(pluginManager::disablePlugin);
            getOnlinePlayers().forEach(player -> kick(player, "Server closed"));
            return null;
        });
        scheduler.shutdown();
    }

    @Override
    public List<CraftPlayer> getOnlinePlayers() {
        synchronized (players) {
            return List.copyOf(players.values());
        }
    }

    @Override
    public CraftPlayer getPlayer(UUID uuid) {
        synchronized (players) {
            return players.get(uuid);
        }
    }

    @Override
    public CraftPlayer getPlayerExact(String name) {
        return getOnlinePlayers().stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** The world of that name, in any case. */
    @Override
    public World getWorld(String name) {
        return worlds.stream().filter(world -> world.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override public List<World> getWorlds() { return worlds; }
    @Override public StubPluginManager getPluginManager() { return pluginManager; }
    @Override public StubScheduler getScheduler() { return scheduler; }
    @Override public ServicesManager getServicesManager() { return servicesManager; }
    @Override public ScoreboardManager getScoreboardManager() { return scoreboardManager; }
    @Override public String getMotd() { return motd; }
    @Override public void setMotd(String motd) { this.motd = motd; }
    @Override public int getMaxPlayers() { return maxPlayers; }
    @Override public void setMaxPlayers(int maxPlayers) { this.maxPlayers = maxPlayers; }
}
