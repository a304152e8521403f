/*
 * Immutable event payload naming a clan, a property name and a string value, all fixed at
 * construction and exposed by generated getters.
 */
package net.quarinex.serversystem.core.events.clan.property;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import jakarta.inject.Singleton;

import lombok.Getter;

import net.quarinex.serversystem.core.utils.objects.Clan;

@Singleton
public class ClanPropertyChangedEvent extends Event {
    @Getter
    private final Clan clan;

    @Getter
    private final String propertyName;

    @Getter
    private final String propertyValue;

    /**
     * Name and value are stored as separate strings without checks, so empty or null strings reach
     * listeners unchanged.
     */
    public ClanPropertyChangedEvent(Clan clan, String propertyName, String propertyValue) {
        this.clan = clan;

        this.propertyName = propertyName;
        this.propertyValue = propertyValue;
    }
}
