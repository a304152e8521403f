/*
 * Event for a sent clan invite, holding the inviting clan and the invited player's UUID, set once
 * and exposed through Lombok getters.
 */
package net.quarinex.serversystem.core.events.clan.invite;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import java.util.UUID;

import lombok.Getter;

import net.quarinex.serversystem.core.utils.objects.Clan;

@Singleton
@Getter
public class ClanInviteSendEvent extends Event {

    private final Clan clan;
    private final UUID playerUUID;

    public ClanInviteSendEvent(Clan clan, UUID playerUUID) {
        this.clan = clan;
        this.playerUUID = playerUUID;
    }
}
