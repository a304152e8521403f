/*
 * Event holding two Party references, passed as new and old for a leader change; the constructor
 * sets both final fields and Lombok's @Getter supplies the read methods.
 */
package net.quarinex.serversystem.core.events.party.player;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import lombok.Getter;

import net.quarinex.serversystem.core.utils.objects.Party;

@Getter
@Singleton
public class PartyLeaderChangedEvent extends Event {

    private final Party newParty;
    private final Party oldParty;

    public PartyLeaderChangedEvent(Party newParty, Party oldParty) {
        this.newParty = newParty;
        this.oldParty = oldParty;
    }
}
