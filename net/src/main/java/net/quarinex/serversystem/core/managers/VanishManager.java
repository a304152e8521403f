/*
 * Stores a player's vanish state as the vanish property holding "1" or "0"; each change fires
 * VanishStateUpdatedEvent and asks the plugin API to refresh who can see whom.
 */
package net.quarinex.serversystem.core.managers;

import jakarta.inject.Singleton;

import java.util.UUID;

import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.events.player.VanishStateUpdatedEvent;

@Singleton
public class VanishManager {

    public static void setVanish(UUID playerUUID, boolean isVanished) {
        PlayerPropertyManager.setProperty(playerUUID, "vanish", isVanished ? "1" : "0");
        ServerSystemCore.getCustomEventManager().executeEvent(new VanishStateUpdatedEvent(playerUUID, isVanished));
        ServerSystemCore.getPluginAPI().updateVanishVisibility();
    }

    /**
     * A player with no stored value counts as visible, and that first read writes "0" through
     * setVanish, which also fires the event and refreshes visibility. A stored value other than
     * "1" reads as false.
     */
    public static boolean isVanished(UUID playerUUID) {
        if (!PlayerPropertyManager.propertyExists(playerUUID, "vanish")) {
            setVanish(playerUUID, false);
            return false;
        }
        return PlayerPropertyManager.getPropertyValue(playerUUID, "vanish").equalsIgnoreCase("1");
    }

}
