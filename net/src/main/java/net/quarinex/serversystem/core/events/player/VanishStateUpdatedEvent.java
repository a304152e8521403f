/*
 * Event giving a player's UUID and a vanished flag for that player; both are final and read
 * through Lombok getters.
 */
package net.quarinex.serversystem.core.events.player;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import java.util.UUID;

import lombok.Getter;

@Getter
@Singleton
public class VanishStateUpdatedEvent extends Event {

    private final UUID player;
    /**
     * Because this is a primitive boolean, Lombok names its getter isVanished() rather than
     * getVanished().
     */
    private final boolean vanished;

    public VanishStateUpdatedEvent(UUID player, boolean vanished) {
        this.player = player;
        this.vanished = vanished;
    }
}
