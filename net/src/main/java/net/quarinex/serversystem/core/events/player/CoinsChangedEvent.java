/*
 * Event linking a player UUID to a long coins value; both are fixed in the constructor and read
 * through Lombok getters.
 */
package net.quarinex.serversystem.core.events.player;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import java.util.UUID;

import lombok.Getter;

@Getter
@Singleton
public class CoinsChangedEvent extends Event {

    private final UUID playerUUID;
    /**
     * Kept exactly as the caller passes it, with no check on sign or range here.
     */
    private final long coins;

    public CoinsChangedEvent(UUID playerUUID, long coins) {
        this.playerUUID = playerUUID;
        this.coins = coins;
    }
}
