/*
 * Event carrying the clan whose coins changed; it holds only that Clan, read through a Lombok
 * getter.
 */
package net.quarinex.serversystem.core.events.clan;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import lombok.Getter;

import net.quarinex.serversystem.core.utils.objects.Clan;

@Singleton
@Getter
public class ClanCoinsChangedEvent extends Event {

    private final Clan clan;

    public ClanCoinsChangedEvent(Clan clan) {
        this.clan = clan;
    }
}
