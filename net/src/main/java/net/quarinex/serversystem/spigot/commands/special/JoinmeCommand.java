/*
 * Sends a clickable invitation to every player the cloud player manager lists as online, including
 * players on other services. Each message is built in that recipient's own language. It carries
 * the issuer's display name and the name of the issuer's service, a hover text, and a click
 * callback that moves the recipient to that service. Only an issuer with system.joinme can run it.
 */
package net.quarinex.serversystem.spigot.commands.special;

import eu.cloudnetservice.modules.bridge.player.CloudPlayer;

import java.util.HashMap;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.managers.LanguageManager;
import net.quarinex.serversystem.core.managers.NickManager;
import net.quarinex.serversystem.core.utils.objects.Language;
import net.quarinex.serversystem.spigot.utils.ServerCommand;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JoinmeCommand extends ServerCommand {
    @Override
    public void onCommand(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if(!player.hasPermission("system.joinme")) {
            player.sendMessage(getTranslation("translations.command.no_perms", true, language));
            return;
        }

        // The service name is read once before the loop, so every invitation points at the service
        // the issuer is currently on.
        String service = ServerSystemCore.getPluginAPI().getCloudServiceInfoHolder().serviceInfo().name();
        for(CloudPlayer cloudPlayer : ServerSystemCore.getPluginAPI().getCloudPlayerManager().onlinePlayers().players()) {
            // Language is resolved per recipient from its UUID. The issuer's own language is only
            // used for the permission error above.
            Component clickable = Component.text(getTranslation("translations.joinme.message", true, LanguageManager.getPlayerLanguage(cloudPlayer.uniqueId()), new HashMap<>() {{
                put("%player%", NickManager.getDisplayName(player.getUniqueId(), false));
                put("%service%", service);
            }}));
            // Components are immutable, so the returned copies have to be kept
            clickable = clickable.hoverEvent(HoverEvent.showText(Component.text(getTranslation("translations.joinme.hover", true, LanguageManager.getPlayerLanguage(cloudPlayer.uniqueId())))));
            // The callback ignores its audience argument and uses this iteration's captured
            // cloudPlayer. Each message therefore moves exactly the player it was sent to.
            clickable = clickable.clickEvent(ClickEvent.callback(audience -> {
                ServerSystemCore.sendPlayerTo(cloudPlayer.uniqueId(), service);
            }));
            // Delivery goes through the cloud player executor rather than Bukkit, which reaches
            // recipients that have no Player object on this server.
            ServerSystemCore.getPluginAPI().getCloudPlayerManager().playerExecutor(cloudPlayer.uniqueId()).sendChatMessage(clickable);
        }
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        return null;
    }
}
