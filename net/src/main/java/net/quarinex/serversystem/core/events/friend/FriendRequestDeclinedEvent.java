/*
 * Immutable event payload with a sender UUID and a receiver UUID, both final and read through
 * Lombok getters.
 */
package net.quarinex.serversystem.core.events.friend;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import java.util.UUID;

import lombok.Getter;

@Singleton
public class FriendRequestDeclinedEvent extends Event {
    @Getter
    private final UUID senderUUID;
    @Getter
    private final UUID receiverUUID;

    /**
     * Neither UUID is checked for null or for being equal to the other.
     */
    public FriendRequestDeclinedEvent(UUID senderUUID, UUID receiverUUID) {
        this.senderUUID = senderUUID;
        this.receiverUUID = receiverUUID;
    }
}
