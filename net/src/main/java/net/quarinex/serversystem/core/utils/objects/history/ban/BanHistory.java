/*
 * Immutable entry for one past ban: the banned player, the staff member, the date as text, the
 * reason, the ban type and the expire value. All fields are set once in the constructor and read
 * through Lombok-generated getters.
 */
package net.quarinex.serversystem.core.utils.objects.history.ban;

import jakarta.inject.Singleton;

import java.util.UUID;

import lombok.Getter;

import net.quarinex.serversystem.core.utils.objects.ban.BanType;

@Getter
@Singleton
public class BanHistory {

    private final UUID playerUUID;
    private final UUID staffUUID;
    private final String date;
    private final String reason;
    private final BanType banType;
    private final long expire;

    public BanHistory(UUID playerUUID, UUID staffUUID, String date, String reason, BanType banType, long expire){
        this.playerUUID = playerUUID;
        this.staffUUID = staffUUID;
        this.date = date;
        this.reason = reason;
        this.banType = banType;
        this.expire = expire;
    }
}
