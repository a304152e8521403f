// Stand-in for Bukkit's PluginManager: event registration and calls, disabling a plug-in.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {

    /** Registers every @EventHandler method of the listener for the plug-in. */
    void registerEvents(Listener listener, Plugin plugin);

    /** Calls the handlers by priority, LOWEST first; handlers with ignoreCancelled skip a cancelled event. */
    void callEvent(Event event);

    /** Once per plug-in: marks it disabled, calls its onDisable, then cancels its tasks and drops its services and listeners. */
    void disablePlugin(Plugin plugin);
}
