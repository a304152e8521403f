/*
 * Clan lookup and creation on top of a "clans" table that stores only names. A player's membership
 * is kept as a "clan" player property holding the clan name. Every lookup reloads all clans and
 * scans them, matching either name or tag without regard to case. Creating a clan inserts the row,
 * then assigns the leader through setPlayerClan, so ClanPlayerSetEvent fires before
 * ClanCreatedEvent.
 */
package net.quarinex.serversystem.core.managers;

import jakarta.inject.Singleton;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.events.clan.player.ClanPlayerSetEvent;
import net.quarinex.serversystem.core.events.clan.status.ClanCreatedEvent;
import net.quarinex.serversystem.core.utils.objects.Clan;

@Singleton
public class ClanManager {
    /**
     * Each Clan is built from the name column alone. If a SQLException occurs, it returns whatever
     * was read before the failure.
     */
    public static List<Clan> getClans() {
        List<Clan> clans = new ArrayList<>();
        try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("SELECT * FROM clans")) {
            ResultSet rs = ServerSystemCore.getSql().query(stmt);

            while(rs.next()) {
                clans.add(new Clan(rs.getString("name")));
            }
        }catch(SQLException exception) {
            exception.printStackTrace();
        }

        return clans;
    }
    public static boolean clanExist(String nameOrTag) {
        return getClan(nameOrTag) != null;
    }
    public static Clan getClan(String nameOrTag) {
        for(Clan clan : getClans()) {
            if(clan.name().equalsIgnoreCase(nameOrTag) || clan.getTag().equalsIgnoreCase(nameOrTag)) return clan;
        }
        return null;
    }
    public static Clan createClan(String name, String tag, UUID uuid) {
        // Name and tag are each checked against all existing names and tags, so a tag equal to
        // another clan's name is also rejected. Returns null on a clash or a SQL failure.
        if(clanExist(name) || clanExist(tag)) return null;

        try {
            Clan clan = new Clan(name);
            clan.setLeader(uuid);
            clan.setTag(tag);
            PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("INSERT INTO clans (name) VALUES (?)");
            stmt.setString(1, clan.name());
            ServerSystemCore.getSql().update(stmt);
            setPlayerClan(uuid, clan);

            ServerSystemCore.getCustomEventManager().executeEvent(new ClanCreatedEvent(clan));
            return clan;
        }catch(SQLException exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public static void setPlayerClan(UUID playerUUID, Clan clan) {
        PlayerPropertyManager.setProperty(playerUUID, "clan", clan.name());
        ServerSystemCore.getCustomEventManager().executeEvent(new ClanPlayerSetEvent(clan, playerUUID));
    }
    public static Clan getPlayerClan(UUID playerUUID) {
        return getClan(PlayerPropertyManager.getPropertyValue(playerUUID, "clan"));
    }
    /**
     * Checks only that the property exists, not that the named clan is still listed, so this can
     * be true while getPlayerClan returns null.
     */
    public static boolean isPlayerInClan(UUID playerUUID) {
        return PlayerPropertyManager.propertyExists(playerUUID, "clan");
    }
}
