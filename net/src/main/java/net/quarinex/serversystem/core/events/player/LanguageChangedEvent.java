/*
 * Event carrying the Language set for a player identified by UUID; both fields are final, filled
 * by the constructor and read through Lombok-generated getters.
 */
package net.quarinex.serversystem.core.events.player;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import java.util.UUID;

import lombok.Getter;

import net.quarinex.serversystem.core.utils.objects.Language;

@Getter
@Singleton
public class LanguageChangedEvent extends Event {

    private final UUID playerUUID;
    private final Language language;

    public LanguageChangedEvent(UUID playerUUID, Language language) {
        this.playerUUID = playerUUID;
        this.language = language;
    }
}
