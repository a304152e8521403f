// Stand-in for Bukkit's static entry point: hands out the one installed Server.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

public final class Bukkit {

    private static Server server;

    private Bukkit() {}

    /** Installs the server (the stand-in host may replace it, e.g. between tests). */
    public static void setServer(Server server) {
        // Replaces any server already set, unlike Bukkit, whose setServer throws
        // UnsupportedOperationException once a server is installed.
        Bukkit.server = server;
    }

    public static Server getServer() {
        return server;
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static Player getPlayer(UUID uuid) {
        return server.getPlayer(uuid);
    }

    public static Player getPlayerExact(String name) {
        return server.getPlayerExact(name);
    }

    public static World getWorld(String name) {
        return server.getWorld(name);
    }

    public static List<World> getWorlds() {
        return server.getWorlds();
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static ScoreboardManager getScoreboardManager() {
        return server.getScoreboardManager();
    }
}
