/*
 * Immutable event payload with a clan and a property name but no value, unlike
 * ClanPropertyChangedEvent, which also carries one.
 */
package net.quarinex.serversystem.core.events.clan.property;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import lombok.Getter;

import net.quarinex.serversystem.core.utils.objects.Clan;

@Singleton
public class ClanPropertyRemovedEvent extends Event {
    @Getter
    private final Clan clan;

    @Getter
    private final String propertyName;

    /**
     * Stores both arguments unchecked.
     */
    public ClanPropertyRemovedEvent(Clan clan, String propertyName) {
        this.clan = clan;

        this.propertyName = propertyName;
    }
}
