/*
 * Shows a registered player's stored bans, kicks or warns to a sender holding the punishments
 * permission; the first argument picks which. The command checks argument count, permission, type
 * and target in that order. One of three display methods then fetches the matching history list
 * from BanManager and prints a header, followed by either one translated line per entry or a
 * no-entries line. Tab completion offers the three type words and, for permitted senders,
 * registered player names.
 */
package net.quarinex.serversystem.spigot.commands.ban;

import eu.cloudnetservice.modules.bridge.player.CloudOfflinePlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.configs.DefaultConfig;
import net.quarinex.serversystem.core.managers.BanManager;
import net.quarinex.serversystem.core.managers.NickManager;
import net.quarinex.serversystem.core.utils.objects.Language;
import net.quarinex.serversystem.core.utils.objects.history.ban.BanHistory;
import net.quarinex.serversystem.core.utils.objects.history.ban.KickHistory;
import net.quarinex.serversystem.core.utils.objects.history.ban.WarnHistory;
import net.quarinex.serversystem.spigot.utils.ServerCommand;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PunishmentCommand extends ServerCommand {

    /**
     * Constant names are matched against the upper-cased first argument, so "bans", "Kicks" and
     * "WARNS" all select a type.
     */
    enum PunishmentType {
        BANS,
        KICKS,
        WARNS;
    }

    @Override
    public void onCommand(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Fewer than two arguments goes to sendHelp, which checks the permission itself before
        // showing usage.
        if (args.length < 2) {
            sendHelp(player, language);
            return;
        }

        if(!player.hasPermission("system.punishments")) {
            player.sendMessage(getTranslation("translations.command.no_perms", true, language));
            return;
        }

        String typeName = args[0].toLowerCase(Locale.ROOT);
        PunishmentType type;
        try {
            // Upper-casing with Locale.ROOT keeps the match independent of the server locale; an
            // unknown word makes valueOf throw, and help is shown instead.
            type = PunishmentType.valueOf(typeName.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            sendHelp(player, language);
            return;
        }

        // --- Player lookup via CloudNet ---
        CloudOfflinePlayer target = ServerSystemCore.getPluginAPI().getCloudPlayerManager().firstOfflinePlayer(NickManager.resolveRealName(args[1]));
        // The name is resolved from nickname to real name and searched among all registered
        // players, so histories of offline players can be viewed.
        if (target == null) {
            player.sendMessage(getTranslation("translations.player.not_registered", true, language));
            return;
        }

        // --- Fetch and display history from managers ---
        switch (type) {
            // The switch covers every constant, so exactly one display method runs.
            case BANS -> showBans(player, language, target);
            case KICKS -> showKicks(player, language, target);
            case WARNS -> showWarns(player, language, target);
        }
    }

    /** Show all bans for a player */
    private void showBans(Player player, Language language, CloudOfflinePlayer target) {
        List<BanHistory> bans = BanManager.getBanHistory(target.uniqueId());
        player.sendMessage("§8---- §cBans §8----");
        // The header is sent before the emptiness check, so an empty history still shows the
        // header followed by the no-entries line.
        if(bans.isEmpty()) {
            player.sendMessage(getTranslation("translations.no_entries", true, language));
            return;
        }
        for(BanHistory ban : bans) {
            // Map.of rejects null values, so a missing staff UUID falls back to the configured
            // system name; reason, date, type and expiry must be non-null or building the map
            // throws.
            player.sendMessage(getTranslation("translations.ban.list.ban", true, language,
                    Map.of("%staff%", ban.getStaffUUID() == null ? DefaultConfig.getSystemName() : ban.getStaffUUID(), "%reason%", ban.getReason(),
                            "%date%", ban.getDate(), "%type%", ban.getBanType().name(),
                            "%expire%", BanManager.calculateTimeString(ban.getExpire(), player.getUniqueId()))));
        }
    }

    /** Show all kicks for a player */
    private void showKicks(Player player, Language language, CloudOfflinePlayer target) {
        List<KickHistory> kicks = BanManager.getKickHistory(target.uniqueId());
        player.sendMessage("§8---- §eKicks §8----");
        if(kicks.isEmpty()) {
            player.sendMessage(getTranslation("translations.no_entries", true, language));
            return;
        }
        for(KickHistory kick : kicks) {
            // Same placeholder scheme as bans but without type and expiry; a null reason or date
            // would make Map.of throw.
            player.sendMessage(getTranslation("translations.kick.list", true, language,
                    Map.of("%staff%", kick.getStaffUUID() == null ? DefaultConfig.getSystemName() : kick.getStaffUUID(), "%reason%", kick.getReason(),
                            "%date%", kick.getDate())));
        }
    }

    /** Show all warns for a player */
    private void showWarns(Player player, Language language, CloudOfflinePlayer target) {
        List<WarnHistory> warns = BanManager.getWarnHistory(target.uniqueId());
        player.sendMessage("§8---- §6Warns §8----");
        if(warns.isEmpty()) {
            player.sendMessage(getTranslation("translations.no_entries", true, language));
            return;
        }
        for(WarnHistory warn : warns) {
            // Warn entries use the same staff fallback to the system name as bans and kicks.
            player.sendMessage(getTranslation("translations.warn.list", true, language,
                    Map.of("%staff%", warn.getStaffUUID() == null ? DefaultConfig.getSystemName() : warn.getStaffUUID(), "%reason%", warn.getReason(),
                            "%date%", warn.getDate())));
        }
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {

        // First argument: type selection
        if (args.length == 1) {
            // The type words are suggested to everyone, while names for the second argument need
            // the punishments permission.
            return List.of("bans", "kicks", "warns");
        }

        // Second argument: player name
        if (args.length == 2 && player.hasPermission("system.punishments")) {
            // Lower-casing with Locale.ROOT keeps the prefix match independent of the server
            // locale; a non-blank nickname replaces the account name.
            String input = args[1].toLowerCase(Locale.ROOT);
            List<String> names = new ArrayList<>();

            for (CloudOfflinePlayer p : ServerSystemCore.getPluginAPI().getCloudPlayerManager().registeredPlayers()) {
                String name = NickManager.getNickname(p.uniqueId());
                if (name == null || name.isBlank()) name = p.name();
                if (name.toLowerCase(Locale.ROOT).startsWith(input)) {
                    names.add(name);
                }
                // Collection stops at 20 matches, but the exact typed name may still be appended
                // afterwards.
                if(names.size() >= 20) break;
            }

            // Ensure typed name is included if valid
            if (!names.contains(args[1]) && ServerSystemCore.getPluginAPI().getCloudPlayerManager().firstOfflinePlayer(args[1]) != null) {
                // Added only when the typed text is itself a registered name that is missing from
                // the list.
                names.add(args[1]);
            }

            return names;
        }

        // Any third or later argument, or a sender without the permission at the second, gets
        // null.
        return null;
    }


    private void sendHelp(Player player, Language language) {
        // Both the too-few-arguments path and an unknown type end here, so senders without the
        // permission get the no-permission message instead of usage.
        if(!player.hasPermission("system.punishments")) {
            player.sendMessage(getTranslation("translations.command.no_perms", true, language));
            return;
        }
        player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/punishments <bans | kicks | warns> <player>")));
    }
}
