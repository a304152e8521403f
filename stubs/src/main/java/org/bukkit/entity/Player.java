// Stand-in for Bukkit's Player: the members the plug-in calls (the one implementation is CraftPlayer).
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;

import java.net.InetSocketAddress;
import java.util.UUID;

public interface Player extends CommandSender {

    UUID getUniqueId();

    InetSocketAddress getAddress();

    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    double getHealth();

    void setHealth(double health);

    GameMode getGameMode();

    void setGameMode(GameMode mode);

    PlayerInventory getInventory();

    Scoreboard getScoreboard();

    void setScoreboard(Scoreboard scoreboard);

    String getPlayerListName();

    void setPlayerListName(String name);

    String getDisplayName();

    void setDisplayName(String name);

    void hidePlayer(Plugin plugin, Player player);

    void showPlayer(Plugin plugin, Player player);

    boolean canSee(Player player);

    void updateCommands();

    void kickPlayer(String message);
}
