/*
 * Static holder that sets up shared plugin services and forwards server and player actions to the
 * cloud bridge. initialize stores the PluginAPI, loads configs, connects to SQL, creates tables,
 * sets up bans, loads LuckPerms groups, then creates the event manager, nick manager and cloud
 * listener. All state is static and shared. Every other method reads pluginAPI or sql, so
 * initialize must run first; disable closes the connection at the end.
 */
package net.quarinex.serversystem.core;

import dev.valmerio.unlegitlibrary.event.EventManager;

import eu.cloudnetservice.driver.event.events.service.CloudServiceUpdateEvent;
import eu.cloudnetservice.modules.bridge.player.executor.ServerSelectorType;

import java.io.IOException;
import java.sql.SQLException;
import java.util.UUID;

import lombok.Getter;

import net.luckperms.api.LuckPerms;
import net.quarinex.serversystem.core.api.PluginAPI;
import net.quarinex.serversystem.core.configs.BanConfig;
import net.quarinex.serversystem.core.configs.DatabaseConfig;
import net.quarinex.serversystem.core.configs.DefaultConfig;
import net.quarinex.serversystem.core.managers.BanManager;
import net.quarinex.serversystem.core.managers.LanguageManager;
import net.quarinex.serversystem.core.managers.NickManager;
import net.quarinex.serversystem.core.sql.ThreadSafeSQL;
import net.quarinex.serversystem.core.utils.CloudListener;

public abstract class ServerSystemCore {

    /**
     * Replaced during initialize. connectToDatabase, createTables and disable all use whichever
     * instance the field holds when they run.
     */
    @Getter
    private static ThreadSafeSQL sql;
    @Getter
    private static PluginAPI pluginAPI;

    /**
     * Stays null if loadLuckPerms returns null. In that case initialize returns early, so
     * customEventManager also stays null.
     */
    @Getter
    private static LuckPerms luckPerms;
    @Getter
    private static EventManager customEventManager;

    /**
     * connectToDatabase reads DatabaseConfig values, so DatabaseConfig.initialize must come first.
     * An SQLException or IOException skips every later step, leaving the later statics unset.
     * Other exception types are not caught here.
     */
    public static void initialize(PluginAPI pluginAPI) {
        ServerSystemCore.pluginAPI = pluginAPI;
        // A connection object is created before the configs load, then replaced again below once
        // they have loaded.
        sql = new ThreadSafeSQL();

        // Creates the plugin folder with any missing parents and does nothing if it already
        // exists. The boolean result is not checked.
        pluginAPI.getFolder().mkdirs();

        try {

            DatabaseConfig.initialize();
            LanguageManager.initialize();
            DefaultConfig.initialize();

            sql = new ThreadSafeSQL();

            connectToDatabase();
            createTables();

            BanConfig.initialize();
            BanManager.initialize();

            luckPerms = pluginAPI.loadLuckPerms();

            // Without LuckPerms the plugin is disabled. Group loading, the event manager,
            // NickManager and the cloud listener are then never set up.
            if (luckPerms == null) {
                pluginAPI.disablePlugin();
                return;
            }

            // join blocks until every group has loaded, so each step below runs only after the
            // load finishes.
            luckPerms.getGroupManager().loadAllGroups().join();

            customEventManager = new EventManager();

            NickManager.initialize();

            pluginAPI.getCloudEventManager().registerListener(new CloudListener());


        } catch (SQLException | IOException exception) {
            // The trace is only printed, not rethrown. The plugin is disabled, and fields assigned
            // before the failure keep their values.
            exception.printStackTrace();
            pluginAPI.disablePlugin();
        }
    }



    /**
     * Binding must come before connect. Any SQLException goes back to initialize, which disables
     * the plugin.
     */
    private static void connectToDatabase() throws SQLException {
        // Binde Connection gemäß DatabaseConfig
        sql.bind(DatabaseConfig.getHost(), DatabaseConfig.getPort(), DatabaseConfig.getDatabase());

        // Verbindung aufbauen
        sql.connect(DatabaseConfig.getUsername(), DatabaseConfig.getPassword());
    }

    /**
     * IF NOT EXISTS makes this safe to run on every start. Existing tables keep their old columns
     * and are not altered. The UNIQUE pairs allow only one value per clan and name, and per
     * playerUUID and name. A failing statement throws, and the statements after it do not run.
     */
    private static void createTables() throws SQLException {

        sql.update("CREATE TABLE IF NOT EXISTS bans (player VARCHAR(255), staff VARCHAR(255), type VARCHAR(255), reason VARCHAR(255), created VARCHAR(255), expire BIGINT)");
        sql.update("CREATE TABLE IF NOT EXISTS banhistory (player VARCHAR(255), staff VARCHAR(255), type VARCHAR(255), reason VARCHAR(255), created VARCHAR(255), expire BIGINT)");
        sql.update("CREATE TABLE IF NOT EXISTS warnhistory (player VARCHAR(255), staff VARCHAR(255), reason VARCHAR(255), created VARCHAR(255))");
        sql.update("CREATE TABLE IF NOT EXISTS kickhistory (player VARCHAR(255), staff VARCHAR(255), reason VARCHAR(255), created VARCHAR(255))");
        sql.update("CREATE TABLE IF NOT EXISTS playerreports (id BIGINT, reporter VARCHAR(255), reported VARCHAR(255), reason VARCHAR(255), created VARCHAR(255), open INT)");
        sql.update("CREATE TABLE IF NOT EXISTS clanreports (id BIGINT, reporter VARCHAR(255), clan VARCHAR(255), reason VARCHAR(255), created VARCHAR(255), open INT)");
        sql.update("CREATE TABLE IF NOT EXISTS clanproperties (clan VARCHAR(255), name VARCHAR(255), value VARCHAR(255), UNIQUE (clan, name))");
        sql.update("CREATE TABLE IF NOT EXISTS clans (name VARCHAR(255))");
        sql.update("CREATE TABLE IF NOT EXISTS claninvites (clan VARCHAR(255), playerUUID VARCHAR(255))");
        sql.update("CREATE TABLE IF NOT EXISTS playerproperties (playerUUID VARCHAR(255), name VARCHAR(255), value VARCHAR(255), UNIQUE (playerUUID, name))");
        sql.update("CREATE TABLE IF NOT EXISTS friends (firstplayer VARCHAR(255), secondplayer VARCHAR(255), accepted INT)");
        sql.update("CREATE TABLE IF NOT EXISTS parties (leader VARCHAR(255))");
        sql.update("CREATE TABLE IF NOT EXISTS partyreports (id BIGINT, reporter VARCHAR(255), leader VARCHAR(255), reason VARCHAR(255), created VARCHAR(255), open INT)");
        sql.update("CREATE TABLE IF NOT EXISTS partyinvites (leader VARCHAR(255), playerUUID VARCHAR(255))");
    }

    public static void changeToIngame(boolean addAdditionalService) {
        pluginAPI.getBridgeServiceHelper().changeToIngame(addAdditionalService);
    }

    /**
     * Applies the MOTD to the local server and the bridge helper. It then fires a
     * CloudServiceUpdateEvent carrying the holder's current service info.
     */
    public static void setMOTD(String motd) {
        pluginAPI.setMOTD(motd);
        pluginAPI.getBridgeServiceHelper().motd().set(motd);
        pluginAPI.getCloudEventManager().callEvent(new CloudServiceUpdateEvent(pluginAPI.getCloudServiceInfoHolder().serviceInfo()));
    }

    /**
     * Same three steps as setMOTD, applied to the player limit.
     */
    public static void setMaxPlayers(int maxPlayers) {
        pluginAPI.setMaxPlayers(maxPlayers);
        pluginAPI.getBridgeServiceHelper().maxPlayers().set(maxPlayers);
        pluginAPI.getCloudEventManager().callEvent(new CloudServiceUpdateEvent(pluginAPI.getCloudServiceInfoHolder().serviceInfo()));
    }

    /**
     * Each routing method gets the executor for the player's UUID and delegates to it. This one
     * sends the player to the fallback; the next ones target a group, a task or a named service.
     */
    public static void sendPlayerToFallback(UUID uuid) {
        pluginAPI.getCloudPlayerManager().playerExecutor(uuid).connectToFallback();
    }

    public static void sendPlayerToGroup(UUID uuid, String group, ServerSelectorType serverSelectorType) {
        pluginAPI.getCloudPlayerManager().playerExecutor(uuid).connectToGroup(group, serverSelectorType);
    }

    public static void sendToTask(UUID uuid, String task, ServerSelectorType serverSelectorType) {
        pluginAPI.getCloudPlayerManager().playerExecutor(uuid).connectToTask(task, serverSelectorType);
    }

    public static void sendPlayerTo(UUID uuid, String serviceName) {
        pluginAPI.getCloudPlayerManager().playerExecutor(uuid).connect(serviceName);
    }

    /**
     * A failed disconnect is printed, not rethrown. initialize must have run first, otherwise sql
     * is null.
     */
    public static void disable() {
        try {
            sql.disconnect();
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }
}
