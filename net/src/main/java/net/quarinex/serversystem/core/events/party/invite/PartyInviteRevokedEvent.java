/*
 * Immutable event payload holding a party and a player UUID, fixed at construction and read
 * through Lombok getters.
 */
package net.quarinex.serversystem.core.events.party.invite;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import java.util.UUID;

import lombok.Getter;

import net.quarinex.serversystem.core.utils.objects.Party;

@Singleton
public class PartyInviteRevokedEvent extends Event {
    @Getter
    private final Party party;

    @Getter
    private final UUID playerUUID;

    /**
     * Keeps the caller's party reference and the UUID as passed, null included.
     */
    public PartyInviteRevokedEvent(Party party, UUID playerUUID) {
        this.party = party;

        this.playerUUID = playerUUID;
    }
}
