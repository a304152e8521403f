/*
 * Manages nicknames kept as the player properties nick.name and nick.group and builds display
 * names from them using the LuckPerms group prefix and suffix, the clan tag and format strings
 * from DefaultConfig. While a player is nicked, getNickname and getGroup read those properties
 * instead of the cloud name and the LuckPerms primary group. Setting or removing a nick fires an
 * event and then refreshes the player's nametag, and initialize subscribes to LuckPerms track
 * events so nametags are refreshed when they fire.
 */
package net.quarinex.serversystem.core.managers;

import eu.cloudnetservice.modules.bridge.player.CloudOfflinePlayer;

import jakarta.inject.Singleton;

import java.util.Objects;
import java.util.UUID;

import net.luckperms.api.event.user.track.UserTrackEvent;
import net.luckperms.api.model.user.User;
import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.configs.DefaultConfig;
import net.quarinex.serversystem.core.events.player.nickname.NicknameChangedEvent;
import net.quarinex.serversystem.core.events.player.nickname.NicknameRemovedEvent;
import net.quarinex.serversystem.core.utils.objects.Clan;

@Singleton
public class NickManager {
    public static void initialize() {
        ServerSystemCore.getLuckPerms().getEventBus().subscribe(UserTrackEvent.class, event -> {
            UUID player = event.getUser().getUniqueId();

            ServerSystemCore.getPluginAPI().updatePlayerNametag(player);
        });

        ServerSystemCore.getLuckPerms().getEventBus().subscribe(UserTrackEvent.class, event -> {
            UUID player = event.getUser().getUniqueId();

            ServerSystemCore.getPluginAPI().updatePlayerNametag(player);
        });

        ServerSystemCore.getLuckPerms().getEventBus().subscribe(UserTrackEvent.class, event -> {
            for (UUID player : ServerSystemCore.getPluginAPI().getOnlinePlayersUUID())
                ServerSystemCore.getPluginAPI().updatePlayerNametag(player);
        });

        // Refreshes players already online at startup, since the handlers above only react to
        // later events.
        ServerSystemCore.getPluginAPI().getOnlinePlayersUUID().forEach(uuid -> ServerSystemCore.getPluginAPI().updatePlayerNametag(uuid));
    }

    public static String resolveRealName(String inputName) {
        // Null or blank input is returned unchanged without scanning players.
        if (inputName == null || inputName.isBlank())
            return inputName;

        // For each registered cloud player a matching nickname is checked before the real name,
        // and the first match in iteration order wins. Matching ignores case and returns the real
        // name as stored, e.g. input builder for a player named Builder gives Builder.
        for (CloudOfflinePlayer registered : ServerSystemCore.getPluginAPI().getCloudPlayerManager().registeredPlayers()) {
            UUID uuid = registered.uniqueId();

            // Prüfen, ob der Spieler genickt ist und ob der Nick dem Eingabename entspricht
            if (isNicked(uuid)) {
                String nick = PlayerPropertyManager.getPropertyValue(uuid, "nick.name");
                if (nick != null && nick.equalsIgnoreCase(inputName)) {
                    // Return real name
                    return registered.name();
                }
            }

            // Direkt Realname prüfen
            if (registered.name().equalsIgnoreCase(inputName))
                return registered.name();
        }

        // Names that match no one are returned as given.
        return inputName;
    }

    /**
     * With useRealName the nickname and group are replaced by the cloud name and the LuckPerms
     * primary group, so a nicked player is shown as themselves; the clan part is the same either
     * way.
     */
    public static String getDisplayName(UUID playerUUID, boolean useRealName) {
        Clan clan = ClanManager.getPlayerClan(playerUUID);
        // The clan format is filled with the tag, but %clan% gets an empty string when the player
        // has no clan.
        String clanDisplay = DefaultConfig.getFormat("clan").replace("%tag%", clan == null ? "" : clan.getTag());

        String nickname = getNickname(playerUUID);
        String group = getGroup(playerUUID);

        if (useRealName) {
            nickname = ServerSystemCore.getPluginAPI().getCloudPlayerManager().offlinePlayer(playerUUID).name();
            // join blocks until LuckPerms has loaded the user.
            group = ServerSystemCore.getLuckPerms().getUserManager().loadUser(playerUUID).join().getPrimaryGroup();
        }

        String format = DefaultConfig.getFormat("display");
        // Prefix and suffix come from the group's cached metadata, with null turned into an empty
        // string; e.g. the format %prefix%%nickname% with prefix [A] and a space, and nickname
        // Builder, gives [A] Builder.
        return format
                .replace("%prefix%", Objects.toString(ServerSystemCore.getLuckPerms().getGroupManager().getGroup(group).getCachedData().getMetaData().getPrefix(), ""))
                .replace("%suffix%", Objects.toString(ServerSystemCore.getLuckPerms().getGroupManager().getGroup(group).getCachedData().getMetaData().getSuffix(), ""))
                .replace("%nickname%", nickname)
                .replace("%clan%", (clan == null ? "" : clanDisplay));
    }

    /**
     * Only nick.name decides whether a player is nicked; nick.group is not checked.
     */
    public static boolean isNicked(UUID playerUUID) {
        return PlayerPropertyManager.propertyExists(playerUUID, "nick.name");
    }

    public static String getNickname(UUID playerUUID) {
        if (isNicked(playerUUID)) {
            return PlayerPropertyManager.getPropertyValue(playerUUID, "nick.name");
        } else {
            return ServerSystemCore.getPluginAPI().getCloudPlayerManager().offlinePlayer(playerUUID).name();
        }
    }

    public static String getGroup(UUID playerUUID) {
        if (isNicked(playerUUID)) {
            // A nicked player reports the fake group saved with the nick.
            return PlayerPropertyManager.getPropertyValue(playerUUID, "nick.group");
        } else {
            try {
                // get blocks until the user is loaded; any failure is printed and the group name
                // default is returned.
                User user = ServerSystemCore.getLuckPerms().getUserManager().loadUser(playerUUID).get();
                return user.getPrimaryGroup();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "default";
        }
    }

    public static void removeNickname(UUID playerUUID) {
        PlayerPropertyManager.removeProperty(playerUUID, "nick.group");
        PlayerPropertyManager.removeProperty(playerUUID, "nick.name");

        // The properties are already removed here, so the event carries the real name and primary
        // group rather than the nick that was removed.
        ServerSystemCore.getCustomEventManager().executeEvent(new NicknameRemovedEvent(playerUUID, getNickname(playerUUID), getGroup(playerUUID)));

        ServerSystemCore.getPluginAPI().updatePlayerNametag(playerUUID);
    }

    public static void setNickname(UUID playerUUID, String fakeName, String fakeGroup) {
        // A fake name equal to any registered player's real name, ignoring case, is refused
        // without notice: nothing is stored and no event fires.
        for (CloudOfflinePlayer registeredPlayer : ServerSystemCore.getPluginAPI().getCloudPlayerManager().registeredPlayers()) {
            if (registeredPlayer.name().equalsIgnoreCase(fakeName))
                return;
        }

        PlayerPropertyManager.setProperty(playerUUID, "nick.name", fakeName);
        PlayerPropertyManager.setProperty(playerUUID, "nick.group", fakeGroup);

        ServerSystemCore.getCustomEventManager().executeEvent(new NicknameChangedEvent(playerUUID, fakeName, fakeGroup));

        ServerSystemCore.getPluginAPI().updatePlayerNametag(playerUUID);
    }
}
