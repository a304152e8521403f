/*
 * Immutable event payload wrapping one Clan, fixed at construction and read through a Lombok
 * getter.
 */
package net.quarinex.serversystem.core.events.clan.status;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import lombok.Getter;

import net.quarinex.serversystem.core.utils.objects.Clan;

@Singleton
public class ClanCreatedEvent extends Event {
    @Getter
    private final Clan clan;

    /**
     * Keeps the caller's reference to the clan.
     */
    public ClanCreatedEvent(Clan clan) {
        this.clan = clan;
    }
}
