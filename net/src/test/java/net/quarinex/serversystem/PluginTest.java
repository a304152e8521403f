package net.quarinex.serversystem;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.UUID;

import net.quarinex.serversystem.spigot.ServerSystem;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import stubs.Inbox;
import stubs.SpigotHost;

/**
 * Starts the Spigot plug-in once per test class as the example host does, on a fresh MariaDB database
 * of its own (TEST_DATABASE from the environment, else "server_test"), and stops it afterwards.
 */
public abstract class PluginTest {

    /**
     * Static and shared by all tests of a class, so players, permissions and balances carry over
     * between test methods. That is why every test uses its own player names.
     */
    protected static SpigotHost host;
    protected static File dataFolder;

    private static final String DATABASE = System.getenv().getOrDefault("TEST_DATABASE", "server_test");

    @BeforeAll
    static void start() throws Exception {
        // Connects without selecting a database so the test database can be dropped and created
        // empty. Counts such as the table count in StartTest depend on that.
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "username", "password");
             Statement statement = connection.createStatement()) {
            statement.executeUpdate("DROP DATABASE IF EXISTS " + DATABASE);
            statement.executeUpdate("CREATE DATABASE " + DATABASE);
        }
        dataFolder = Files.createTempDirectory("serversystem").toFile();
        // Written before the host starts, so the plug-in reads this database name on its first
        // start.
        Files.writeString(new File(dataFolder, "database.yml").toPath(), "database: " + DATABASE + "\n");
        // Inbox is used through static calls, so it is emptied here to drop lines left over from
        // the previous test class.
        Inbox.setPrint(false);
        Inbox.clear();
        host = new SpigotHost(ServerSystem.class, dataFolder);
    }

    @AfterAll
    static void stop() {
        host.close();
    }

    protected static UUID uuid(String name) {
        return SpigotHost.uuid(name);
    }

    /** The player types the line: a command when it starts with "/", else chat. */
    protected static void say(String name, String line) {
        if (line.startsWith("/"))
            host.server.command(uuid(name), line);
        else
            host.server.chat(uuid(name), line);
    }

    /** The player types the line; true if the last thing he received contains the text. */
    protected static boolean answers(String name, String line, String text) {
        say(name, line);
        // last() is null when the player has received nothing yet. Checking for null makes answers
        // return false instead of throwing.
        return last(name) != null && last(name).contains(text);
    }

    protected static List<String> received(String name) {
        return Inbox.of(name);
    }

    /** The last line the player received. */
    protected static String last(String name) {
        List<String> lines = Inbox.of(name);
        return lines.isEmpty() ? null : lines.get(lines.size() - 1);
    }
}
