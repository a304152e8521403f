/*
 * Stores a player's coin balance as the text of the coins player property and does all arithmetic
 * on it as long values. Every change goes through setCoins, which fires CoinsChangedEvent only
 * when the property write reports success.
 */
package net.quarinex.serversystem.core.managers;

import jakarta.inject.Singleton;

import java.util.UUID;

import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.events.player.CoinsChangedEvent;

@Singleton
public class PlayerCoinsManager {
    public static boolean isRegistered(UUID playerUUID) {
        return PlayerPropertyManager.propertyExists(playerUUID, "coins");
    }

    public static long getCoins(UUID playerUUID) {
        // parseLong throws when the property is absent or not a number; isRegistered tells whether
        // it exists.
        return Long.parseLong(PlayerPropertyManager.getPropertyValue(playerUUID, "coins"));
    }

    public static void setCoins(UUID playerUUID, long coins) {
        // The event fires only for a balance that was stored.
        if (PlayerPropertyManager.setProperty(playerUUID, "coins", String.valueOf(coins)))
            ServerSystemCore.getCustomEventManager().executeEvent(new CoinsChangedEvent(playerUUID, coins));
    }

    public static void addCoins(UUID playerUUID, long amount) {
        setCoins(playerUUID, getCoins(playerUUID) + amount);
    }

    public static void removeCoins(UUID playerUUID, long amount) {
        // A negative amount counts as zero and an amount above the balance is cut to the balance,
        // so removal stops at zero, e.g. balance 30 minus 50 gives 0.
        if (amount < 0)
            amount = 0;

        if (!hasEnoughCoins(playerUUID, amount)) {
            amount = getCoins(playerUUID);
        }

        setCoins(playerUUID, getCoins(playerUUID) - amount);
    }

    public static boolean hasEnoughCoins(UUID playerUUID, long amount) {
        return getCoins(playerUUID) >= amount;
    }
}
