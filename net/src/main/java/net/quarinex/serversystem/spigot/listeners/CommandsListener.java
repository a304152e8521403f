package net.quarinex.serversystem.spigot.listeners;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class CommandsListener implements Listener {

    @EventHandler(priority = EventPriority.HIGHEST)
    public void OnBlockedCommand(PlayerCommandPreprocessEvent event) {

        // Only the first word counts, in lower case, so "/PL foo" is checked as "/pl".
        String command = event.getMessage().toLowerCase().split(" ")[0];

        // Users with system.commands skip the prefix block, but the plugin and version checks
        // below still apply to them.
        if (isBlockedPrefix(command) && !event.getPlayer().hasPermission("system.commands")) {
            event.setCancelled(true);
            return;
        }

        // Listing plugins needs system.plugins, and the version commands need system.version, also
        // in their namespaced form such as "/bukkit:pl"; any other command passes through both
        // checks unchanged.
        command = command.replaceFirst("^/[^:]*:", "/");
        if (!(command.equalsIgnoreCase("/pl") || command.equalsIgnoreCase("/plugins")) || event.getPlayer().hasPermission("system.plugins")) {
            if (!(command.equalsIgnoreCase("/ver") || command.equalsIgnoreCase("/version") || command.equalsIgnoreCase("/versions")) || event.getPlayer().hasPermission("system.version")) {

            } else {
                event.setCancelled(true);
            }
        } else {
            event.setCancelled(true);
        }
    }

    private boolean isBlockedPrefix(String command) {

        // These are prefix matches, so "/me" also blocks "/menu" and "/tell" also covers
        // "/tellraw". Any namespaced form such as "/bukkit:plugins" is caught by its colon.
        return (command.startsWith("/") && command.contains(":")) || command.startsWith("/me") || command.startsWith("/tell") || command.startsWith("/tellraw") || command.startsWith("/say") || command.startsWith("/execute") || command.startsWith("/calc") ||
                command.startsWith("//calc");
    }
}
