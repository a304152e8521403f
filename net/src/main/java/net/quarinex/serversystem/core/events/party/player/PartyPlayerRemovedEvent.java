/*
 * Event pairing a Party with the UUID of the player removed from it; both final fields are set in
 * the constructor and read through Lombok getters.
 */
package net.quarinex.serversystem.core.events.party.player;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import java.util.UUID;

import lombok.Getter;

import net.quarinex.serversystem.core.utils.objects.Party;

@Getter
@Singleton
public class PartyPlayerRemovedEvent extends Event {

    private final Party party;
    private final UUID playerUUID;

    public PartyPlayerRemovedEvent(Party party, UUID playerUUID) {
        this.party = party;
        this.playerUUID = playerUUID;
    }
}
