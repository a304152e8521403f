/*
 * Event carrying only the UUID of the unbanned player, set once in the constructor and read
 * through a Lombok getter.
 */
package net.quarinex.serversystem.core.events.player.ban;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import java.util.UUID;

import lombok.Getter;

@Getter
@Singleton
public class PlayerUnbannedEvent extends Event {

    private final UUID playerUUID;

    public PlayerUnbannedEvent(UUID playerUUID) {
        this.playerUUID = playerUUID;
    }
}
