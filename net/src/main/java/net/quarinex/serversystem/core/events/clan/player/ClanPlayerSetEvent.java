/*
 * Immutable event payload holding a clan and a player UUID in final fields, set once in the
 * constructor and read back through Lombok getters.
 */
package net.quarinex.serversystem.core.events.clan.player;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import java.util.UUID;

import lombok.Getter;

import net.quarinex.serversystem.core.utils.objects.Clan;

@Singleton
public class ClanPlayerSetEvent extends Event {
    @Getter
    private final Clan clan;

    @Getter
    private final UUID playerUUID;

    /**
     * No validation happens, so either getter may return null if the caller passed it.
     */
    public ClanPlayerSetEvent(Clan clan, UUID playerUUID) {
        this.clan = clan;

        this.playerUUID = playerUUID;
    }
}
