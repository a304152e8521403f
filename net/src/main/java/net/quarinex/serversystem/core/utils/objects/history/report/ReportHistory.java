/*
 * Abstract base for a filed report. It holds the unchanging id, reporter UUID, date and reason,
 * and leaves closeReport to subclasses, each of which updates its own report table.
 */
package net.quarinex.serversystem.core.utils.objects.history.report;

import jakarta.inject.Singleton;

import java.util.UUID;

import lombok.Getter;

@Singleton
public abstract class ReportHistory
{
    @Getter
    private final int id;
    @Getter
    private final UUID reporter;
    @Getter
    private final String date, reason;

    public ReportHistory(int id, UUID reporter, String date, String reason)
    {
        this.id = id;
        this.reporter = reporter;
        this.date = date;
        this.reason = reason;
    }

    public abstract void closeReport();
}
