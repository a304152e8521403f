/*
 * Checks one full start and stop of the BungeeCord plug-in on the shared host. It confirms the
 * data files and the database tables, then shows the login listener is active by letting a VPN
 * address be kicked. After host.close it shows the plug-in's SQL connection is closed and that a
 * new login no longer reaches the listener.
 */
package net.quarinex.serversystem.bungeecord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.sql.ResultSet;
import java.util.List;

import net.quarinex.serversystem.core.ServerSystemCore;

import org.junit.jupiter.api.Test;

class ProxyStartTest extends ProxyTest {

    @Test
    void startWritesFilesAndTablesAndRegistersTheListenerWhichOnDisableRemoves() throws Exception {
        for (String name : List.of("config.yml", "database.yml", "bans.yml", "lang/en_EN.yml", "lang/de_DE.yml"))
            assertTrue(new File(dataFolder, name).isFile(), name);
        // Counts the tables through the plug-in's own SQL connection; a start that failed to
        // create any table lowers the count below 14.
        int tables = 0;
        try (ResultSet rs = ServerSystemCore.getSql().query("SHOW TABLES")) {
            while (rs.next())
                tables++;
        }
        assertEquals(14, tables);

        // the VPN check is the PostLogin listener's alone
        host.vpn.addProxy("10.1.6.6");
        // A kick for a VPN address proves the login listener was registered by the start.
        host.join("Early", "10.1.6.6");
        assertTrue(received("Early").get(0).startsWith("kicked: "), received("Early").toString());

        // Disables the plug-in, which must also close its database connection.
        host.close();
        assertFalse(ServerSystemCore.getSql().isConnected());
        // a PostLoginEvent now reaches no listener: the player's LuckPerms user is never loaded
        host.proxy.login("Late", uuid("Late"), new InetSocketAddress("10.1.0.2", 25565), "Lobby-1");
        assertNull(host.luckPerms.getUserManager().getUser(uuid("Late")));
        // Early's user, loaded before the close, is still there, so the null for Late comes from
        // the missing listener and not from a cleared user manager.
        assertNotNull(host.luckPerms.getUserManager().getUser(uuid("Early")));
    }
}
