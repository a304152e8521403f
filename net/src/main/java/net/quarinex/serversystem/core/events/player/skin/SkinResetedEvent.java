/*
 * Data-only event that holds a player's UUID and a skin owner string, both final and exposed
 * through @Getter. It has the same fields as the changed event.
 */
package net.quarinex.serversystem.core.events.player.skin;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import java.util.UUID;

import lombok.Getter;

@Singleton
@Getter
public class SkinResetedEvent extends Event {
    private final UUID playerUUID;
    private final String skinOwner;

    public SkinResetedEvent(UUID playerUUID, String skinOwner) {
        this.playerUUID = playerUUID;
        this.skinOwner = skinOwner;
    }
}
