/*
 * Represents a report filed against a party and keeps the reported Party beside the base fields.
 * closeReport sets open to 0 on the partyreports row whose id matches getId, and then notifies
 * listeners with a PartyReportClosedEvent.
 */
package net.quarinex.serversystem.core.utils.objects.history.report;

import jakarta.inject.Singleton;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.UUID;

import lombok.Getter;

import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.events.party.report.PartyReportClosedEvent;
import net.quarinex.serversystem.core.utils.objects.Party;

@Singleton
public class PartyReportHistory extends ReportHistory
{
    @Getter
    private final Party party;

    public PartyReportHistory(int id, UUID reporter, String date, String reason, Party party)
    {
        super(id, reporter, date, reason);
        this.party = party;
    }

    @Override
    public void closeReport()
    {
        // The try-with-resources closes the statement on both paths. If any SQLException is
        // thrown, the trace is printed, the method returns normally and no closed event is fired.
        try(PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("UPDATE partyreports SET open = 0 WHERE id = ?"))
        {
            stmt.setInt(1, getId());

            ServerSystemCore.getSql().update(stmt);

            ServerSystemCore.getCustomEventManager().executeEvent(
                    new PartyReportClosedEvent(this)
            );
        } catch(SQLException e)
        {
            e.printStackTrace();
        }
    }
}
