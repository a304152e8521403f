/*
 * Lets a player report another online player, a clan, or the party an online player belongs to,
 * with a free-text reason. onCommand checks the argument count and report type. handleArguments
 * builds the reason and resolves the target for that type. One of three report methods then
 * validates the target, calls the matching ReportManager method and tells the sender whether a
 * history entry came back. Tab completion offers the three types, then names that fit the chosen
 * type, then nothing for the reason words.
 */
package net.quarinex.serversystem.spigot.commands.ban;

import eu.cloudnetservice.modules.bridge.player.CloudPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.managers.ClanManager;
import net.quarinex.serversystem.core.managers.NickManager;
import net.quarinex.serversystem.core.managers.PartyManager;
import net.quarinex.serversystem.core.managers.ReportManager;
import net.quarinex.serversystem.core.utils.objects.Clan;
import net.quarinex.serversystem.core.utils.objects.Language;
import net.quarinex.serversystem.core.utils.objects.Party;
import net.quarinex.serversystem.core.utils.objects.history.report.ClanReportHistory;
import net.quarinex.serversystem.core.utils.objects.history.report.PartyReportHistory;
import net.quarinex.serversystem.core.utils.objects.history.report.PlayerReportHistory;
import net.quarinex.serversystem.core.utils.objects.history.report.ReportHistory;
import net.quarinex.serversystem.spigot.utils.ServerCommand;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReportCommand extends ServerCommand {

    /**
     * Matched against the upper-cased first argument, so "player", "Clan" and "PARTY" all work.
     */
    enum ReportType { PLAYER, CLAN, PARTY }

    @Override
    public void onCommand(@NotNull CommandSender sender, @NotNull Player player, Language playerLanguage, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Check if there are enough arguments
        if (args.length < 3) {
            sendHelp(player, playerLanguage);
            return;
        }

        // Determine report type from the first argument
        try {
            // The valueOf lookup and handleArguments are both inside the try, so an
            // IllegalArgumentException thrown while handling the report also ends in the help
            // message.
            ReportType reportType = ReportType.valueOf(args[0].toUpperCase());
            handleArguments(player, playerLanguage, reportType, args); // process based on report type
        } catch (IllegalArgumentException ignored) {
            sendHelp(player, playerLanguage);
        }
    }

    private void handleArguments(Player player, Language playerLanguage, ReportType reportType, String[] args) {
        StringBuilder reasonBuilder = new StringBuilder();
        String targetName = args[1];

        // Reason words start at index 2 and each gets a trailing space, so "/report player Steve
        // hacking now" gives "hacking now ".
        for (int i = 2; i < args.length; i++) {
            reasonBuilder.append(args[i]).append(" ");
        }

        // Check for valid reason
        if (ChatColor.stripColor(reasonBuilder.toString()).trim().isEmpty()) {
            // A reason that is blank after stripping color codes ends the command silently, before
            // any target lookup.
            return;
        }

        // Handle different report types
        switch (reportType) {
            case PLAYER -> {
                // Player and party reports both turn a nickname into the real name and look it up
                // among online players; the clan branch passes the name to ClanManager with no
                // nickname resolution.
                CloudPlayer target = ServerSystemCore.getPluginAPI().getCloudPlayerManager().firstOnlinePlayer(NickManager.resolveRealName(targetName));
                reportPlayer(player, target, playerLanguage, reasonBuilder);
            }
            case CLAN -> {
                Clan target = ClanManager.getClan(targetName);
                reportClan(player, target, playerLanguage, reasonBuilder);
            }

            case PARTY -> {
                CloudPlayer target = ServerSystemCore.getPluginAPI().getCloudPlayerManager().firstOnlinePlayer(NickManager.resolveRealName(targetName));
                reportParty(player, target, playerLanguage, reasonBuilder);
            }
        }
    }

    /** Reports a player in game */
    private void reportPlayer(Player player, CloudPlayer target, Language language, StringBuilder reasonBuilder) {
        if(target == null) {
            player.sendMessage(getTranslation("translations.player.offline", true, language));
            return;
        }
        // The target's permissions are loaded through LuckPerms before the report is stored; see
        // canBypassReport.
        if (canBypassReport(target)) {
            player.sendMessage(getTranslation("translations.command.player_not_allowed", true, language));
            return;
        }

        // The reason is passed with its trailing space; a null result is handled by
        // reportHistoryExists.
        PlayerReportHistory history = ReportManager.reportPlayer(player.getUniqueId(), target.uniqueId(), reasonBuilder.toString());
        if(!reportHistoryExists(player, language, history)) return;
        player.sendMessage(getTranslation("translations.report.success", true, language, new HashMap<>() {{
            put("%name%", NickManager.getDisplayName(target.uniqueId(), true));
        }}));

    }

    /** Reports a clan */
    private void reportClan(Player player, Clan target, Language language, StringBuilder reasonBuilder) {
        if(target == null) {
            player.sendMessage(getTranslation("translations.clan.invalid", true, language));
            return;
        }
        // Clans have no bypass check, so only a missing clan stops the report.
        ClanReportHistory history = ReportManager.reportClan(player.getUniqueId(), target, reasonBuilder.toString());
        if(!reportHistoryExists(player, language, history)) return;
        player.sendMessage(getTranslation("translations.report.success", true, language, new HashMap<>() {{
            put("%name%", target.name());
        }}));
    }

    /** Reports a party */
    private void reportParty(Player player, CloudPlayer target, Language language, StringBuilder reasonBuilder) {
        if(target == null) {
            player.sendMessage(getTranslation("translations.player.offline", true, language));
            return;
        }

        // The bypass check applies only to the named player; other members of the same party are
        // not checked.
        if (canBypassReport(target)) {
            player.sendMessage(getTranslation("translations.command.player_not_allowed", true, language));
            return;
        }

        // The named player must be in a party. The report then targets that party, and the success
        // message names its leader rather than the player who was typed.
        if(!PartyManager.isInParty(target.uniqueId())) {
            player.sendMessage(getTranslation("translations.party.invalid", true, language));
            return;
        }
        Party party = PartyManager.getPartyOfPlayer(target.uniqueId());
        PartyReportHistory history = ReportManager.reportParty(player.getUniqueId(), party, reasonBuilder.toString());
        if(!reportHistoryExists(player, language, history)) return;
        player.sendMessage(getTranslation("translations.report.success", true, language, new HashMap<>() {{
            put("%name%", NickManager.getDisplayName(party.getLeaderUUID(), true));
        }}));
    }

    // Helper method to check if report history exists
    private boolean reportHistoryExists(Player player, Language language, ReportHistory history) {
        // Shared by all three report types: a null history means ReportManager produced no entry,
        // and the sender gets the failure message.
        if(history == null) {
            player.sendMessage(getTranslation("translations.report.failed", true, language));
            return false;
        }
        return true;
    }

    // Helper method to check if the target may bypass reports
    private boolean canBypassReport(CloudPlayer target) {
        // join blocks the calling thread until LuckPerms has loaded the target, and the check
        // reads the system.kick.bypass node.
        return ServerSystemCore.getLuckPerms().getUserManager().loadUser(target.uniqueId()).join().getCachedData().getPermissionData().checkPermission("system.kick.bypass").asBoolean();
    }

    // Sends help usage message
    private void sendHelp(@NotNull Player player, Language language) {
        // This help is sent with no permission check, unlike the other commands here.
        player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/report <clan | player | party> <target name> <reason>")));
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // The first argument gets the three type words in lower case, which the upper-casing in
        // onCommand accepts.
        if (args.length == 1) return List.of("clan", "party", "player");

        // Past the target name everything is reason text, so nothing is suggested.
        if (args.length > 2) return List.of();

        // Only reached with zero or two arguments; zero arguments gets null.
        if(args.length != 2) return null;
        ReportType reportType;

        try {
            reportType = ReportType.valueOf(args[0].toUpperCase());
        } catch (IllegalArgumentException ignored) {
            // An unknown type in the first argument gives null for the second.
            return null;
        }

        switch (reportType) {
            case PLAYER, PARTY -> {
                String input = args[1];
                List<String> names = new ArrayList<>();

                // Collect matching online players
                for (CloudPlayer playerData : ServerSystemCore.getPluginAPI().getCloudPlayerManager().onlinePlayers().players()) {
                    String name = NickManager.getNickname(playerData.uniqueId());
                    if (name == null || name.isBlank()) name = playerData.name();
                    // The match is a case-insensitive prefix test on the shown name, which is the
                    // nickname when one is set and non-blank.
                    if (name.toLowerCase().startsWith(input.toLowerCase())) {
                        names.add(name);
                    }
                    if (names.size() >= 20) break; // only 20
                }

                // Ensure player can type any name if online
                if (!names.contains(input) && ServerSystemCore.getPluginAPI().getCloudPlayerManager().firstOnlinePlayer(input) != null) {
                    // The typed text is appended if it is an online name not already suggested, so
                    // the list may exceed 20.
                    names.add(input);
                }

                return names;
            }
            case CLAN -> {
                List<String> toReturn = new ArrayList<>();
                // Clan names are returned unfiltered and uncapped, whatever has been typed so far.
                for(Clan clan : ClanManager.getClans()) {
                    toReturn.add(clan.name());
                }
                return toReturn;
            }
            // The default branch lets the switch return on every path, so no return statement is
            // needed after it.
            default -> {
                return null;
            }
        }

    }
}
