/*
 * Ban reason defined at runtime with an id. getTime returns -1 for "-1" or "permanent" in any
 * case, otherwise BanManager.toMillis of the text.
 */
package net.quarinex.serversystem.core.utils.objects.ban;

import jakarta.inject.Singleton;

import net.quarinex.serversystem.core.managers.BanManager;

@Singleton
public record CustomBanReason(String reason, String permission, BanType banType, String time, int id) {

    public long getTime() {return time.equalsIgnoreCase("-1") || time.equalsIgnoreCase("permanent") ? -1 : BanManager.toMillis(time);}
}
