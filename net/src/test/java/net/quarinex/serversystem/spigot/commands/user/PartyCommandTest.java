/*
 * Runs /party and /report party through the test host and checks both the replies and what is left
 * in the SQL tables. The first test follows a whole party: invites, accept and reject, a member
 * moving to another service, the leader reconnecting, then kicks until nothing is left and the
 * party tables are empty. The second subscribes to PartyLeaderChangedEvent to catch the hand-over
 * when a leader kicks himself, and shows that reports on a party are deleted with it.
 */
package net.quarinex.serversystem.spigot.commands.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import net.quarinex.serversystem.PluginTest;
import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.events.party.player.PartyLeaderChangedEvent;
import net.quarinex.serversystem.core.managers.PartyManager;

import org.junit.jupiter.api.Test;

/** /party as players type it, followed to what it stores. */
class PartyCommandTest extends PluginTest {

    /**
     * True when the table has no rows; the name goes straight into the query text, and the callers
     * here pass only literal table names.
     */
    static boolean empty(String table) throws Exception {
        try (ResultSet rs = ServerSystemCore.getSql().query("SELECT * FROM " + table)) {
            return !rs.next();
        }
    }

    @Test
    void party() throws Exception {
        host.join("Max", "10.8.0.1");
        host.join("Nia", "10.8.0.2");
        host.join("Oto", "10.8.0.3");
        host.join("Pam", "10.8.0.4");
        host.quit("Pam");
        // Pam joined and quit, so the invite finds her offline.
        assertTrue(answers("Max", "/party invite send Pam", "not online"));
        assertTrue(answers("Max", "/party invite send Nia", "invited to your party"));
        assertTrue(answers("Max", "/party invite send Oto", "invited to your party"));
        assertTrue(answers("Max", "/party invites send", "Invited players: §eNia, Oto"));
        // Nia holds an invite only from Max, so accepting one from Oto finds nothing.
        assertTrue(answers("Nia", "/party invite accept Oto", "no party invitations"));
        assertTrue(answers("Nia", "/party invite accept Max", "joined the party of §eMax"));
        // Accepting the same invite again is refused because she is already a member.
        assertTrue(answers("Nia", "/party invite accept Max", "already in a party"));
        assertTrue(answers("Nia", "/party kick Max", "Only the party leader"));
        assertTrue(answers("Oto", "/party invite reject Max", "declined"));
        assertTrue(answers("Max", "/party invites send", "no open invitations"));

        host.quit("Nia");
        // Nia comes back on Lobby-2, so the party chat and the leader's reconnect notice must
        // cross services.
        host.join("Nia", "10.8.0.2", "Lobby-2");
        // The single '%' must survive party chat unchanged.
        say("Max", "/party message 100% here");
        assertTrue(last("Nia").contains("PARTY CHAT") && last("Nia").endsWith("100% here"), last("Nia"));
        host.quit("Max");
        host.join("Max", "10.8.0.1");
        // The member on Lobby-2 is told when the leader reconnects to Lobby-1.
        assertTrue(received("Nia").contains("connected to Lobby-1"));
        assertTrue(answers("Max", "/party kick Nia", "kicked from the party"));
        assertFalse(PartyManager.isInParty(uuid("Nia")));
        // Max is the last member left, so kicking himself ends the party, and no rows may remain
        // in parties or partyinvites.
        assertTrue(answers("Max", "/party kick Max", "kicked from the party"));
        assertNull(PartyManager.getParty(uuid("Max")));
        assertTrue(empty("parties") && empty("partyinvites"));
    }

    @Test
    void leaderLeavingHandsOverAndLastLeaderDismissesWithReports() throws Exception {
        host.join("Quin", "10.8.0.5");
        host.join("Rex", "10.8.0.6");
        List<PartyLeaderChangedEvent> changes = new ArrayList<>();
        // Collects every leader change posted through the core's custom event manager.
        ServerSystemCore.getCustomEventManager().subscribe(PartyLeaderChangedEvent.class, changes::add);
        say("Quin", "/party invite send Rex");
        say("Rex", "/party invite accept Quin");
        // With a member still in the party, the leader kicking himself hands leadership over
        // instead of ending the party.
        say("Quin", "/party kick Quin");
        // The event carries both states of the party: the new one led by Rex and the old one led
        // by Quin.
        assertEquals(uuid("Rex"), changes.get(0).getNewParty().getLeaderUUID());
        assertEquals(uuid("Quin"), changes.get(0).getOldParty().getLeaderUUID());
        // Quin, now outside the party, reports Rex's party, which must leave a row in
        // partyreports.
        assertTrue(answers("Quin", "/report party Rex noisy", "was sent"));
        assertFalse(empty("partyreports"));
        say("Rex", "/party kick Rex");
        // When the last leader ends the party, its reports go with it.
        assertTrue(empty("parties") && empty("partyreports"));
    }
}
