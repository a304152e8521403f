/*
 * Implements /warn. After a permission check it resolves the target the same way as /unban and
 * refuses targets whose LuckPerms data grants system.warn.bypass. It then joins the remaining
 * arguments into a reason and records the warning through BanManager. The returned WarnHistory
 * supplies the reason shown in the success message, and a null return yields a failure message
 * carrying the target's UUID. Tab completion suggests player names for the first argument and
 * nothing for the reason.
 */
package net.quarinex.serversystem.spigot.commands.ban;

import eu.cloudnetservice.modules.bridge.player.CloudOfflinePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.luckperms.api.model.user.User;
import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.managers.BanManager;
import net.quarinex.serversystem.core.managers.NickManager;
import net.quarinex.serversystem.core.utils.objects.Language;
import net.quarinex.serversystem.core.utils.objects.history.ban.WarnHistory;
import net.quarinex.serversystem.spigot.utils.ServerCommand;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WarnCommand extends ServerCommand {
    @Override
    public void onCommand(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // A warning needs the target plus at least one reason word; otherwise the usage line is
        // shown.
        if (args.length >= 2) {
            if (!player.hasPermission("system.warn")) {
                player.sendMessage(getTranslation("translations.command.no_perms", true, language));
                return;
            }

            CloudOfflinePlayer target = ServerSystemCore.getPluginAPI().getCloudPlayerManager().firstOfflinePlayer(NickManager.resolveRealName(args[0]));
            if (target == null) {
                player.sendMessage(getTranslation("translations.player.not_registered", true, language));
                return;
            }

            // The user is loaded, since LuckPerms holds only the users on this server.
            User targetUser = ServerSystemCore.getLuckPerms().getUserManager().loadUser(target.uniqueId()).join();
            // join() blocks until LuckPerms has loaded the user, and the bypass check reads that
            // user's cached permission data, so no sender can warn a target holding the bypass
            // permission.
            if (targetUser.getCachedData().getPermissionData().checkPermission("system.warn.bypass").asBoolean()) {
                player.sendMessage(getTranslation("translations.command.player_not_allowed", true, language));
                return;
            }

            StringBuilder reason = new StringBuilder();
            // Each word after the name is followed by one space, e.g. "/warn Alex spam chat" gives
            // "spam chat " with a trailing space, which is passed unchanged to BanManager.
            for (int i = 1; i < args.length; i++) {
                reason.append(args[i]).append(" ");
            }

            // A reason made only of colour codes and spaces is dropped silently: no warning is
            // stored and no message is sent.
            if (ChatColor.stripColor(reason.toString()).trim().isEmpty())
                return;

            WarnHistory warnHistory = BanManager.warn(player.getUniqueId(), target.uniqueId(), reason.toString());
            if (warnHistory == null) {
                player.sendMessage(getTranslation("translations.warn.failed", true, language, new HashMap<>() {{
                    put("%uuid%", target.uniqueId().toString());
                }}));
                return;
            }

            player.sendMessage(getTranslation("translations.warn.success", true, language, new HashMap<>() {{
                put("%player%", NickManager.getDisplayName(target.uniqueId(), true));
                // The reason shown is the one stored in the returned history, not the locally
                // built string.
                put("%reason%", warnHistory.getReason());
            }}));
        } else {
            // The permission is also checked here, so the usage line is shown only to players
            // allowed to warn.
            if (!player.hasPermission("system.warn")) {
                player.sendMessage(getTranslation("translations.command.no_perms", true, language));
                return;
            }

            player.sendMessage(getTranslation("translations.command.usage", true, language,
                    Map.of("%command%", "/warn <player> <reason>")));
        }
    }

    @Override
    @Nullable
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // The first reason word gets no suggestions; later reason words fall through to the null
        // return at the end.
        if (args.length == 2) {
            return List.of();
        }

        if (args.length == 1) {
            String input = args[0].toLowerCase();
            List<String> names = new ArrayList<>();
            for (CloudOfflinePlayer playerData : ServerSystemCore.getPluginAPI().getCloudPlayerManager().registeredPlayers()) {
                String name = NickManager.getNickname(playerData.uniqueId());
                if (name == null || name.isBlank())
                    name = playerData.name();

                // Same prefix test as in /unban, with the nickname preferred over the account
                // name.
                if (name.toLowerCase().startsWith(input))
                    names.add(name);

                if (names.size() >= 20)
                    break;
            }

            // An exact registered name that is not already listed is appended, so up to 21 names
            // can be returned.
            if (!names.contains(args[0]) &&
                    ServerSystemCore.getPluginAPI().getCloudPlayerManager().firstOfflinePlayer(args[0]) != null)
                names.add(args[0]);

            return names;
        }

        // Positions after the second reason word return null.
        return null;
    }
}
