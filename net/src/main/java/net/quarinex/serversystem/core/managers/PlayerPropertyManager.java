/*
 * Stores free-form string properties per player in the playerproperties table, one row per player
 * UUID and property name, through the SQL handle from ServerSystemCore. Writes and deletes go
 * through the SQL update call and then fire a changed or removed event on the custom event
 * manager, while reads use the query call. Every method catches SQLException by printing the stack
 * trace, so callers see a failure only as false, null or an empty list, and a failed removal
 * passes silently. The skin and vanish managers keep their state here.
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
import net.quarinex.serversystem.core.events.player.property.PlayerPropertyChangedEvent;
import net.quarinex.serversystem.core.events.player.property.PlayerPropertyRemovedEvent;

@Singleton
public class PlayerPropertyManager {

    /**
     * Upserts one value per player and property name, so a repeated set replaces the stored value
     * instead of adding a row; the changed event fires, and true is returned, only after the write
     * returns without an SQLException.
     */
    public static boolean setProperty(UUID playerUUID, String propertyName, String propertyValue) {
        try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("INSERT INTO playerproperties (playerUUID, name, value) VALUES (?, ?, ?) ON DUPLICATE KEY UPDATE value=VALUES(value)")) {
            stmt.setString(1, playerUUID.toString());
            stmt.setString(2, propertyName);
            stmt.setString(3, propertyValue);
            ServerSystemCore.getSql().update(stmt);

            ServerSystemCore.getCustomEventManager().executeEvent(new PlayerPropertyChangedEvent(playerUUID, propertyName, propertyValue));
            return true;
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * True exactly when getPropertyValue returns non-null, so a stored SQL NULL value and a lookup
     * that threw SQLException both count as absent; each call runs a full SELECT.
     */
    public static boolean propertyExists(UUID playerUUID, String propertyName) {
        return getPropertyValue(playerUUID, propertyName) != null;
    }

    /**
     * The removed event fires once the update returns, even when no row matched, because the
     * affected row count is never read.
     */
    public static void removeProperty(UUID playerUUID, String propertyName) {
        try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("DELETE FROM playerproperties WHERE playerUUID=? AND name=?")) {
            stmt.setString(1, playerUUID.toString());
            stmt.setString(2, propertyName);
            ServerSystemCore.getSql().update(stmt);

            ServerSystemCore.getCustomEventManager().executeEvent(new PlayerPropertyRemovedEvent(playerUUID, propertyName));
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns the value of the first matching row, or null when no row matches or the query
     * throws; the nested try closes the ResultSet before the statement.
     */
    public static String getPropertyValue(UUID playerUUID, String propertyName) {
        try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("SELECT value FROM playerproperties WHERE playerUUID=? AND name=?")) {
            stmt.setString(1, playerUUID.toString());
            stmt.setString(2, propertyName);

            try (ResultSet rs = ServerSystemCore.getSql().query(stmt)) {
                return rs.next() ? rs.getString("value") : null;
            }
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Collects the name column of every row for the player in result order into a fresh list; an
     * empty list comes back both for a player with no properties and for a failed query, so the
     * two cases look the same to a caller.
     */
    public static List<String> getPropertyNames(UUID playerUUID) {
        try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("SELECT * FROM playerproperties WHERE playerUUID=?")) {
            List<String> names = new ArrayList<>();
            stmt.setString(1, playerUUID.toString());

            ResultSet rs = ServerSystemCore.getSql().query(stmt);
            while (rs.next()) {
                names.add(rs.getString("name"));
            }
            return names;
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        return new ArrayList<>();
    }
}
