/*
 * Handles the ban command for a player sender in three forms. With no arguments it lists the
 * configured ban reasons the sender may use, and with exactly one it shows usage. With two or more
 * it bans a registered player under a numeric reason ID, after a fixed chain of checks that each
 * end the command with their own message: sender permission, numeric ID, registered target, target
 * bypass permission, known reason, and sender permission for that reason. Tab completion offers
 * reason IDs for the second argument and registered player names for the first.
 */
package net.quarinex.serversystem.spigot.commands.ban;

import eu.cloudnetservice.modules.bridge.player.CloudOfflinePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.configs.BanConfig;
import net.quarinex.serversystem.core.managers.BanManager;
import net.quarinex.serversystem.core.managers.LanguageManager;
import net.quarinex.serversystem.core.managers.NickManager;
import net.quarinex.serversystem.core.utils.objects.Language;
import net.quarinex.serversystem.core.utils.objects.ban.CustomBanReason;
import net.quarinex.serversystem.core.utils.objects.history.ban.BanHistory;
import net.quarinex.serversystem.spigot.utils.ServerCommand;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BanCommand extends ServerCommand {

    @Override
    public void onCommand(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // With no arguments a reason is listed only if the sender holds that reason's own
        // permission, on top of the general ban permission checked first.
        if(args.length == 0) {
            if(!player.hasPermission("system.ban")) {
                player.sendMessage(getTranslation("translations.command.no_perms", true, language));
                return;
            }
            player.sendMessage("§c ");
            // With no reasons configured, the output stops after the opening blank line and the
            // closing one is never sent.
            if(BanConfig.getBanReasons().isEmpty()) return;
            for(CustomBanReason banReason : BanConfig.getBanReasons()) {
                if(!player.hasPermission(banReason.permission())) continue;
                // The double-brace map is an anonymous HashMap subclass filled in its initializer;
                // its keys are the placeholders substituted into the translation.
                player.sendMessage(getTranslation("translations.ban.list.id", true, language, new HashMap<>() {{
                    put("%id%", String.valueOf(banReason.id()));
                    put("%reason%", banReason.reason());
                    put("%duration%", banReason.time());
                    put("%type%", banReason.banType().name());
                }}));
            }
            player.sendMessage("§c ");
            return;
        }
        // Only the first two arguments are read, so for "/ban Steve 3 spam" the ID is 3 and "spam"
        // is ignored, because the reason text comes from the configured entry.
        if(args.length >= 2) {
            if(!player.hasPermission("system.ban")) {
                player.sendMessage(getTranslation("translations.command.no_perms", true, language));
                return;
            }

            int id = 0;
            try {
                // A non-numeric ID such as "abc" ends the command before any player lookup.
                id = Integer.parseInt(args[1]);
            } catch (NumberFormatException exception) {
                player.sendMessage(getTranslation("translations.command.invalid_number", true, LanguageManager.getPlayerLanguage(player.getUniqueId())));
                return;
            }

            // The typed name goes through NickManager.resolveRealName first, so a typed nickname
            // is looked up as the real name among all registered players, not only online ones.
            CloudOfflinePlayer target = ServerSystemCore.getPluginAPI().getCloudPlayerManager().firstOfflinePlayer(NickManager.resolveRealName(args[0]));
            if(target == null) {
                player.sendMessage(getTranslation("translations.player.not_registered", true, LanguageManager.getPlayerLanguage(player.getUniqueId())));
                return;
            }

            // loadUser returns a future, and join blocks the calling thread until LuckPerms has
            // loaded the target, so the bypass check also works for offline targets.
            if (ServerSystemCore.getLuckPerms().getUserManager().loadUser(target.uniqueId()).join().getCachedData().getPermissionData().checkPermission("system.ban.bypass").asBoolean()) {
                player.sendMessage(getTranslation("translations.command.player_not_allowed", true, language));
                return;
            }
            CustomBanReason reason = BanConfig.getBanReasonByID(id);
            if(reason == null) {
                player.sendMessage(getTranslation("translations.ban.id.invalid", true, LanguageManager.getPlayerLanguage(player.getUniqueId())));
                return;
            }

            if(!player.hasPermission(reason.permission())) {
                player.sendMessage(getTranslation("translations.ban.id.no_perms", true, LanguageManager.getPlayerLanguage(player.getUniqueId())));
                return;
            }

            // The sender's UUID is passed as staff. A null result means no ban entry was produced,
            // and only the failure message with the target UUID is sent.
            BanHistory history = BanManager.ban(player.getUniqueId(), target.uniqueId(), reason);
            if(history == null) {
                player.sendMessage(getTranslation("translations.ban.failed", true, language, new HashMap<>() {{
                    put("%uuid%", target.uniqueId().toString());
                }}));
                return;
            }

            player.sendMessage(getTranslation("translations.ban.success", true, language, new HashMap<>(){{
                put("%player%", NickManager.getDisplayName(target.uniqueId(), true));
                put("%reason%", history.getReason());
                // The expiry is formatted with the sender's UUID, not the target's.
                put("%expire%", BanManager.calculateTimeString(history.getExpire(), player.getUniqueId()));
                put("%type%", history.getBanType().name());
            }}));
            return;
        }
        // Reached with exactly one argument; the usage line is shown only to senders with the ban
        // permission.
        if(!player.hasPermission("system.ban")) {
            player.sendMessage(getTranslation("translations.command.no_perms", true, language));
            return;
        }
        player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/ban <player> <id>")));
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Second argument: the IDs of the reasons the sender holds the permission for, the same
        // filter the no-argument listing uses.
        if (args.length == 2) {
            List<String> banIDs = new ArrayList<>();
            for(CustomBanReason banReason : BanConfig.getBanReasons()) {
                if (!player.hasPermission(banReason.permission())) continue;
                banIDs.add(String.valueOf(banReason.id()));
            }
            return banIDs;
        }

        if(args.length == 1) {
            String input = args[0].toLowerCase(); // lowercase for case-insensitive search
            List<String> names = new ArrayList<>();

            // Collect matching registered players
            for (CloudOfflinePlayer playerData : ServerSystemCore.getPluginAPI().getCloudPlayerManager().registeredPlayers()) {
                // A non-blank nickname replaces the account name, so suggestions show the name
                // other players see.
                String name = NickManager.getNickname(playerData.uniqueId());
                if (name == null || name.isBlank()) name = playerData.name();
                // The match is a case-insensitive prefix test, so typing "st" matches both "Steve"
                // and a nickname "Stormy".
                if (name.toLowerCase().startsWith(input)) {
                    names.add(name);
                }
                if (names.size() >= 20) break; // only 20
            }

            // Ensure player can type any name if registered
            if (!names.contains(args[0]) && ServerSystemCore.getPluginAPI().getCloudPlayerManager().firstOfflinePlayer(args[0]) != null) {
                // The raw typed text is added when it finds a registered player and is not already
                // listed, which can make the list 21 entries long.
                names.add(args[0]);
            }

            return names;
        }
        // Any third or later argument gets null.
        return null;
    }
}
