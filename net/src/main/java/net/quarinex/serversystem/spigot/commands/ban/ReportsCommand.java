/*
 * Implements the /reports command for players holding system.reports. It lists player, clan or
 * party reports by open or closed status, shows one report's details, or closes one. onCommand
 * parses the first argument into ReportType and the second into a subcommand, then sends listing
 * to handleList and per-id work to handleAction. handleAction finds the report through
 * findReportById, which scans the same ReportManager list that the listing shows, and only then
 * dispatches to showInfo or closeReport. onTabComplete offers the same argument shapes that
 * onCommand accepts, and sendHelp prints all three usage forms for any malformed input.
 */
package net.quarinex.serversystem.spigot.commands.ban;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.quarinex.serversystem.core.managers.NickManager;
import net.quarinex.serversystem.core.managers.ReportManager;
import net.quarinex.serversystem.core.utils.objects.Language;
import net.quarinex.serversystem.core.utils.objects.Party;
import net.quarinex.serversystem.core.utils.objects.history.report.ClanReportHistory;
import net.quarinex.serversystem.core.utils.objects.history.report.PartyReportHistory;
import net.quarinex.serversystem.core.utils.objects.history.report.PlayerReportHistory;
import net.quarinex.serversystem.core.utils.objects.history.report.ReportHistory;
import net.quarinex.serversystem.spigot.utils.ServerCommand;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReportsCommand extends ServerCommand {

    /**
     * Report category taken from the first argument; constant names are matched against the
     * upper-cased argument, so renaming a constant changes the accepted command word.
     */
    enum ReportType {
        PLAYERS,
        CLANS,
        PARTIES
    }

    @Override
    public void onCommand(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Permission is checked before any argument parsing, so a player without it never sees the
        // usage text.
        if (!player.hasPermission("system.reports")) {
            player.sendMessage(getTranslation("translations.command.no_perms", true, language));
            return;
        }

        // Every accepted form needs a category and a subcommand, so fewer than two arguments
        // cannot be routed.
        if (args.length < 2) {
            sendHelp(player, language);
            return;
        }

        ReportType type;
        try {
            // Locale.ROOT keeps the upper-casing independent of the server locale, so "players"
            // maps to PLAYERS everywhere; an unknown word throws IllegalArgumentException, which
            // falls back to help.
            type = ReportType.valueOf(args[0].toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            sendHelp(player, language);
            return;
        }

        // /reports <players | clans | parties> <open | closed>
        String sub = args[1].toLowerCase(Locale.ROOT);
        // The subcommand was lower-cased above, so "Open" and "CLOSED" are accepted as well.
        if (sub.equals("open") || sub.equals("closed")) {
            boolean open = sub.equals("open");

            handleList(player, language, type, open);
            return;
        }

        // /reports <players | clans | parties> <info> <open | closed> <id>
        if (sub.equals("info")) {
            if (args.length < 4) {
                sendHelp(player, language);
                return;
            }
            // Any third argument other than "open" in any case selects closed reports, e.g. "info
            // foo 5" searches the closed list.
            boolean open = args[2].equalsIgnoreCase("open");

            int id;
            try {
                // Non-numeric text and numbers outside the int range both throw
                // NumberFormatException and get the invalid_number message.
                id = Integer.parseInt(args[3]);
            } catch (NumberFormatException e) {
                player.sendMessage(getTranslation("translations.command.invalid_number", true, language));
                return;
            }

            handleAction(player, language, type, "info", id, open);
            return;
        }

        // /reports <players | clans | parties> close <id>
        if (sub.equals("close")) {
            if (args.length < 3) {
                sendHelp(player, language);
                return;
            }

            int id;
            try {
                id = Integer.parseInt(args[2]);
            } catch (NumberFormatException e) {
                player.sendMessage(getTranslation("translations.command.invalid_number", true, language));
                return;
            }

            // open is fixed to true, so close only finds ids in the open list; the id of an
            // already closed report gets the invalid_id reply.
            handleAction(player, language, type, "close", id, true);
            return;
        }

        // A subcommand other than open, closed, info or close ends here.
        sendHelp(player, language);
    }

    /**
     * Dispatches on the category only; the open flag is passed through unchanged to the matching
     * list method.
     */
    private void handleList(Player player, Language language, ReportType type, boolean open) {
        switch (type) {
            case PLAYERS:
                showPlayerReports(player, language, open);
                break;
            case CLANS:
                showClanReports(player, language, open);
                break;
            case PARTIES:
                showPartyReports(player, language, open);
                break;
        }
    }

    private void showPlayerReports(Player player, Language language, boolean open) {
        // The manager is called with the negated flag, so open=true requests the list for false;
        // findReportById uses the same negation, so every id shown here can be found there.
        List<PlayerReportHistory> reports = ReportManager.getPlayerReports(!open);

        if (reports.isEmpty()) {
            player.sendMessage(getTranslation("translations.no_entries", true, language));
            return;
        }

        for (PlayerReportHistory r : reports) {
            // Map.of rejects null values, so both display names and the reason must be non-null
            // for the entry to be sent.
            player.sendMessage(getTranslation("translations.reports.player.entry", true, language, Map.of(
                    "%id%", String.valueOf(r.getId()),
                    "%reporter%", NickManager.getDisplayName(r.getReporter(), true),
                    "%reported%", NickManager.getDisplayName(r.getTarget(), true),
                    "%reason%", r.getReason()
            )));
        }
    }

    private void showClanReports(Player player, Language language, boolean open) {
        List<ClanReportHistory> reports = ReportManager.getClanReports(!open);

        if (reports.isEmpty()) {
            player.sendMessage(getTranslation("translations.no_entries", true, language));
            return;
        }

        for (ClanReportHistory r : reports) {
            // The clan placeholder uses the clan's name() directly, while the reporter still goes
            // through NickManager.
            player.sendMessage(getTranslation("translations.reports.clan.entry", true, language, Map.of(
                    "%id%", String.valueOf(r.getId()),
                    "%clan%", r.getClan().name(),
                    "%reporter%", NickManager.getDisplayName(r.getReporter(), true),
                    "%reason%", r.getReason()
            )));
        }
    }

    private void showPartyReports(Player player, Language language, boolean open) {
        List<PartyReportHistory> reports = ReportManager.getPartyReports(!open);

        if (reports.isEmpty()) {
            player.sendMessage(getTranslation("translations.no_entries", true, language));
            return;
        }

        for (PartyReportHistory r : reports) {
            Party party = r.getParty();
            // %party% is filled with the display name of the party leader, read from the party
            // held by the report.
            player.sendMessage(getTranslation("translations.reports.party.entry", true, language, Map.of(
                    "%id%", String.valueOf(r.getId()),
                    "%party%", NickManager.getDisplayName(party.getLeaderUUID(), true),
                    "%reporter%", NickManager.getDisplayName(r.getReporter(), true),
                    "%reason%", r.getReason()
            )));
        }
    }

    /**
     * Looks up the report first so both actions share the invalid_id reply; after a successful
     * lookup, an action other than info or close does nothing.
     */
    private void handleAction(Player player, Language language, ReportType type, String action, int id, boolean open) {
        ReportHistory report = findReportById(type, id, open);
        if (report == null) {
            player.sendMessage(getTranslation("translations.reports.invalid_id", true, language));
            return;
        }

        switch (action.toLowerCase(Locale.ROOT)) {
            case "info":
                showInfo(player, language, type, report);
                break;
            case "close":
                closeReport(player, language, report);
                break;
        }
    }

    /**
     * Linear scan of one type's list for the given status that returns the first report with a
     * matching id, or null when none matches; an id is never searched for in another type or the
     * other status.
     */
    private ReportHistory findReportById(ReportType type, int id, boolean open) {
        switch (type) {
            case PLAYERS:
                for (PlayerReportHistory r : ReportManager.getPlayerReports(!open)) {
                    if (r.getId() == id) {
                        return r;
                    }
                }
                break;
            case CLANS:
                for (ClanReportHistory r : ReportManager.getClanReports(!open)) {
                    if (r.getId() == id) {
                        return r;
                    }
                }
                break;
            case PARTIES:
                for (PartyReportHistory r : ReportManager.getPartyReports(!open)) {
                    if (r.getId() == id) {
                        return r;
                    }
                }
                break;
        }
        return null;
    }

    /**
     * The casts hold because the report came from findReportById with the same type, which only
     * returns entries of that type's list.
     */
    private void showInfo(Player player, Language language, ReportType type, ReportHistory report) {
        switch (type) {
            case PLAYERS:
                PlayerReportHistory playerReport = (PlayerReportHistory) report;
                player.sendMessage(getTranslation("translations.reports.player.info", true, language, Map.of(
                        "%id%", String.valueOf(playerReport.getId()),
                        "%reporter%", NickManager.getDisplayName(playerReport.getReporter(), true),
                        "%reported%", NickManager.getDisplayName(playerReport.getTarget(), true),
                        "%reason%", playerReport.getReason()
                )));
                break;
            case CLANS:
                ClanReportHistory clanReport = (ClanReportHistory) report;
                player.sendMessage(getTranslation("translations.reports.clan.info", true, language, Map.of(
                        "%id%", String.valueOf(clanReport.getId()),
                        "%reporter%", NickManager.getDisplayName(clanReport.getReporter(), true),
                        "%clan%", clanReport.getClan().name(),
                        "%reason%", clanReport.getReason()
                )));
                break;
            case PARTIES:
                PartyReportHistory partyReport = (PartyReportHistory) report;
                // The party info message uses %leader% where the list entry uses %party%; both
                // carry the leader's display name.
                player.sendMessage(getTranslation("translations.reports.party.info", true, language, Map.of(
                        "%id%", String.valueOf(partyReport.getId()),
                        "%reporter%", NickManager.getDisplayName(partyReport.getReporter(), true),
                        "%leader%", NickManager.getDisplayName(partyReport.getParty().getLeaderUUID(), true),
                        "%reason%", partyReport.getReason()
                )));
                break;
        }
    }

    private void closeReport(Player player, Language language, ReportHistory history) {
        // The report is closed before the confirmation, so the message is only sent if closeReport
        // returns without throwing.
        history.closeReport();
        player.sendMessage(getTranslation("translations.reports.closed", true, language, Map.of(
                "%id%", String.valueOf(history.getId())
        )));
    }

    @Override
    @Nullable
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Without the permission no suggestions are built, matching the early refusal in
        // onCommand.
        if (!player.hasPermission("system.reports"))
            return null;

        // /reports <players | clans | parties>
        // /reports <players | clans | parties> <open | closed>
        // /reports <players | clans | parties> <info> <open | closed> <id>
        // /reports <players | clans | parties> close <id>

        if (args.length == 1)
            return List.of("players", "clans", "parties");

        // The second position offers all four subcommands, regardless of the category typed first.
        if (args.length == 2)
            return List.of("open", "closed", "info", "close");

        if (args.length == 3 && args[1].equalsIgnoreCase("info"))
            return List.of("open", "closed");

        // The id position gets an empty list, so nothing is suggested where a number is expected;
        // the id after close is handled the same way.
        if (args.length == 4 && args[1].equalsIgnoreCase("info"))
            return List.of();

        if (args.length == 3 && args[1].equalsIgnoreCase("close"))
            return List.of();

        // Any other shape, such as a fifth argument or a third argument after open or closed,
        // returns null.
        return null;
    }

    /**
     * Sends the three usage lines through the same usage translation, each with a different
     * %command% value.
     */
    private void sendHelp(@NotNull Player player, Language language) {
        player.sendMessage(getTranslation("translations.command.usage", true, language,
                Map.of("%command%", "/reports <players | clans | parties> <open | closed>")));
        player.sendMessage(getTranslation("translations.command.usage", true, language,
                Map.of("%command%", "/reports <players | clans | parties> <info> <open | closed> <id>")));
        player.sendMessage(getTranslation("translations.command.usage", true, language,
                Map.of("%command%", "/reports <players | clans | parties> close <id>")));
    }
}
