/*
 * Data-only event that holds a player's UUID together with a property name and its new value. All
 * three fields are final and set once in the constructor, and Lombok's @Getter generates their
 * read accessors.
 */
package net.quarinex.serversystem.core.events.player.property;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import java.util.UUID;

import lombok.Getter;

@Singleton
@Getter
public class PlayerPropertyChangedEvent extends Event {
    private final UUID playerUUID;
    private final String propertyName;
    private final String propertyValue;

    public PlayerPropertyChangedEvent(UUID playerUUID, String propertyName, String propertyValue) {
        this.playerUUID = playerUUID;
        this.propertyName = propertyName;
        this.propertyValue = propertyValue;
    }
}
