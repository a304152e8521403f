/*
 * Event carrying the newly created Party, stored once in a final field and exposed through a
 * Lombok-generated getter.
 */
package net.quarinex.serversystem.core.events.party.status;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import lombok.Getter;

import net.quarinex.serversystem.core.utils.objects.Party;

@Getter
@Singleton
public class PartyCreatedEvent extends Event {

    private final Party party;

    public PartyCreatedEvent(Party party) {
        this.party = party;
    }
}
