// Stand-in for Bukkit's Server interface: the members the plug-in calls (implemented by stubs.bukkit.StubServer).
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

public interface Server {

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(UUID uuid);

    /** The online player with exactly this name, in any case. */
    Player getPlayerExact(String name);

    World getWorld(String name);

    List<World> getWorlds();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    ServicesManager getServicesManager();

    ScoreboardManager getScoreboardManager();

    String getMotd();

    void setMotd(String motd);

    int getMaxPlayers();

    void setMaxPlayers(int maxPlayers);
}
