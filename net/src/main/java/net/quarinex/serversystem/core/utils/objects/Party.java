/*
 * Manages one party identified by its leader's UUID. Membership is stored as a "party" player
 * property holding the leader UUID, while invites, the party row and party reports live in SQL
 * tables keyed by leader. Members are found by scanning every registered cloud player, and invites
 * are read straight from the partyinvites table. Changes fire a matching custom event after their
 * writes; a SQLException is printed and swallowed, so callers see no error and that event is
 * skipped. A leadership change re-keys all of this data, but this object keeps the old UUID, so
 * callers must build a new Party for the new leader.
 */
package net.quarinex.serversystem.core.utils.objects;

import eu.cloudnetservice.modules.bridge.player.CloudOfflinePlayer;

import jakarta.inject.Singleton;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import lombok.Getter;

import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.events.party.invite.PartyInviteAcceptedEvent;
import net.quarinex.serversystem.core.events.party.invite.PartyInviteDeclinedEvent;
import net.quarinex.serversystem.core.events.party.invite.PartyInviteRevokedEvent;
import net.quarinex.serversystem.core.events.party.invite.PartyInviteSendEvent;
import net.quarinex.serversystem.core.events.party.player.PartyLeaderChangedEvent;
import net.quarinex.serversystem.core.events.party.player.PartyPlayerAddedEvent;
import net.quarinex.serversystem.core.events.party.player.PartyPlayerRemovedEvent;
import net.quarinex.serversystem.core.events.party.status.PartyDismissedEvent;
import net.quarinex.serversystem.core.managers.PlayerPropertyManager;

@Singleton
public class Party {

    @Getter
    private final UUID leaderUUID;
    public Party(UUID leaderUUID){
        this.leaderUUID = leaderUUID;
    }

    /**
     * Builds the list by reading the "party" property of every registered player and keeping those
     * whose value matches the leader UUID, ignoring case. The leader is counted only if their own
     * property is set, and the cost grows with the number of registered players.
     */
    public List<UUID> getMembers(){
        List<UUID> members = new ArrayList<>();

        for (CloudOfflinePlayer player : ServerSystemCore.getPluginAPI().getCloudPlayerManager().registeredPlayers()){
            UUID uuid = player.uniqueId();
            String partyValue = PlayerPropertyManager.getPropertyValue(uuid, "party");

            if (partyValue != null && partyValue.equalsIgnoreCase(leaderUUID.toString())){
                members.add(uuid);
            }
        }

        return members;
    }

    /**
     * Returns the players with a pending invite from this leader; on a SQLException the trace is
     * printed and whatever rows were read so far, possibly none, are returned.
     */
    public List<UUID> getInvitedPlayers(){
        List<UUID> invites = new ArrayList<>();

        try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("SELECT playerUUID FROM partyinvites WHERE leader=?")) {
            stmt.setString(1, leaderUUID.toString());

            ResultSet rs = ServerSystemCore.getSql().query(stmt);
            while (rs.next()) invites.add(UUID.fromString(rs.getString("playerUUID")));
        } catch (SQLException e){
            e.printStackTrace();
        }

        return invites;
    }

    public void invitePlayer(UUID playerUUID){
        // Skips an existing invite, so repeated calls add no second row and fire no second sent
        // event.
        if (getInvitedPlayers().contains(playerUUID)) return;

        try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("INSERT INTO partyinvites (leader, playerUUID) VALUES (?, ?)")){
            stmt.setString(1, this.leaderUUID.toString());
            stmt.setString(2, playerUUID.toString());

            ServerSystemCore.getSql().update(stmt);
            ServerSystemCore.getCustomEventManager().executeEvent(new PartyInviteSendEvent(this, playerUUID));
        } catch (SQLException e){e.printStackTrace();}
    }

    public void revokeInvite(UUID playerUUID){
        try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("DELETE FROM partyinvites WHERE leader=? AND playerUUID=?")){
            stmt.setString(1, this.leaderUUID.toString());
            stmt.setString(2, playerUUID.toString());

            // Fires only when an invite was deleted.
            if (ServerSystemCore.getSql().update(stmt) > 0)
                ServerSystemCore.getCustomEventManager().executeEvent(new PartyInviteRevokedEvent(this, playerUUID));
        } catch (SQLException e){e.printStackTrace();}
    }

    /**
     * Needs no pending invite; any invite is deleted first, which fires the revoked event if a row
     * existed, and then the property is pointed at this leader.
     */
    public void addMember(UUID playerUUID){
        revokeInvite(playerUUID);
        PlayerPropertyManager.setProperty(playerUUID, "party", leaderUUID.toString());
        ServerSystemCore.getCustomEventManager().executeEvent(new PartyPlayerAddedEvent(this, playerUUID));
    }

    public void removeMember(UUID playerUUID){
        // Players who are not in this party are ignored and no event fires.
        if (!getMembers().contains(playerUUID)) return;

        // The property is cleared before the leader check, so the getMembers call below already
        // excludes the leaving leader.
        PlayerPropertyManager.removeProperty(playerUUID, "party");
        if (playerUUID.equals(leaderUUID)) {
            List<UUID> members = getMembers();

            // With no one left the party is dismissed; otherwise a successor is picked at random,
            // e.g. remaining members [A, B] give nextInt(2), so index 0 or 1.
            if (members.isEmpty()) dismiss();
            else {
                UUID newLeader = members.get(new Random().nextInt(members.size()));
                promoteNewLeader(newLeader);
            }
        }

        // Fires after any dismissal or promotion and carries this object, which still holds the
        // old leader UUID.
        ServerSystemCore.getCustomEventManager().executeEvent(new PartyPlayerRemovedEvent(this, playerUUID));
    }

    public void acceptPartyInvite(UUID playerUUID){
        // Only a pending invite can be accepted; events then fire in the order revoked, added,
        // accepted.
        if (!getInvitedPlayers().contains(playerUUID)) return;

        // addMember already revokes the invite, so the call below deletes nothing further and fires
        // no second revoked event.
        addMember(playerUUID);
        revokeInvite(playerUUID);

        ServerSystemCore.getCustomEventManager().executeEvent(new PartyInviteAcceptedEvent(this, playerUUID));
    }

    public void declinePartyInvite(UUID playerUUID){
        // The declined event fires whether or not an invite row was deleted.
        revokeInvite(playerUUID);
        ServerSystemCore.getCustomEventManager().executeEvent(new PartyInviteDeclinedEvent(this, playerUUID));
    }

    public void dismiss(){
        // Member properties are cleared first, so members leave even if a later delete fails; the
        // three deletes share one try, so a failure skips the rest and the dismissed event.
        for (UUID member : getMembers()) PlayerPropertyManager.removeProperty(member, "party");

        try {
            try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("DELETE FROM partyreports WHERE leader=?")) {
                stmt.setString(1, this.leaderUUID.toString());
                ServerSystemCore.getSql().update(stmt);
            }

            try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("DELETE FROM partyinvites WHERE leader=?")) {
                stmt.setString(1, this.leaderUUID.toString());
                ServerSystemCore.getSql().update(stmt);
            }

            try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("DELETE FROM parties WHERE leader=?")) {
                stmt.setString(1, this.leaderUUID.toString());
                ServerSystemCore.getSql().update(stmt);
            }

            ServerSystemCore.getCustomEventManager().executeEvent(new PartyDismissedEvent(this));
        } catch (SQLException e){e.printStackTrace();}
    }

    public void promoteNewLeader(UUID newLeader) {
        try {
            UUID oldLeader = leaderUUID;

            // The parties row is re-keyed first, then member properties, invites and reports. A
            // SQLException stops the remaining steps and the event. The new leader is not checked
            // to be a member.
            try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("UPDATE parties SET leader=? WHERE leader=?")) {
                stmt.setString(1, newLeader.toString());
                stmt.setString(2, oldLeader.toString());
                ServerSystemCore.getSql().update(stmt);
            }

            // Because leaderUUID is final and unchanged, this list is the same one getMembers()
            // would return here.
            for (UUID member : new Party(oldLeader).getMembers()) PlayerPropertyManager.setProperty(member, "party", newLeader.toString());

            try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("UPDATE partyinvites SET leader=? WHERE leader=?")) {
                stmt.setString(1, newLeader.toString());
                stmt.setString(2, oldLeader.toString());
                ServerSystemCore.getSql().update(stmt);
            }

            try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("UPDATE partyreports SET leader=? WHERE leader=?")) {
                stmt.setString(1, newLeader.toString());
                stmt.setString(2, oldLeader.toString());
                ServerSystemCore.getSql().update(stmt);
            }

            // The event gets a fresh Party for the new leader, plus this object as the former
            // party.
            ServerSystemCore.getCustomEventManager().executeEvent(new PartyLeaderChangedEvent(new Party(newLeader), this));
        } catch (SQLException e) {e.printStackTrace();}
    }
}
