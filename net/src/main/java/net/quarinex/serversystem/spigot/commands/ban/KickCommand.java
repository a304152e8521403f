/*
 * Kicks an online player with a free-text reason, then reports success or failure to the sender.
 * Before kicking it checks the sender's kick permission, that the target is online, and the
 * target's bypass permission. Tab completion suggests online player names for the first argument
 * and nothing for the reason.
 */
package net.quarinex.serversystem.spigot.commands.ban;

import eu.cloudnetservice.modules.bridge.player.CloudPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.managers.BanManager;
import net.quarinex.serversystem.core.managers.NickManager;
import net.quarinex.serversystem.core.utils.objects.Language;
import net.quarinex.serversystem.core.utils.objects.history.ban.KickHistory;
import net.quarinex.serversystem.spigot.utils.ServerCommand;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class KickCommand extends ServerCommand {

    @Override
    public void onCommand(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // A target and at least one reason word are needed; fewer arguments fall through to the
        // usage message.
        if(args.length >= 2) {
            if(!player.hasPermission("system.kick")) {
                player.sendMessage(getTranslation("translations.command.no_perms", true, language));
                return;
            }

            // Nicknames are resolved to real names before the lookup. Only currently online
            // players are found, so an offline name gives the offline message.
            CloudPlayer target = ServerSystemCore.getPluginAPI().getCloudPlayerManager().firstOnlinePlayer(NickManager.resolveRealName(args[0]));
            if(target == null) {
                player.sendMessage(getTranslation("translations.player.offline", true, language));
                return;
            }
            // join blocks until LuckPerms has loaded the target's user data; holders of the kick
            // bypass permission cannot be kicked.
            if (ServerSystemCore.getLuckPerms().getUserManager().loadUser(target.uniqueId()).join().getCachedData().getPermissionData().checkPermission("system.kick.bypass").asBoolean()) {
                player.sendMessage(getTranslation("translations.command.player_not_allowed", true, language));
                return;
            }

            StringBuilder reasonBuilder = new StringBuilder();
            // The words after the name are joined with single spaces plus a trailing space, so
            // "/kick Steve bad words" gives the reason "bad words ".
            for(int i = 1; i < args.length; i++) {
                reasonBuilder.append(args[i]).append(" ");
            }

            // A reason that is blank once color codes are stripped ends the command without any
            // message.
            if(ChatColor.stripColor(reasonBuilder.toString()).trim().isEmpty()) {
                return;
            }

            // The sender's UUID is passed as staff; a null history counts as failure, and only the
            // failure message is sent.
            KickHistory history = BanManager.kick(player.getUniqueId(), target.uniqueId(), reasonBuilder.toString(), true);
            if(history == null) {
                player.sendMessage(getTranslation("translations.kick.failed", true, language, new HashMap<>() {{
                    put("%uuid%", target.uniqueId().toString());
                }}));
                return;
            }

            player.sendMessage(getTranslation("translations.kick.success", true, language, new HashMap<>() {{
                put("%player%", NickManager.getDisplayName(target.uniqueId(), true));
                put("%reason%", history.getReason());
            }}));
            return;
        }
        // Reached with zero or one argument; the usage line needs the kick permission.
        if(!player.hasPermission("system.kick")) {
            player.sendMessage(getTranslation("translations.command.no_perms", true, language));
            return;
        }
        player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/kick <player> <reason>")));
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // From the second argument on, the text is the reason, so an empty list is returned
        // instead of names.
        if (args.length == 2) return List.of();

        if(args.length == 1) {
            String input = args[0].toLowerCase(); // lowercase for case-insensitive search
            List<String> names = new ArrayList<>();

            // Collect matching online players
            for (CloudPlayer playerData : ServerSystemCore.getPluginAPI().getCloudPlayerManager().onlinePlayers().players()) {
                // A non-blank nickname replaces the account name, and the match is a
                // case-insensitive prefix test on that shown name.
                String name = NickManager.getNickname(playerData.uniqueId());
                if (name == null || name.isBlank()) name = playerData.name();
                if (name.toLowerCase().startsWith(input)) {
                    names.add(name);
                }
                if (names.size() >= 20) break; // only 20
            }

            // Ensure player can type any name if online
            if (!names.contains(args[0]) && ServerSystemCore.getPluginAPI().getCloudPlayerManager().firstOnlinePlayer(args[0]) != null) {
                // The typed text is appended if it names an online player and is not already
                // listed, which can push the list past 20.
                names.add(args[0]);
            }

            return names;
        }
        return null;
    }
}
