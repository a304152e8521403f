/*
 * Event raised when a player accepts a clan invite, carrying the clan and that player's UUID; both
 * are final, set once by the constructor.
 */
package net.quarinex.serversystem.core.events.clan.invite;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import java.util.UUID;

import lombok.Getter;

import net.quarinex.serversystem.core.utils.objects.Clan;

@Singleton
@Getter
public class ClanInviteAcceptedEvent extends Event {

    private final Clan clan;
    private final UUID playerUUID;

    public ClanInviteAcceptedEvent(Clan clan, UUID playerUUID) {
        this.clan = clan;
        this.playerUUID = playerUUID;
    }
}
