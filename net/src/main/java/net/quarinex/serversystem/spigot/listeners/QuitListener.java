/*
 * Replaces the default quit broadcast with a translated one. The default is cleared, and unless
 * the leaving player is vanished, each online player is sent translations.quit in their own
 * language with the leaver's display name.
 */
package net.quarinex.serversystem.spigot.listeners;

import jakarta.inject.Singleton;

import java.util.HashMap;

import net.quarinex.serversystem.core.managers.LanguageManager;
import net.quarinex.serversystem.core.managers.NickManager;
import net.quarinex.serversystem.core.managers.VanishManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

@Singleton
public class QuitListener implements Listener {

    public QuitListener() {}

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onQuit(PlayerQuitEvent event) {

        // Cleared first, so vanished players leave silently with no replacement message.
        event.setQuitMessage(null);

        if (!VanishManager.isVanished(event.getPlayer().getUniqueId())) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                player.sendMessage(LanguageManager.getPlayerLanguage(player.getUniqueId()).getTranslation("translations.quit", new HashMap<>() {{
                    put("%player%", NickManager.getDisplayName(event.getPlayer().getUniqueId(), false));
                }}, true));
            }
        }

    }

}
