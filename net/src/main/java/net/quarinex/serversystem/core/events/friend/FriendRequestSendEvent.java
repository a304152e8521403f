/*
 * Immutable event payload with a sender UUID and a receiver UUID in final fields, read through
 * Lombok getters.
 */
package net.quarinex.serversystem.core.events.friend;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import java.util.UUID;

import lombok.Getter;

@Singleton
public class FriendRequestSendEvent extends Event {
    @Getter
    private final UUID senderUUID;
    @Getter
    private final UUID receiverUUID;

    /**
     * Swapping the arguments silently swaps the roles, since both have the same type.
     */
    public FriendRequestSendEvent(UUID senderUUID, UUID receiverUUID) {
        this.senderUUID = senderUUID;
        this.receiverUUID = receiverUUID;
    }
}
