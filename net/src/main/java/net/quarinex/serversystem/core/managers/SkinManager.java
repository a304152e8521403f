/*
 * Keeps a player's custom skin as the skin property, holding the name of the account whose skin is
 * worn, and applies each change to the live player through the plugin API. getSkin falls back to
 * the player's own name from the cloud player manager when no property is stored. setSkin and
 * resetSkin both update storage first, then the live skin, then fire their event with the name
 * getSkin returns afterwards.
 */
package net.quarinex.serversystem.core.managers;

import jakarta.inject.Singleton;

import java.util.UUID;

import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.events.player.skin.SkinChangedEvent;
import net.quarinex.serversystem.core.events.player.skin.SkinResetedEvent;

@Singleton
public class SkinManager {

    public static boolean hasCustomSkin(UUID playerUUID) {
        return PlayerPropertyManager.propertyExists(playerUUID, "skin");
    }

    public static String getSkin(UUID playerUUID) {
        if (hasCustomSkin(playerUUID)) {
            return PlayerPropertyManager.getPropertyValue(playerUUID, "skin");
        }
        return ServerSystemCore.getPluginAPI().getCloudPlayerManager().offlinePlayer(playerUUID).name(); // original account name
    }

    public static void resetSkin(UUID playerUUID) {
        PlayerPropertyManager.removeProperty(playerUUID, "skin");
        ServerSystemCore.getPluginAPI().resetPlayerSkin(playerUUID);

        // The property is gone by now, so getSkin takes the fallback branch and the reset event
        // carries the player's own name.
        ServerSystemCore.getCustomEventManager().executeEvent(new SkinResetedEvent(playerUUID, getSkin(playerUUID)));
    }

    public static void setSkin(UUID playerUUID, String skinOwnerName) {
        PlayerPropertyManager.setProperty(playerUUID, "skin", skinOwnerName);
        ServerSystemCore.getPluginAPI().setPlayerSkin(playerUUID, skinOwnerName);

        // getSkin reads the property back, so the event carries the stored name, or the fallback
        // name if the write failed.
        ServerSystemCore.getCustomEventManager().executeEvent(new SkinChangedEvent(playerUUID, getSkin(playerUUID)));
    }
}
