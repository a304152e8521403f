package net.quarinex.serversystem.core.utils.objects;

import eu.cloudnetservice.modules.bridge.player.CloudOfflinePlayer;

import jakarta.inject.Singleton;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.events.clan.ClanCoinsChangedEvent;
import net.quarinex.serversystem.core.events.clan.invite.ClanInviteAcceptedEvent;
import net.quarinex.serversystem.core.events.clan.invite.ClanInviteRejectedEvent;
import net.quarinex.serversystem.core.events.clan.invite.ClanInviteRevokedEvent;
import net.quarinex.serversystem.core.events.clan.invite.ClanInviteSendEvent;
import net.quarinex.serversystem.core.events.clan.player.ClanPlayerRemovedEvent;
import net.quarinex.serversystem.core.events.clan.property.ClanPropertyChangedEvent;
import net.quarinex.serversystem.core.events.clan.property.ClanPropertyRemovedEvent;
import net.quarinex.serversystem.core.events.clan.status.ClanDeletedEvent;
import net.quarinex.serversystem.core.events.clan.status.ClanUpdatedEvent;
import net.quarinex.serversystem.core.managers.ClanManager;
import net.quarinex.serversystem.core.managers.PlayerPropertyManager;

/**
 * Clan Class
 * This class represents a clan in the server system core utils objects package.
 * It contains methods to invite players, revoke invites, retrieve invited players, remove players,
 * delete the clan, and get members of the clan.
 *
 * It also provides methods to get and set properties, coins, and leader of the clan.
 * It handles clan property events and manages the clan's data in the SQL database.
 *
 * This class is a record class that holds the clan's name as a field.
 *
 * Methods:
 *
 * - `void invitePlayer(UUID playerUUID)`: Invites a player to join the clan.
 * It adds the player to the list of invited players in the SQL database and executes the `ClanInviteSendEvent`.
 *
 * - `void revokeInvite(UUID playerUUID)`: Revokes an invitation for a player to join the clan.
 * It removes the player from the list of invited players in the SQL database and executes the `ClanInviteRevokedEvent`.
 *
 * - `List<UUID> getInvitedPlayers()`: Retrieves a list of invited players for the clan.
 * It retrieves the list from the SQL database and returns it.
 *
 * - `void removePlayer(UUID playerUUID)`: Removes a player from the clan.
 * If the player is the leader or does not have a `clan` property,
 * as well as if the player's `clan` property does not match the clan's name,
 * the method does nothing.
 * It removes the `clan` property from the player and executes the `ClanPlayerRemovedEvent`.
 *
 * - `void deleteClan()`: Deletes the clan.
 * It removes each member's `clan` property, then all properties, invites, reports and the clan entry
 * itself from the SQL database and executes the `ClanDeletedEvent`.
 *
 * - `List<UUID> getMembers()`: Retrieves a list of members of the clan.
 * It iterates over registered players and checks if they are in the clan.
 *
 * - `String getTag()`: Retrieves the tag of the clan.
 * It calls the `getPropertyValue` method with the property name `tag`.
 *
 * - `void setTag(String newTag)`: Sets the tag of the clan.
 * If the clan with the new tag already exists, the method does nothing.
 * It updates the `tag` property and executes the `ClanUpdatedEvent`.
 *
 * - `UUID getLeaderUUID()`: Retrieves the leader UUID of the clan.
 * It calls the `getPropertyValue` method with the property name `leader` and converts the value to UUID.
 *
 * - `void setLeader(UUID newLeader)`: Sets the leader of the clan.
 * It updates the `leader` property and executes the `ClanUpdatedEvent`.
 *
 * - `long getCoins()`: Retrieves the number of coins for the clan.
 * If the `coins` property does not exist, it sets it to 0 and returns 0.
 * It converts the property value to a long and returns it.
 *
 * - `void setCoins(long coins)`: Sets the number of coins for the clan.
 * It updates the `coins` property and, once it is stored, executes the `ClanCoinsChangedEvent`.
 *
 * - `void addCoins(long amount)`: Adds coins to the clan's balance.
 * It calls the `setCoins` method with the updated balance.
 *
 * - `void removeCoins(long amount)`: Removes coins from the clan's balance.
 * If the amount is less than 0, it sets it to 0.
 * If the clan does not have enough coins, it sets the amount to the clan's balance.
 * It calls the `setCoins` method with the updated balance.
 *
 * - `boolean hasEnoughCoins(long amount)`: Checks if the clan has enough coins to cover a given amount.
 * It compares the clan's balance with the given amount and returns the result.
 *
 * - `boolean setProperty(String propertyName, String propertyValue)`: Sets a property for the clan.
 * It inserts or updates the property in the SQL database, executes the `ClanPropertyChangedEvent`
 * and returns true, or returns false when the write fails.
 *
 * - `boolean propertyExists(String propertyName)`: Checks if a property exists for the clan.
 * It calls the `getPropertyValue` method and checks if the value is not null.
 *
 * - `void removeProperty(String propertyName)`: Removes a property from the clan.
 * It deletes the property from the SQL database and executes the `ClanPropertyRemovedEvent`.
 *
 * - `List<String> getPropertyNames()`: Retrieves a list of property names for the clan.
 * It retrieves the property names from the SQL database and returns them.
 *
 * - `String getPropertyValue(String propertyName)`: Retrieves the value of a property for the clan.
 * It retrieves the property value from the SQL database and returns it.
 *
 * - `void rejectClanInvite(UUID playerUUID)`: Rejects an invitation for a player to join the clan.
 * If the player is not in the list of invited players, the method does nothing.
 * It revokes the invitation and executes the `ClanInviteRejectedEvent`.
 *
 * - `void acceptClanInvite(UUID playerUUID)`: Accepts an invitation for a player to join the clan.
 * If the player is not in the list of invited players, the method does nothing.
 * It sets the player's clan, revokes the invitation, and executes the `ClanInviteAcceptedEvent`.
 */
@Singleton
public record Clan(String name) {

    /**
     * Writes the invite row before firing the event, so listeners already see the player in
     * getInvitedPlayers.
     */
    public void invitePlayer(UUID playerUUID) {
        try {
            PreparedStatement ps = ServerSystemCore.getSql().prepareStatement("INSERT INTO claninvites(clan, playerUUID) VALUES(?, ?)");
            ps.setString(1, name);
            ps.setString(2, playerUUID.toString());
            ServerSystemCore.getSql().update(ps);

            ServerSystemCore.getCustomEventManager().executeEvent(new ClanInviteSendEvent(this, playerUUID));
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }

    public void revokeInvite(UUID playerUUID) {
        try {
            PreparedStatement ps = ServerSystemCore.getSql().prepareStatement("DELETE FROM claninvites WHERE clan=? AND playerUUID=?");
            ps.setString(1, name);
            ps.setString(2, playerUUID.toString());
            ServerSystemCore.getSql().update(ps);

            ServerSystemCore.getCustomEventManager().executeEvent(new ClanInviteRevokedEvent(this, playerUUID));
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }

    public List<UUID> getInvitedPlayers() {
        List<UUID> players = new ArrayList<>();

        try {
            PreparedStatement ps = ServerSystemCore.getSql().prepareStatement("SELECT * FROM claninvites WHERE clan=?");
            ps.setString(1, name);
            ResultSet resultSet = ServerSystemCore.getSql().query(ps);
            while (resultSet.next()) {
                UUID playerUUID = UUID.fromString(resultSet.getString("playerUUID"));
                players.add(playerUUID);
            }
        } catch (SQLException exception) {
            exception.printStackTrace();
        }

        return players;
    }

    public void removePlayer(UUID playerUUID) {
        // The leader can never be removed this way; a leader change has to happen before removal.
        if(getLeaderUUID().toString().equalsIgnoreCase(playerUUID.toString())) {
            return;
        }

        if(!PlayerPropertyManager.propertyExists(playerUUID, "clan")) {
            return;
        }

        // Prevents removing a player who belongs to another clan; clan names are compared without
        // regard to case.
        if(!PlayerPropertyManager.getPropertyValue(playerUUID, "clan").equalsIgnoreCase(name)) {
            return;
        }

        PlayerPropertyManager.removeProperty(playerUUID, "clan");

        ServerSystemCore.getCustomEventManager().executeEvent(new ClanPlayerRemovedEvent(this, playerUUID));
    }

    /**
     * The members leave first, then properties, invites and reports are deleted before the clan row,
     * and each property removal fires its own ClanPropertyRemovedEvent. An exception part-way leaves
     * the earlier deletions done and skips ClanDeletedEvent.
     */
    public void deleteClan() {
        try {
            for(UUID member : getMembers()) {
                PlayerPropertyManager.removeProperty(member, "clan");
            }

            for(String propertyName : getPropertyNames()) {
                removeProperty(propertyName);
            }

            PreparedStatement ps = ServerSystemCore.getSql().prepareStatement("DELETE FROM claninvites WHERE clan=?");
            ps.setString(1, name);
            ServerSystemCore.getSql().update(ps);

            ps = ServerSystemCore.getSql().prepareStatement("DELETE FROM clanreports WHERE clan=?");
            ps.setString(1, name);
            ServerSystemCore.getSql().update(ps);

            ps = ServerSystemCore.getSql().prepareStatement("DELETE FROM clans WHERE name=?");
            ps.setString(1, name);
            ServerSystemCore.getSql().update(ps);

            ServerSystemCore.getCustomEventManager().executeEvent(new ClanDeletedEvent(this));
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }

    public List<UUID> getMembers() {
        List<UUID> players = new ArrayList<>();

        // Checks every registered player with several lookups each, so the cost grows with the
        // whole player base, not the clan size.
        for(CloudOfflinePlayer offlinePlayer : ServerSystemCore.getPluginAPI().getCloudPlayerManager().registeredPlayers()) {
            UUID uuid = offlinePlayer.uniqueId();
            if(!ClanManager.isPlayerInClan(uuid)) {
                continue;
            }

            Clan clan = ClanManager.getPlayerClan(uuid);
            if(!clan.name().equalsIgnoreCase(name)) {
                continue;
            }

            players.add(uuid);
        }

        return players;
    }

    public String getTag() {
        return getPropertyValue("tag");
    }

    public void setTag(String newTag) {
        // Refuses a tag that matches an existing clan name and returns without saving or firing an
        // event, so callers cannot tell a rejection from success.
        if(ClanManager.clanExist(newTag)) {
            return;
        }

        setProperty("tag", newTag);

        ServerSystemCore.getCustomEventManager().executeEvent(new ClanUpdatedEvent(this));
    }

    public UUID getLeaderUUID() {
        // Throws if the leader property is missing, because getPropertyValue then returns null;
        // removePlayer depends on this.
        return UUID.fromString(getPropertyValue("leader"));
    }

    public void setLeader(UUID newLeader) {
        setProperty("leader", newLeader.toString());

        ServerSystemCore.getCustomEventManager().executeEvent(new ClanUpdatedEvent(this));
    }

    /**
     * Reading a missing balance stores 0 and so fires ClanCoinsChangedEvent and
     * ClanPropertyChangedEvent as a side effect.
     */
    public long getCoins() {
        if(!propertyExists("coins")) {
            setCoins(0);
            return 0;
        }

        return Long.parseLong(getPropertyValue("coins"));
    }

    public void setCoins(long coins) {
        if(setProperty("coins", String.valueOf(coins)))
            ServerSystemCore.getCustomEventManager().executeEvent(new ClanCoinsChangedEvent(this));
    }

    public void addCoins(long amount) {
        // No overflow check: adding to a balance near Long.MAX_VALUE wraps to a negative value.
        setCoins(getCoins() + amount);
    }

    /**
     * Clamps so the balance never goes below zero; for example, with 30 coins removeCoins(50)
     * takes 30 and leaves 0, and a negative amount removes nothing.
     */
    public void removeCoins(long amount) {
        if(amount < 0) {
            amount = 0;
        }

        if(!hasEnoughCoins(amount)) {
            amount = getCoins();
        }

        setCoins(getCoins() - amount);
    }

    public boolean hasEnoughCoins(long amount) {
        return getCoins() >= amount;
    }

    public boolean setProperty(String propertyName, String propertyValue) {
        try {
            // Assumes a unique key on (clan, name), so repeat calls overwrite the value instead of
            // inserting duplicates.
            PreparedStatement ps = ServerSystemCore.getSql().prepareStatement("INSERT INTO clanproperties (clan, name, value) VALUES (?, ?, ?) ON DUPLICATE KEY UPDATE value=VALUES(value)");
            ps.setString(1, name);
            ps.setString(2, propertyName);
            ps.setString(3, propertyValue);
            ServerSystemCore.getSql().update(ps);

            ServerSystemCore.getCustomEventManager().executeEvent(new ClanPropertyChangedEvent(this, propertyName, propertyValue));
            return true;
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        return false;
    }

    public boolean propertyExists(String propertyName) {
        // A stored SQL NULL value also reads as "does not exist"; a query failure throws.
        return getPropertyValue(propertyName) != null;
    }

    public void removeProperty(String propertyName) {
        try {
            PreparedStatement ps = ServerSystemCore.getSql().prepareStatement("DELETE FROM clanproperties WHERE clan=? AND name=?");
            ps.setString(1, name);
            ps.setString(2, propertyName);
            ServerSystemCore.getSql().update(ps);

            ServerSystemCore.getCustomEventManager().executeEvent(new ClanPropertyRemovedEvent(this, propertyName));
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }

    public List<String> getPropertyNames() {
        try {
            List<String> properties = new ArrayList<>();

            PreparedStatement ps = ServerSystemCore.getSql().prepareStatement("SELECT * FROM clanproperties WHERE clan=?");
            ps.setString(1, name);
            ResultSet resultSet = ServerSystemCore.getSql().query(ps);
            while (resultSet.next()) {
                String propertyName = resultSet.getString("name");
                properties.add(propertyName);
            }

            return properties;
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        // On an SQL error the result is an empty list, so deleteClan then removes no properties.
        return new ArrayList<>();
    }

    public String getPropertyValue(String propertyName) {
        try (PreparedStatement ps = ServerSystemCore.getSql().prepareStatement("SELECT value FROM clanproperties WHERE clan=? AND name=?")) {
            ps.setString(1, name);
            ps.setString(2, propertyName);
            try(ResultSet resultSet = ServerSystemCore.getSql().query(ps)) {
                // Only the first matching row is read, so with duplicates the result depends on
                // row order.
                return resultSet.next() ? resultSet.getString("value") : null;
            }
        } catch (SQLException exception) {
            exception.printStackTrace();
            // Not read as a missing property, which getCoins would overwrite with 0.
            throw new IllegalStateException(exception);
        }
    }

    public void rejectClanInvite(UUID playerUUID) {
        if(!getInvitedPlayers().contains(playerUUID)) {
            return;
        }

        revokeInvite(playerUUID);

        ServerSystemCore.getCustomEventManager().executeEvent(new ClanInviteRejectedEvent(this, playerUUID));
    }

    /**
     * The clan is set before the invite is revoked, and the accepted event fires after both.
     */
    public void acceptClanInvite(UUID playerUUID) {
        if(!getInvitedPlayers().contains(playerUUID)) {
            return;
        }

        ClanManager.setPlayerClan(playerUUID, this);

        revokeInvite(playerUUID);

        ServerSystemCore.getCustomEventManager().executeEvent(new ClanInviteAcceptedEvent(this, playerUUID));
    }
}
