/*
 * Shared setup for the proxy tests. start() resets the database over a server-level JDBC
 * connection and writes a database.yml naming it into a fresh data folder. It then empties the
 * Inbox, and only after that builds the BungeeHost, so the plug-in reads that file when it is
 * enabled. The static host and dataFolder are shared by every test of a subclass.
 */
package net.quarinex.serversystem.bungeecord;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import stubs.BungeeHost;
import stubs.Inbox;
import stubs.SpigotHost;

/**
 * Starts the BungeeCord plug-in once per test class as the example host does, on a fresh MariaDB
 * database of its own (TEST_DATABASE from the environment, else "server_test"), and stops it afterwards.
 */
public abstract class ProxyTest {

    protected static BungeeHost host;
    protected static File dataFolder;

    /**
     * Read once when the class loads; setting TEST_DATABASE lets parallel or local runs use
     * another database.
     */
    private static final String DATABASE = System.getenv().getOrDefault("TEST_DATABASE", "server_test");

    @BeforeAll
    static void start() throws Exception {
        // The URL names no database, because the one the tests use may not exist yet.
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "username", "password");
             Statement statement = connection.createStatement()) {
            // Dropping first means each test class starts on empty tables, whatever an earlier run
            // left.
            statement.executeUpdate("DROP DATABASE IF EXISTS " + DATABASE);
            statement.executeUpdate("CREATE DATABASE " + DATABASE);
        }
        // The data folder is a "ServerSystem" directory inside a new temporary "plugins"
        // directory.
        dataFolder = new File(Files.createTempDirectory("plugins").toFile(), "ServerSystem");
        dataFolder.mkdirs();
        Files.writeString(new File(dataFolder, "database.yml").toPath(), "database: " + DATABASE + "\n");
        Inbox.setPrint(false);
        // Inbox is static, so it is cleared here to make received() return only what this class's
        // players get.
        Inbox.clear();
        host = new BungeeHost(ServerSystem.class, dataFolder);
    }

    @AfterAll
    static void stop() {
        host.close();
    }

    /**
     * Uses SpigotHost.uuid so that tests and the example starts compute the same UUID for a name.
     */
    protected static UUID uuid(String name) {
        return SpigotHost.uuid(name);
    }

    protected static List<String> received(String name) {
        return Inbox.of(name);
    }
}
