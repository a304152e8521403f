/*
 * Event for a revoked clan invite, holding the clan and the UUID of the player whose invite was
 * withdrawn; both are fixed at construction.
 */
package net.quarinex.serversystem.core.events.clan.invite;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import java.util.UUID;

import lombok.Getter;

import net.quarinex.serversystem.core.utils.objects.Clan;

@Singleton
@Getter
public class ClanInviteRevokedEvent extends Event {

    private final Clan clan;
    private final UUID playerUUID;

    public ClanInviteRevokedEvent(Clan clan, UUID playerUUID) {
        this.clan = clan;
        this.playerUUID = playerUUID;
    }

}
