/*
 * Event wrapping the BanHistory entry for a ban; its one final field is set by the constructor and
 * read through the Lombok getter.
 */
package net.quarinex.serversystem.core.events.player.ban;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import lombok.Getter;

import net.quarinex.serversystem.core.utils.objects.history.ban.BanHistory;

@Getter
@Singleton
public class PlayerBannedEvent extends Event {

    private final BanHistory banHistory;

    public PlayerBannedEvent(BanHistory banHistory) {
        this.banHistory = banHistory;
    }
}
