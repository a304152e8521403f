package net.quarinex.serversystem.core.events.friend;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import java.util.UUID;

import lombok.Getter;

/**
 * Uses first and second rather than sender and receiver; firstPlayer is the request's sender and
 * secondPlayer its receiver.
 */
@Singleton
public class FriendRequestDeletedEvent extends Event {
    @Getter
    private final UUID firstPlayer;

    @Getter
    private final UUID secondPlayer;

    public FriendRequestDeletedEvent(UUID firstPlayer, UUID secondPlayer) {
        this.firstPlayer = firstPlayer;
        this.secondPlayer = secondPlayer;
    }
}
