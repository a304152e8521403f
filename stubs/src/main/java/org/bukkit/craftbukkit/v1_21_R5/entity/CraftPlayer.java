// Stand-in for CraftBukkit's CraftPlayer: an online player of the stand-in server (stubs.bukkit.StubServer).
package org.bukkit.craftbukkit.v1_21_R5.entity;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.level.EntityPlayer;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;
import stubs.Inbox;
import stubs.bukkit.StubServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CraftPlayer implements Player {

    private final StubServer server;
    private final String name;
    private final UUID uuid;
    private final InetSocketAddress address;
    private final EntityPlayer handle;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Set<UUID> hidden = ConcurrentHashMap.newKeySet();
    private volatile Location location;
    private volatile GameMode gameMode = GameMode.SURVIVAL;
    private volatile double health = 20;
    private volatile Scoreboard scoreboard;
    private volatile String playerListName;
    private volatile String displayName;
    private volatile boolean op;
    private volatile boolean connected = true;

    public CraftPlayer(StubServer server, String name, UUID uuid, InetSocketAddress address, Location location, Scoreboard scoreboard) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.address = address;
        this.location = location;
        this.scoreboard = scoreboard;
        this.playerListName = name;
        this.displayName = name;
        this.handle = new EntityPlayer(new GameProfile(uuid, name));
    }

    public EntityPlayer getHandle() {
        return handle;
    }

    /** Whether the client is still connected (false from the moment it leaves; messages then go nowhere). */
    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    @Override
    public void sendMessage(String message) {
        // Once disconnect has run, the message is dropped; otherwise it goes to the Inbox under
        // the player's name, whereas CraftBukkit sends it over the connection.
        if (connected)
            Inbox.deliver(name, message);
    }

    /** Asks the server's permission check (see StubServer.setPermissionCheck). */
    @Override
    public boolean hasPermission(String permission) {
        return server.checkPermission(this, permission);
    }

    @Override
    public void kickPlayer(String message) {
        server.kick(this, message);
    }

    @Override
    public boolean teleport(Location location) {
        // This only replaces the stored location and always returns true; CraftBukkit fires a
        // PlayerTeleportEvent and can refuse the teleport.
        this.location = location;
        return true;
    }

    @Override
    public void setHealth(double health) {
        // The upper bound is fixed at 20 here, whereas CraftBukkit checks against the player's
        // maximum health.
        if (health < 0 || health > 20)
            throw new IllegalArgumentException("Health value (" + health + ") must be between 0 and 20.0");
        this.health = health;
    }

    /** A player never hides himself from himself. */
    @Override public void hidePlayer(Plugin plugin, Player player) { if (player != this) hidden.add(player.getUniqueId()); }
    /**
     * The plugin argument is ignored, so one call from any plugin shows the player again;
     * CraftBukkit keeps him hidden until every plugin that hid him shows him.
     */
    @Override public void showPlayer(Plugin plugin, Player player) { hidden.remove(player.getUniqueId()); }
    @Override public boolean canSee(Player player) { return !hidden.contains(player.getUniqueId()); }

    /** Sends the client its command tree again; the stand-in client keeps none, so nothing happens. */
    @Override public void updateCommands() {}

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public InetSocketAddress getAddress() { return address; }
    @Override public Location getLocation() { return location; }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public double getHealth() { return health; }
    @Override public GameMode getGameMode() { return gameMode; }
    @Override public void setGameMode(GameMode mode) { this.gameMode = mode; }
    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public Scoreboard getScoreboard() { return scoreboard; }
    @Override public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }
    @Override public String getPlayerListName() { return playerListName; }
    @Override public void setPlayerListName(String name) { this.playerListName = name == null ? this.name : name; }
    @Override public String getDisplayName() { return displayName; }
    @Override public void setDisplayName(String name) { this.displayName = name == null ? this.name : name; }
    @Override public boolean isOp() { return op; }
    @Override public void setOp(boolean value) { this.op = value; }

    /** The player as the server holds him: place, game mode, health, items, tab-list name, whom he cannot see, whose skin he wears. */
    @Override
    public String toString() {
        List<String> items = Arrays.stream(inventory.getContents()).filter(Objects::nonNull).map(item -> item.amount() + " " + item.type()).toList();
        List<String> unseen = server.getOnlinePlayers().stream().filter(player -> !canSee(player)).map(Player::getName).toList();
        String skin = handle.gr().getProperties().get("textures").stream().map(texture -> new String(Base64.getDecoder().decode(texture.value()), StandardCharsets.UTF_8)
                .replaceAll(".*\"profileName\":\"([^\"]*)\".*", "$1")).findFirst().orElse("none");
        return "CraftPlayer{name=" + name + ", " + location + ", gameMode=" + gameMode + ", health=" + health + ", items=" + items
                + ", listName=" + playerListName + ", cannotSee=" + unseen + ", skinOf=" + skin + "}";
    }
}
