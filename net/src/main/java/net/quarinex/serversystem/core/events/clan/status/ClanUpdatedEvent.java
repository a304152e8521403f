/*
 * Wraps one Clan in a final field set by the constructor and exposed through a generated getter.
 */
package net.quarinex.serversystem.core.events.clan.status;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import lombok.Getter;

import net.quarinex.serversystem.core.utils.objects.Clan;

@Singleton
public class ClanUpdatedEvent extends Event {
    @Getter
    private final Clan clan;

    public ClanUpdatedEvent(Clan clan) {
        this.clan = clan;
    }
}
