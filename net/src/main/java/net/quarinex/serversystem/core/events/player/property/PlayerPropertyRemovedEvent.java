/*
 * Data-only event that holds a player's UUID and the name of a property, with no value. Both
 * fields are final, and @Getter exposes them.
 */
package net.quarinex.serversystem.core.events.player.property;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import java.util.UUID;

import lombok.Getter;

@Singleton
@Getter
public class PlayerPropertyRemovedEvent extends Event {
    private final UUID playerUUID;
    private final String propertyName;

    public PlayerPropertyRemovedEvent(UUID playerUUID, String propertyName) {
        this.playerUUID = playerUUID;
        this.propertyName = propertyName;
    }
}
