/*
 * Keeps friendships and friend requests in one friends table, where a row with accepted=0 is a
 * request from firstplayer to secondplayer and a row with accepted=1 is a friendship. Every method
 * that changes a row first checks state through areFriends and hasFriendRequestSend, runs one
 * statement, and then fires the matching event through the shared custom event manager. Revoking
 * and declining reuse deleteFriendRequest, so listeners see its deleted event before their own.
 * SQL errors are printed and end in a no-op, false or a partly filled list rather than being
 * thrown.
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
import net.quarinex.serversystem.core.events.friend.FriendDeletedEvent;
import net.quarinex.serversystem.core.events.friend.FriendRequestAcceptedEvent;
import net.quarinex.serversystem.core.events.friend.FriendRequestDeclinedEvent;
import net.quarinex.serversystem.core.events.friend.FriendRequestDeletedEvent;
import net.quarinex.serversystem.core.events.friend.FriendRequestRevokedEvent;
import net.quarinex.serversystem.core.events.friend.FriendRequestSendEvent;

@Singleton
public class FriendManager {
    public static void sendFriendRequest(UUID senderUUID, UUID receiverUUID) {
        // Self-requests are ignored before any query runs.
        if (senderUUID.equals(receiverUUID))
            return;

        // Only the sender-to-receiver direction is checked, so with a pending request from B to A,
        // a request from A to B still inserts a second row.
        if (areFriends(senderUUID, receiverUUID) || hasFriendRequestSend(senderUUID, receiverUUID))
            return;

        try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("INSERT INTO friends (firstplayer, secondplayer, accepted) VALUES (?, ?, ?)")) {
            stmt.setString(1, senderUUID.toString());
            stmt.setString(2, receiverUUID.toString());
            // 0 marks the row as a pending request; acceptFriendRequest later sets it to 1 in
            // place.
            stmt.setInt(3, 0);
            ServerSystemCore.getSql().update(stmt);

            // The event fires only when the update returns without an SQLException.
            ServerSystemCore.getCustomEventManager().executeEvent(new FriendRequestSendEvent(senderUUID, receiverUUID));
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Friendship rows may hold either player in firstplayer, so the delete matches both orders; it
     * also drops a request still pending from before the friendship, which would show up again.
     */
    public static void deleteFriend(UUID firstPlayer, UUID secondPlayer) {
        // With no accepted row nothing is deleted and no event fires, even if requests between the
        // two are pending.
        if (!areFriends(firstPlayer, secondPlayer))
            return;

        try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("DELETE FROM friends WHERE (firstplayer=? AND secondplayer=?) OR (firstplayer=? AND secondplayer=?)")) {
            stmt.setString(1, firstPlayer.toString());
            stmt.setString(2, secondPlayer.toString());
            stmt.setString(3, secondPlayer.toString());
            stmt.setString(4, firstPlayer.toString());
            ServerSystemCore.getSql().update(stmt);

            ServerSystemCore.getCustomEventManager().executeEvent(new FriendDeletedEvent(firstPlayer, secondPlayer));
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Removes only the request sent from senderUUID to receiverUUID, so the argument order
     * matters; the event fires, and true is returned, only after the delete has run.
     */
    public static boolean deleteFriendRequest(UUID senderUUID, UUID receiverUUID) {
        // Returns false without touching the table when the pair are friends or no pending row
        // from sender to receiver exists.
        if (areFriends(senderUUID, receiverUUID) || !hasFriendRequestSend(senderUUID, receiverUUID))
            return false;

        // accepted=0 limits the delete to the pending row, so a friendship row in the same column
        // order is not touched.
        try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("DELETE FROM friends WHERE firstplayer=? AND secondplayer=? AND accepted=0")) {
            stmt.setString(1, senderUUID.toString());
            stmt.setString(2, receiverUUID.toString());
            ServerSystemCore.getSql().update(stmt);

            ServerSystemCore.getCustomEventManager().executeEvent(new FriendRequestDeletedEvent(senderUUID, receiverUUID));
            return true;
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        // Reached only when the delete throws.
        return false;
    }

    public static void revokeFriendRequest(UUID senderUUID, UUID receiverUUID) {
        if (areFriends(senderUUID, receiverUUID) || !hasFriendRequestSend(senderUUID, receiverUUID))
            return;

        // On success listeners get FriendRequestDeletedEvent from deleteFriendRequest first, then
        // FriendRequestRevokedEvent.
        if (deleteFriendRequest(senderUUID, receiverUUID))
            ServerSystemCore.getCustomEventManager().executeEvent(new FriendRequestRevokedEvent(senderUUID, receiverUUID));
    }

    /**
     * The pending row is updated rather than replaced, so the friendship keeps the sender in
     * firstplayer and the receiver in secondplayer.
     */
    public static void acceptFriendRequest(UUID senderUUID, UUID receiverUUID) {
        if (areFriends(senderUUID, receiverUUID) || !hasFriendRequestSend(senderUUID, receiverUUID))
            return;

        try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("UPDATE friends SET accepted=1 WHERE firstplayer=? AND secondplayer=? AND accepted=0")) {
            stmt.setString(1, senderUUID.toString());
            stmt.setString(2, receiverUUID.toString());
            ServerSystemCore.getSql().update(stmt);

            ServerSystemCore.getCustomEventManager().executeEvent(new FriendRequestAcceptedEvent(senderUUID, receiverUUID));
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Takes the original sender first, as the other request methods do, even though the receiver
     * is the one declining.
     */
    public static void declineFriendRequest(UUID senderUUID, UUID receiverUUID) {
        if (areFriends(senderUUID, receiverUUID) || !hasFriendRequestSend(senderUUID, receiverUUID))
            return;

        // As with revoking, FriendRequestDeletedEvent fires before FriendRequestDeclinedEvent.
        if (deleteFriendRequest(senderUUID, receiverUUID))
            ServerSystemCore.getCustomEventManager().executeEvent(new FriendRequestDeclinedEvent(senderUUID, receiverUUID));
    }

    /**
     * Matches accepted rows in both column orders, so the argument order does not change the
     * result.
     */
    public static boolean areFriends(UUID firstPlayerUUID, UUID secondPlayerUUID) {
        try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("SELECT * FROM friends WHERE ((firstplayer=? AND secondplayer=?) OR (firstplayer=? AND secondplayer=?)) AND accepted=1")) {
            stmt.setString(1, firstPlayerUUID.toString());
            stmt.setString(2, secondPlayerUUID.toString());
            stmt.setString(3, secondPlayerUUID.toString());
            stmt.setString(4, firstPlayerUUID.toString());
            ResultSet set = ServerSystemCore.getSql().query(stmt);

            // One matching row is enough for true; the rest of the result set is not read.
            return set.next();
        } catch (SQLException exception) {
            exception.printStackTrace();
        }

        return false;
    }

    /**
     * Direction matters: only a pending row with senderUUID in firstplayer counts, and an existing
     * friendship makes the result false.
     */
    public static boolean hasFriendRequestSend(UUID senderUUID, UUID receiverUUID) {
        if (areFriends(senderUUID, receiverUUID))
            return false;

        try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("SELECT * FROM friends WHERE firstplayer=? AND secondplayer=? AND accepted=0")) {
            stmt.setString(1, senderUUID.toString());
            stmt.setString(2, receiverUUID.toString());
            ResultSet set = ServerSystemCore.getSql().query(stmt);

            return set.next();
        } catch (SQLException exception) {
            exception.printStackTrace();
        }

        return false;
    }

    /**
     * Two queries are needed because a friendship row may hold the player in either column;
     * friends found as secondplayer come first. If both orders are stored as accepted rows, that
     * friend appears twice. On an SQL error the list holds whatever was read before it.
     */
    public static List<UUID> getFriendList(UUID uuid) {
        List<UUID> friends = new ArrayList<>();

        try {
            PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("SELECT secondplayer FROM friends WHERE firstplayer=? AND accepted=1");
            stmt.setString(1, uuid.toString());
            ResultSet set = ServerSystemCore.getSql().query(stmt);

            while (set.next()) {
                friends.add(UUID.fromString(set.getString("secondplayer")));
            }

            stmt = ServerSystemCore.getSql().prepareStatement("SELECT firstplayer FROM friends WHERE secondplayer=? AND accepted=1");
            stmt.setString(1, uuid.toString());
            set = ServerSystemCore.getSql().query(stmt);

            while (set.next())
                friends.add(UUID.fromString(set.getString("firstplayer")));

        } catch (SQLException exception) {
            exception.printStackTrace();
        }

        return friends;
    }
}
