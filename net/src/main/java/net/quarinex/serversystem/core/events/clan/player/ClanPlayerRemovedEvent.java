/*
 * Immutable event payload pairing a clan with one player's UUID, both fixed at construction and
 * read through Lombok-generated getters.
 */
package net.quarinex.serversystem.core.events.clan.player;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import java.util.UUID;

import lombok.Getter;

import net.quarinex.serversystem.core.utils.objects.Clan;

@Singleton
public class ClanPlayerRemovedEvent extends Event {
    @Getter
    private final Clan clan;

    @Getter
    private final UUID playerUUID;

    /**
     * Assigns the arguments as given; nulls are not rejected here.
     */
    public ClanPlayerRemovedEvent(Clan clan, UUID playerUUID) {
        this.clan = clan;

        this.playerUUID = playerUUID;
    }
}
