/*
 * Data-only event that wraps a single PlayerReportHistory record, set once in the constructor.
 * @Getter generates its accessor, the same shape as the report-opened event.
 */
package net.quarinex.serversystem.core.events.player.report;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import lombok.Getter;

import net.quarinex.serversystem.core.utils.objects.history.report.PlayerReportHistory;

@Singleton
@Getter
public class PlayerReportClosedEvent extends Event {
    private final PlayerReportHistory playerReport;

    public PlayerReportClosedEvent(PlayerReportHistory playerReport) {
        this.playerReport = playerReport;
    }
}
