/*
 * Represents a report filed against a clan. closeReport clears the open flag of this report's row
 * in clanreports, keyed by the inherited id, and then fires a ClanReportClosedEvent that carries
 * this object.
 */
package net.quarinex.serversystem.core.utils.objects.history.report;

import jakarta.inject.Singleton;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.UUID;

import lombok.Getter;

import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.events.clan.report.ClanReportClosedEvent;
import net.quarinex.serversystem.core.utils.objects.Clan;

@Singleton
public class ClanReportHistory extends ReportHistory
{
    @Getter
    private final Clan clan;

    public ClanReportHistory(int id, UUID reporter, String date, String reason, Clan clan)
    {
        super(id, reporter, date, reason);
        this.clan = clan;
    }

    @Override
    public void closeReport()
    {
        try(PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("UPDATE clanreports SET open = 0 WHERE id = ?"))
        {
            stmt.setInt(1, getId());

            ServerSystemCore.getSql().update(stmt);

            // This runs only after the update call returns. An SQLException while preparing,
            // binding or updating skips the event, and its trace is just printed.
            ServerSystemCore.getCustomEventManager().executeEvent(
                    new ClanReportClosedEvent(this)
            );
        } catch(SQLException e)
        {
            e.printStackTrace();
        }
    }
}
