/*
 * Event pairing a player UUID with the display string for their nametag; both fields are final and
 * exposed through Lombok-generated getters.
 */
package net.quarinex.serversystem.core.events.player.nickname;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import java.util.UUID;

import lombok.Getter;

@Getter
@Singleton
public class NametagUpdatedEvent extends Event {

    private final UUID playerUUID;
    private final String display;

    public NametagUpdatedEvent(UUID playerUUID, String display) {
        this.playerUUID = playerUUID;
        this.display = display;
    }
}
