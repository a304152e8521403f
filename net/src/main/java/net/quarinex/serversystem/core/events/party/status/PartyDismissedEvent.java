package net.quarinex.serversystem.core.events.party.status;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import lombok.Getter;

import net.quarinex.serversystem.core.utils.objects.Party;

/**
 * Fired with the party that was dismissed; its members were already taken out of it.
 */
@Getter
@Singleton
public class PartyDismissedEvent extends Event {

    private final Party party;

    public PartyDismissedEvent(Party party) {
        this.party = party;
    }
}
