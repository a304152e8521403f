/*
 * Fixed catalogue of ban reasons. Each constant pairs a display name with the permission node
 * needed to use it, the ban type, and a duration text in the form "0Y 0MO 1W 0D 0H 0M 0S", or
 * "PERMANENT". Several reasons exist as CHAT and SERVER pairs sharing name, permission and
 * duration, and OFFENSE_CHAT, OFFENSE_PLAYER and SPAM share one permission. Lombok generates a
 * getter for each field.
 */
package net.quarinex.serversystem.core.utils.objects.ban;

import jakarta.inject.Singleton;

import lombok.Getter;

@Getter
@Singleton
public enum BanReason {

    OFFENSE_CHAT("Offense Message", "system.ban.offense", BanType.CHAT, "0Y 0MO 1W 0D 0H 0M 0S"),
    OFFENSE_PLAYER("Offense Nickname/Skin", "system.ban.offense", BanType.SERVER, "0Y 0MO 1W 0D 0H 0M 0S"),
    SPAM("SPAM", "system.ban.offense", BanType.CHAT, "0Y 0MO 1W 0D 0H 0M 0S"),
    BOTTING("Botting", "system.ban.botting", BanType.SERVER, "0Y 1MO 0W 0D 0H 0M 0S"),
    HATE_SPEECH("Hate Speech", "system.ban.hate", BanType.SERVER, "0Y 1MO 0W 0D 0H 0M 0S"),
    VPN("VPN", "system.ban.vpn", BanType.SERVER, "0Y 0MO 0W 3D 0H 0M 0S"),
    CHEATING("Cheating", "system.ban.cheating", BanType.SERVER, "PERMANENT"),
    EXPLOITING("Exploiting", "system.ban.exploiting", BanType.SERVER, "PERMANENT"),
    TOO_MANY_BANS_SERVER("Too many bans", "system.ban.ban", BanType.SERVER, "PERMANENT"),
    TOO_MANY_BANS_CHAT("Too many bans", "system.ban.ban", BanType.CHAT, "PERMANENT"),
    BLOCKED_CHAT("Account blocked", "system.ban.blocked", BanType.CHAT, "PERMANENT"),
    BLOCKED_SERVER("Account blocked", "system.ban.blocked", BanType.SERVER, "PERMANENT"),
    ADVERTISING_CHAT("Advertising", "system.ban.advertising", BanType.CHAT, "PERMANENT"),
    ADVERTISING_SERVER("Advertising", "system.ban.advertising", BanType.SERVER, "PERMANENT"),
    THREADS("Threads", "system.ban.threads", BanType.SERVER, "PERMANENT"),
    RULE_VIOLATION_SERVER("Rule violation", "system.ban.violation", BanType.SERVER, "0Y 0MO 2W 0D 0H 0M 0S"),
    RULE_VIOLATION_CHAT("Rule violation", "system.ban.violation", BanType.CHAT, "0Y 0MO 2W 0D 0H 0M 0S");

    private final String reason;
    private final String permission;
    private final BanType banType;
    private final String displayTime;

    /**
     * The time argument is stored unparsed as displayTime; unlike CustomBanReason, no millisecond
     * conversion happens here.
     */
    BanReason(String reason, String permission, BanType banType, String time) {
        this.reason = reason;
        this.permission = permission;
        this.banType = banType;
        this.displayTime = time;
    }
}
