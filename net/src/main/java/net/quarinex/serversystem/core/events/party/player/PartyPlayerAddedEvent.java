/*
 * Event pairing a Party with the UUID of the player added to it; both values are fixed at
 * construction and exposed through Lombok-generated getters.
 */
package net.quarinex.serversystem.core.events.party.player;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import java.util.UUID;

import lombok.Getter;

import net.quarinex.serversystem.core.utils.objects.Party;

@Getter
@Singleton
public class PartyPlayerAddedEvent extends Event {

    private final Party party;
    private final UUID playerUUID;

    public PartyPlayerAddedEvent(Party party, UUID playerUUID) {
        this.party = party;
        this.playerUUID = playerUUID;
    }
}
