/*
 * Immutable event payload carrying two player UUIDs, first and second, both fixed at construction
 * and read through Lombok getters.
 */
package net.quarinex.serversystem.core.events.friend;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import java.util.UUID;

import lombok.Getter;

@Singleton
public class FriendDeletedEvent extends Event {
    @Getter
    private final UUID firstPlayer;

    @Getter
    private final UUID secondPlayer;

    /**
     * Order is kept as passed; nothing here checks that the two UUIDs differ.
     */
    public FriendDeletedEvent(UUID firstPlayer, UUID secondPlayer) {
        this.firstPlayer = firstPlayer;
        this.secondPlayer = secondPlayer;
    }
}
