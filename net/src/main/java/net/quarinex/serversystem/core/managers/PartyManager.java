/*
 * Keeps parties as rows of a parties table identified by the leader's UUID and records membership
 * as a party player property holding that leader UUID. Party objects are built from the leader
 * UUID alone, so getParty, getParties and getPartyOfPlayer all resolve through the leader.
 * createParty writes both the row and the leader's own property before firing PartyCreatedEvent.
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
import net.quarinex.serversystem.core.events.party.status.PartyCreatedEvent;
import net.quarinex.serversystem.core.utils.objects.Party;

@Singleton
public class PartyManager {
    /**
     * A player already in a party gets the existing party back; this looks the party up by
     * leaderUUID as leader, so a member who is not the leader gets null.
     */
    public static Party createParty(UUID leaderUUID) {
        if (isInParty(leaderUUID))
            return getParty(leaderUUID);

        try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("INSERT INTO parties (leader) VALUES (?)")) {
            stmt.setString(1, leaderUUID.toString());
            ServerSystemCore.getSql().update(stmt);

            // The leader's property points at their own UUID, so getPartyOfPlayer finds the party
            // for the leader the same way as for members.
            PlayerPropertyManager.setProperty(leaderUUID, "party", leaderUUID.toString());

            Party party = new Party(leaderUUID);
            ServerSystemCore.getCustomEventManager().executeEvent(new PartyCreatedEvent(party));

            return party;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Party getParty(UUID leaderUUID) {
        try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("SELECT * FROM parties WHERE leader=?")) {
            stmt.setString(1, leaderUUID.toString());
            ResultSet rs = ServerSystemCore.getSql().query(stmt);

            // A fresh Party is built for each call; null means no row for that leader or an SQL
            // error.
            if (rs.next()) {
                return new Party(leaderUUID);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Party getPartyOfPlayer(UUID playerUUID) {
        String value = PlayerPropertyManager.getPropertyValue(playerUUID, "party");
        // No property means no party; a stored leader UUID whose row is gone also ends in null
        // from getParty.
        if (value == null)
            return null;

        return getParty(UUID.fromString(value));
    }

    public static boolean isInParty(UUID playerUUID) {
        return PlayerPropertyManager.propertyExists(playerUUID, "party");
    }

    public static List<Party> getInvitesForPlayer(UUID playerUUID) {
        List<Party> invitedParties = new ArrayList<>();
        // Loads every party and keeps those whose invited list contains the player, in table
        // order.
        for (Party party : getParties()) {
            if (party.getInvitedPlayers().contains(playerUUID))
                invitedParties.add(party);
        }
        return invitedParties;
    }

    public static List<Party> getParties() {
        List<Party> parties = new ArrayList<>();

        try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("SELECT leader FROM parties")) {
            ResultSet rs = ServerSystemCore.getSql().query(stmt);
            while (rs.next()) {
                parties.add(new Party(UUID.fromString(rs.getString("leader"))));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return parties;
    }
}
