// Stand-in for Bukkit's World: a named world with a spawn location.
package org.bukkit;

/**
 * This is a concrete class here, whereas Bukkit's World is an interface.
 */
public class World {

    private final String name;
    private Location spawnLocation;

    public World(String name, double spawnX, double spawnY, double spawnZ) {
        this.name = name;
        this.spawnLocation = new Location(this, spawnX, spawnY, spawnZ);
    }

    public String getName() {
        return name;
    }

    public Location getSpawnLocation() {
        return spawnLocation;
    }

    public boolean setSpawnLocation(Location location) {
        this.spawnLocation = new Location(this, location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        return true;
    }
}
