/*
 * Sends a team-chat line to every online cloud player whose LuckPerms data grants system.teamchat.
 * The sender must hold that permission on this server. The arguments are joined into one message
 * and coloured only as far as the sender's colour permissions allow. The result goes into the
 * configured "team" chat format together with the sender's display name. The finished line is sent
 * to each qualifying recipient through the cloud player executor as a text Component.
 */
package net.quarinex.serversystem.spigot.commands.special;

import eu.cloudnetservice.modules.bridge.player.CloudPlayer;
import eu.cloudnetservice.modules.bridge.player.executor.PlayerExecutor;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.configs.DefaultConfig;
import net.quarinex.serversystem.core.managers.NickManager;
import net.quarinex.serversystem.core.utils.objects.Language;
import net.quarinex.serversystem.spigot.listeners.ChatListener;
import net.quarinex.serversystem.spigot.utils.ServerCommand;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TeamChatCommand extends ServerCommand {

    @Override
    public void onCommand(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {

        if (!player.hasPermission("system.teamchat")) {
            // A sender without permission gets player_not_allowed, not the no_perms message used
            // by the other commands here.
            player.sendMessage(getTranslation("translations.command.player_not_allowed", true, language));
            return;
        }

        if (args.length > 0) {
            // Each word is followed by a space, so "hi there" becomes "hi there " with a trailing
            // space.
            StringBuilder messageBuilder = new StringBuilder();
            for (String arg : args) {
                messageBuilder.append(arg).append(" ");
            }

            String format = DefaultConfig.getChatFormat("team");
            // %display% is filled before %message%, so a literal "%display%" typed in the message
            // is left unreplaced.
            format = format.replace("%display%", NickManager.getDisplayName(player.getUniqueId(), true));

            // A message of only colour codes and spaces strips to empty. It is dropped silently,
            // after the format is built but before anything is sent.
            if (ChatColor.stripColor(messageBuilder.toString()).trim().isEmpty())
                return;

            // Colour codes and hex colours are each applied only with their own permission; with
            // both, hex is translated before colorize.
            format = format.replace("%message%", (player.hasPermission("system.chat.color.codes") && player.hasPermission("system.chat.color.rgb")
                    ? ChatListener.colorize(ChatListener.translateHexColorCodes(messageBuilder.toString()))
                    : (player.hasPermission("system.chat.color.codes") ? ChatListener.colorize(messageBuilder.toString())
                    : (player.hasPermission("system.chat.color.rgb") ? ChatListener.translateHexColorCodes(messageBuilder.toString())
                    : messageBuilder.toString()))));

            // Each online player's permission data is loaded and joined one after another. The
            // send loop waits on every load in turn.
            for (CloudPlayer cloudPlayer : ServerSystemCore.getPluginAPI().getCloudPlayerManager().onlinePlayers().players()) {
                PlayerExecutor executor = ServerSystemCore.getPluginAPI().getCloudPlayerManager().playerExecutor(cloudPlayer.uniqueId());
                // Recipients are checked through LuckPerms rather than Bukkit, since players on
                // other services have no Player object here.
                if (ServerSystemCore.getLuckPerms().getUserManager().loadUser(cloudPlayer.uniqueId()).join().getCachedData().getPermissionData().checkPermission("system.teamchat").asBoolean())
                    executor.sendChatMessage(Component.text(format));
            }
        } else
            player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/teamchat <message>")));
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // An empty list gives no suggestions for any word of the message.
        return List.of();
    }
}
