/*
 * Immutable event payload with a sender UUID and a receiver UUID, fixed at construction and
 * exposed by generated getters.
 */
package net.quarinex.serversystem.core.events.friend;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import java.util.UUID;

import lombok.Getter;

@Singleton
public class FriendRequestRevokedEvent extends Event {
    @Getter
    private final UUID senderUUID;
    @Getter
    private final UUID receiverUUID;

    /**
     * The first argument becomes the sender and the second the receiver, with no validation.
     */
    public FriendRequestRevokedEvent(UUID senderUUID, UUID receiverUUID) {
        this.senderUUID = senderUUID;
        this.receiverUUID = receiverUUID;
    }
}
