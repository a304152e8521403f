/*
 * Event wrapping the KickHistory entry for a kick; its one final field is set by the constructor
 * and read through the Lombok getter.
 */
package net.quarinex.serversystem.core.events.player.ban;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import lombok.Getter;

import net.quarinex.serversystem.core.utils.objects.history.ban.KickHistory;

@Getter
@Singleton
public class PlayerKickedEvent extends Event {

    private final KickHistory kickHistory;

    public PlayerKickedEvent(KickHistory kickHistory) {
        this.kickHistory = kickHistory;
    }
}
