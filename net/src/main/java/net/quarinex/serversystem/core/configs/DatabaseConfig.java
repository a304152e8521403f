/*
 * Makes sure database.yml holds host, port, database name, username and password, writing a
 * default only for each key that is missing. Values already set are left as they are. The static
 * getters read the loaded configuration, so initialize must run first.
 */
package net.quarinex.serversystem.core.configs;

import jakarta.inject.Singleton;

import java.io.File;
import java.io.IOException;

import net.quarinex.serversystem.core.ServerSystemCore;

import org.bspfsystems.yamlconfiguration.file.YamlConfiguration;

@Singleton
public class DatabaseConfig {

    private static File file;
    private static YamlConfiguration configuration;

    public static void initialize() throws IOException {
        file = new File(ServerSystemCore.getPluginAPI().getFolder(), "database.yml");
        file.createNewFile();
        configuration = YamlConfiguration.loadConfiguration(file);
        // Each guard fills in only a missing key; the save below runs on every initialize, even
        // when nothing was added.
        if (!configuration.isSet("host")) {
            configuration.set("host", "127.0.0.1");
        }
        if (!configuration.isSet("port")) {
            configuration.set("port", 3306);
        }
        if (!configuration.isSet("database")) {
            configuration.set("database", "server");
        }
        if (!configuration.isSet("username")) {
            configuration.set("username", "username");
        }
        if (!configuration.isSet("password")) {
            configuration.set("password", "password");
        }
        configuration.save(file);
    }

    public static String getHost() {
        return configuration.getString("host");
    }

    public static int getPort() {
        // Read as an int; the port written on first run is 3306.
        return configuration.getInt("port");
    }

    public static String getDatabase() {
        return configuration.getString("database");
    }

    public static String getUsername() {
        return configuration.getString("username");
    }

    public static String getPassword() {
        return configuration.getString("password");
    }
}
