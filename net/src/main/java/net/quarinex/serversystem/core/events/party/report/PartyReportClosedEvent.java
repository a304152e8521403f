/*
 * Event wrapping the PartyReportHistory record of a closed party report; its single final field is
 * set by the constructor and read through its Lombok getter.
 */
package net.quarinex.serversystem.core.events.party.report;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import lombok.Getter;

import net.quarinex.serversystem.core.utils.objects.history.report.PartyReportHistory;

@Getter
@Singleton
public class PartyReportClosedEvent extends Event {

    private final PartyReportHistory partyReport;

    public PartyReportClosedEvent(PartyReportHistory partyReport) {
        this.partyReport = partyReport;
    }
}
