/*
 * Creates and lists reports against players, parties and clans in three tables, each row holding
 * an id, the reporter, the target, a reason, a created timestamp string and an open flag. Each
 * report method picks the next id by reading the existing reports, inserts a row with open set to
 * 1, fires the matching opened event and returns the history object, or null when the insert
 * throws SQLException. The party and clan reads resolve the stored leader UUID or clan name
 * through PartyManager and ClanManager and delete rows that no longer resolve, so listing those
 * reports also writes to the database. Player reports get no such check.
 */
package net.quarinex.serversystem.core.managers;

import jakarta.inject.Singleton;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.events.clan.report.ClanReportOpenedEvent;
import net.quarinex.serversystem.core.events.party.report.PartyReportOpenedEvent;
import net.quarinex.serversystem.core.events.player.report.PlayerReportOpenedEvent;
import net.quarinex.serversystem.core.utils.objects.Clan;
import net.quarinex.serversystem.core.utils.objects.Party;
import net.quarinex.serversystem.core.utils.objects.history.report.ClanReportHistory;
import net.quarinex.serversystem.core.utils.objects.history.report.PartyReportHistory;
import net.quarinex.serversystem.core.utils.objects.history.report.PlayerReportHistory;

@Singleton
public class ReportManager {

    /**
     * The new id is the count of all player reports, closed ones included, plus one: with three
     * rows stored the new report gets id 4.
     */
    public static PlayerReportHistory reportPlayer(UUID reporter, UUID target, String reason) {
        // The local clock is formatted as text in this pattern and written unchanged into the
        // created column, which the list methods read back as a plain string.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        PlayerReportHistory history = new PlayerReportHistory(getPlayerReports(true).size() + 1, reporter, date, reason, target);

        try {
            PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("INSERT INTO playerreports (id, reporter, reported, reason, created, open) VALUES (?, ?, ?, ?, ?, ?)");
            stmt.setInt(1, history.getId());
            stmt.setString(2, history.getReporter().toString());
            stmt.setString(3, history.getTarget().toString());
            stmt.setString(4, history.getReason());
            stmt.setString(5, history.getDate());
            // The open flag starts at 1, so a new report appears both in listings with fetchClosed
            // false, which filter on open = 1, and in full listings.
            stmt.setInt(6, 1);
            ServerSystemCore.getSql().update(stmt);

            ServerSystemCore.getCustomEventManager().executeEvent(new PlayerReportOpenedEvent(history));
            return history;
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * The new id is the highest id of all party reports plus one, so an id freed by a deleted report
     * below it is not given twice; reading them also prunes reports whose party no longer exists.
     */
    public static PartyReportHistory reportParty(UUID reporter, Party party, String reason) {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Worked example: stored ids 1, 2 and 5 give a max of 5 and a new id of 6; with no
        // reports, orElse(0) yields id 1.
        PartyReportHistory history = new PartyReportHistory(getPartyReports(true).stream().mapToInt(PartyReportHistory::getId).max().orElse(0) + 1, reporter, date, reason, party);

        try {
            PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("INSERT INTO partyreports (id, reporter, leader, reason, created, open) VALUES (?, ?, ?, ?, ?, ?)");
            stmt.setInt(1, history.getId());
            stmt.setString(2, history.getReporter().toString());
            // Only the leader's UUID identifies the party in the row; getPartyReports passes it
            // back to PartyManager.getParty to rebuild the Party object.
            stmt.setString(3, history.getParty().getLeaderUUID().toString());
            stmt.setString(4, history.getReason());
            stmt.setString(5, history.getDate());
            stmt.setInt(6, 1);
            ServerSystemCore.getSql().update(stmt);

            ServerSystemCore.getCustomEventManager().executeEvent(new PartyReportOpenedEvent(history));
            return history;
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Takes the highest id of all clan reports plus one, pruning reports for clans that no longer
     * exist along the way.
     */
    public static ClanReportHistory reportClan(UUID reporter, Clan clan, String reason) {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        ClanReportHistory history = new ClanReportHistory(getClanReports(true).stream().mapToInt(ClanReportHistory::getId).max().orElse(0) + 1, reporter, date, reason, clan);

        try {
            PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("INSERT INTO clanreports (id, reporter, clan, reason, created, open) VALUES (?, ?, ?, ?, ?, ?)");
            stmt.setInt(1, history.getId());
            stmt.setString(2, history.getReporter().toString());
            // The clan is stored by its name, which getClanReports later resolves through
            // ClanManager.getClan.
            stmt.setString(3, history.getClan().name());
            stmt.setString(4, history.getReason());
            stmt.setString(5, history.getDate());
            stmt.setInt(6, 1);
            ServerSystemCore.getSql().update(stmt);

            ServerSystemCore.getCustomEventManager().executeEvent(new ClanReportOpenedEvent(history));
            return history;
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * With fetchClosed true the SQL has no WHERE clause and returns open and closed rows; with
     * false it appends WHERE open = 1. An SQLException stops the loop and returns the rows
     * collected so far, while a malformed UUID string makes UUID.fromString throw
     * IllegalArgumentException out of the method.
     */
    public static List<PlayerReportHistory> getPlayerReports(boolean fetchClosed) {
        List<PlayerReportHistory> reports = new ArrayList<>();
        try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("SELECT * FROM playerreports" + (!fetchClosed ? (" WHERE open = 1") : ("")))) {
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                int id = rs.getInt("id");
                UUID reporter = UUID.fromString(rs.getString("reporter"));
                UUID reported = UUID.fromString(rs.getString("reported"));
                String reason = rs.getString("reason");
                String created = rs.getString("created");
                reports.add(new PlayerReportHistory(id, reporter, created, reason, reported));
            }
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        return reports;
    }

    /**
     * Rows whose leader UUID no longer maps to a party are skipped and their ids collected. After
     * the loop, even one cut short by SQLException, deleteInvalidReports removes those rows; with
     * fetchClosed true this also covers closed reports.
     */
    public static List<PartyReportHistory> getPartyReports(boolean fetchClosed) {
        List<PartyReportHistory> reports = new ArrayList<>(); // when a party is deleted from the party data, the party report should be too
        List<Integer> invalidIds = new ArrayList<>();
        try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("SELECT * FROM partyreports" + (!fetchClosed ? (" WHERE open = 1") : ("")))) {
            ResultSet rs = stmt.executeQuery();

            while (rs.next()) {
                int id = rs.getInt("id");
                UUID reporter = UUID.fromString(rs.getString("reporter"));
                UUID leader = UUID.fromString(rs.getString("leader"));
                String reason = rs.getString("reason");
                String created = rs.getString("created");

                Party party = PartyManager.getParty(leader);
                if (party == null) {
                    invalidIds.add(id);
                    continue;
                }
                reports.add(new PartyReportHistory(id, reporter, created, reason, party));
            }
        } catch (SQLException exception) {
            exception.printStackTrace();
        }

        // The delete runs only after the try block has closed the select statement and with it the
        // result set being read.
        deleteInvalidReports("partyreports", invalidIds);
        return reports;
    }

    /**
     * Follows the same flow as getPartyReports, but each row's clan column holds a clan name
     * looked up through ClanManager.getClan; names that no longer resolve are dropped from the
     * result and deleted after the loop.
     */
    public static List<ClanReportHistory> getClanReports(boolean fetchClosed) {
        List<ClanReportHistory> reports = new ArrayList<>(); // same as for party reports
        List<Integer> invalidIds = new ArrayList<>();
        try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("SELECT * FROM clanreports" + (!fetchClosed ? (" WHERE open = 1") : ("")))) {
            ResultSet rs = stmt.executeQuery();

            while (rs.next()) {
                int id = rs.getInt("id");
                UUID reporter = UUID.fromString(rs.getString("reporter"));
                String clanName = rs.getString("clan");
                String reason = rs.getString("reason");
                String created = rs.getString("created");

                Clan clan = ClanManager.getClan(clanName);
                if (clan == null) {
                    invalidIds.add(id);
                    continue;
                }
                reports.add(new ClanReportHistory(id, reporter, created, reason, clan));
            }
        } catch (SQLException exception) {
            exception.printStackTrace();
        }

        deleteInvalidReports("clanreports", invalidIds);
        return reports;
    }

    /**
     * Reuses one prepared DELETE for every id, rebinding the parameter on each pass; an empty list
     * returns before any statement is prepared. The table name is spliced into the SQL text
     * because only values can be bound, and both callers pass a literal table name. An
     * SQLException on one id ends the loop, so the ids after it stay in the table.
     */
    private static void deleteInvalidReports(String table, List<Integer> ids) {
        if (ids.isEmpty()) {
            return;
        }
        try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("DELETE FROM " + table + " WHERE id = ?")) {
            for (int id : ids) {
                stmt.setInt(1, id);
                ServerSystemCore.getSql().update(stmt);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
