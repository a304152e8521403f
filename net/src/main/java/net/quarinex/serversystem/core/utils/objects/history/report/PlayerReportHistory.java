/*
 * Represents a report filed against a single player, stored only as the target's UUID. closeReport
 * marks the playerreports row with this id as no longer open, then publishes a
 * PlayerReportClosedEvent.
 */
package net.quarinex.serversystem.core.utils.objects.history.report;

import jakarta.inject.Singleton;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.UUID;

import lombok.Getter;

import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.events.player.report.PlayerReportClosedEvent;

@Singleton
public class PlayerReportHistory extends ReportHistory
{
    @Getter
    private final UUID target;

    public PlayerReportHistory(int id, UUID reporter, String date, String reason, UUID target)
    {
        super(id, reporter, date, reason);
        this.target = target;
    }

    @Override
    public void closeReport()
    {
        try(PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("UPDATE playerreports SET open = 0 WHERE id = ?"))
        {
            // The id fills the single placeholder, so only the row with that id can change. An id
            // missing from the table updates nothing, yet the event still fires.
            stmt.setInt(1, getId());

            ServerSystemCore.getSql().update(stmt);

            ServerSystemCore.getCustomEventManager().executeEvent(
                    new PlayerReportClosedEvent(this)
            );
        } catch(SQLException e)
        {
            e.printStackTrace();
        }
    }
}
