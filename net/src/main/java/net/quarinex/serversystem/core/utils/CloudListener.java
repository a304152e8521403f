package net.quarinex.serversystem.core.utils;

import eu.cloudnetservice.driver.event.EventListener;
import eu.cloudnetservice.modules.bridge.event.BridgeProxyPlayerDisconnectEvent;
import eu.cloudnetservice.modules.bridge.event.BridgeProxyPlayerLoginEvent;

import jakarta.inject.Singleton;

import java.util.HashMap;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.configs.DefaultConfig;
import net.quarinex.serversystem.core.managers.BanManager;
import net.quarinex.serversystem.core.managers.LanguageManager;
import net.quarinex.serversystem.core.managers.NickManager;
import net.quarinex.serversystem.core.managers.PlayerCoinsManager;
import net.quarinex.serversystem.core.managers.SkinManager;
import net.quarinex.serversystem.core.managers.VanishManager;
import net.quarinex.serversystem.core.utils.objects.ban.BanType;
import net.quarinex.serversystem.core.utils.objects.history.ban.BanHistory;

/**
 * Listener class that listens to events related to CloudNet player login and logout.
 *
 * This class contains two methods annotated with `@EventListener` to handle the `BridgeProxyPlayerLoginEvent`
 * and `BridgeProxyPlayerDisconnectEvent` events respectively.
 *
 * When a player logs in, the `onJoin` method is called. It loads the user's LuckPerms data, sets initial player coins
 * if not already registered, and checks if the player is banned. If the player is banned and the ban type is server-wide,
 * the player will be kicked with a ban message.
 *
 * When a player logs out, the `onQuit` method is called. It removes the player's nickname, resets the skin and disables vanish.
 */
@Singleton
public class CloudListener {

    @EventListener
    public void onJoin(BridgeProxyPlayerLoginEvent e) {
        UUID uuid = e.cloudPlayer().uniqueId();

        // The join blocks this event thread until the LuckPerms user is loaded, so that data is
        // present before any later step of the login runs.
        ServerSystemCore.getLuckPerms().getUserManager().loadUser(e.cloudPlayer().uniqueId()).join();

        // Only players without a coin record get the start amount; returning players keep their
        // existing balance.
        if(!PlayerCoinsManager.isRegistered(uuid)) {
            PlayerCoinsManager.setCoins(uuid, DefaultConfig.getStartCoins());
        }

        if(!BanManager.isBanned(uuid)) {
            return;
        }

        // isBanned returned true just above, so getCurrentBan is expected to yield a record here
        // rather than null.
        BanHistory history = BanManager.getCurrentBan(uuid);

        // Bans of any other type let the player through the proxy; only SERVER bans cause a kick
        // at login.
        if(history.getBanType() != BanType.SERVER) {
            return;
        }

        ServerSystemCore.getPluginAPI().getCloudPlayerManager().playerExecutor(uuid).kick(Component.text(LanguageManager.getTranslation("interfaces.ban", LanguageManager.getPlayerLanguage(uuid), true, new HashMap<>(){{
            put("%reason%", history.getReason());
            // A ban without a staff UUID is shown as issued by the configured system name.
            put("%staff%", history.getStaffUUID() == null ? DefaultConfig.getSystemName() : history.getStaffUUID().toString());
            put("%date%", history.getDate());
            put("%expire%", BanManager.calculateTimeString(history.getExpire(), uuid));
        }})));
    }

    @EventListener
    public void onQuit(BridgeProxyPlayerDisconnectEvent e) {
        // Nickname, skin and vanish are reset on every disconnect, so none of them carry over to
        // the next login.
        NickManager.removeNickname(e.cloudPlayer().uniqueId());
        SkinManager.resetSkin(e.cloudPlayer().uniqueId());
        VanishManager.setVanish(e.cloudPlayer().uniqueId(),false);
    }
}
