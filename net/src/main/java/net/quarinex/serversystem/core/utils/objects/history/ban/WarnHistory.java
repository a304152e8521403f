/*
 * Immutable entry for one warning: the warned player, the staff member, the date as text and the
 * reason. Fields are read through Lombok-generated getters.
 */
package net.quarinex.serversystem.core.utils.objects.history.ban;

import jakarta.inject.Singleton;

import java.util.UUID;

import lombok.Getter;

@Getter
@Singleton
public class WarnHistory {

    private final UUID playerUUID;
    private final UUID staffUUID;
    private final String date;
    private final String reason;

    public WarnHistory(UUID playerUUID, UUID staffUUID, String date, String reason){
        this.playerUUID = playerUUID;
        this.staffUUID = staffUUID;
        this.date = date;
        this.reason = reason;
    }
}
