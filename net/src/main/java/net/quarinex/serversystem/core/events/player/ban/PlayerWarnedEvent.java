/*
 * Event wrapping the WarnHistory entry for a warning; its one final field is set by the
 * constructor and read through the Lombok getter.
 */
package net.quarinex.serversystem.core.events.player.ban;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import lombok.Getter;

import net.quarinex.serversystem.core.utils.objects.history.ban.WarnHistory;

@Getter
@Singleton
public class PlayerWarnedEvent extends Event {

    private final WarnHistory warnHistory;

    public PlayerWarnedEvent(WarnHistory warnHistory) {
        this.warnHistory = warnHistory;
    }
}
