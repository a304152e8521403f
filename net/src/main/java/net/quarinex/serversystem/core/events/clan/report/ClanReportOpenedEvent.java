/*
 * Same shape as ClanReportClosedEvent: one final ClanReportHistory field, assigned in the
 * constructor and read through a generated getter.
 */
package net.quarinex.serversystem.core.events.clan.report;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import lombok.Getter;

import net.quarinex.serversystem.core.utils.objects.history.report.ClanReportHistory;

@Singleton
public class ClanReportOpenedEvent extends Event {
    @Getter
    private final ClanReportHistory clanReport;

    /**
     * Null is accepted and stored as is.
     */
    public ClanReportOpenedEvent(ClanReportHistory clanReport) {
        this.clanReport = clanReport;
    }
}
