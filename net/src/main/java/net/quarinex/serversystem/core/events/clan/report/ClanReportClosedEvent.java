/*
 * Immutable event payload wrapping a single ClanReportHistory object, set once in the constructor
 * and exposed by a Lombok getter.
 */
package net.quarinex.serversystem.core.events.clan.report;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import lombok.Getter;

import net.quarinex.serversystem.core.utils.objects.history.report.ClanReportHistory;

@Singleton
public class ClanReportClosedEvent extends Event {
    @Getter
    private final ClanReportHistory clanReport;

    /**
     * Keeps the caller's reference to the report.
     */
    public ClanReportClosedEvent(ClanReportHistory clanReport) {
        this.clanReport = clanReport;
    }
}
