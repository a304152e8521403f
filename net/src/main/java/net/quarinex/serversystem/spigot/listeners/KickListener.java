/*
 * Clears the leave message of every kick at highest priority, so a kicked player leaves without
 * the default broadcast.
 */
package net.quarinex.serversystem.spigot.listeners;

import jakarta.inject.Singleton;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerKickEvent;

@Singleton
public class KickListener implements Listener {

    public KickListener() {
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onKick(PlayerKickEvent event) {

        event.setLeaveMessage(null);

    }

}
