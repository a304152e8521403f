// Stand-in for Bukkit's Plugin: a loaded plug-in (the one implementation is JavaPlugin).
package org.bukkit.plugin;

import org.bukkit.Server;

import java.io.File;

public interface Plugin {

    String getName();

    Server getServer();

    File getDataFolder();

    boolean isEnabled();

    void onDisable();
}
