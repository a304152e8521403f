/*
 * Drives /clearchat, /joinme, /nick, /skin, /teamchat and /vanish, reusing perm and player from
 * CoinsCommandsTest. Besides the replies, it checks visible player state such as list names and
 * canSee, and click callbacks that connect a player on the stub network. It also checks an
 * asynchronous skin task, whose failures would show up on standard error.
 */
package net.quarinex.serversystem.spigot.commands.special;

import static net.quarinex.serversystem.spigot.commands.coins.CoinsCommandsTest.perm;
import static net.quarinex.serversystem.spigot.commands.coins.CoinsCommandsTest.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import net.quarinex.serversystem.PluginTest;

import org.junit.jupiter.api.Test;

import stubs.bukkit.ClickCallbacks;

/** /clearchat, /joinme, /nick, /skin, /teamchat and /vanish as players type them. */
class SpecialCommandsTest extends PluginTest {

    /**
     * Counts the received lines equal to "§c ", the blank line clearing sends.
     */
    private static long blank(String name) {
        return received(name).stream().filter("§c "::equals).count();
    }

    @Test
    void clearchat() {
        host.join("Cla", "10.6.0.1");
        host.join("Clo", "10.6.0.2");
        host.join("Clu", "10.6.0.3");
        assertTrue(answers("Cla", "/cc", "permission"));
        perm("Cla", "system.clearchat");
        perm("Clu", "system.clearchat.bypass");
        say("Cla", "/clearchat");
        // Clo receives 1002 blank lines, while Clu, holding the bypass node, receives 2.
        assertEquals(List.of(1002L, 2L), List.of(blank("Clo"), blank("Clu")));
        // The second-to-last line Clu received names who cleared the chat.
        assertTrue(received("Clu").get(received("Clu").size() - 2).contains("cleared by §eCla"));
    }

    @Test
    void joinmeNamesTheSenderAndItsClickConnects() throws Exception {
        host.join("Jo", "10.6.1.1");
        host.join("Jill", "10.6.1.2", "Lobby-2");
        assertTrue(answers("Jo", "/joinme", "permission"));
        perm("Jo", "system.joinme");
        say("Jo", "/joinme");
        // Jill on Lobby-2 gets the message, which names the sender and his service Lobby-1.
        assertTrue(last("Jill").contains("Jo§7, join me on §eLobby-1"), last("Jill"));
        // The click runs on the main thread through the scheduler, reports that a callback fired,
        // and connects Jill to Lobby-1.
        assertTrue(host.server.getScheduler().runOnMainThread(() -> ClickCallbacks.click("Jill")));
        assertEquals(List.of("Lobby-1"), host.network.connections(uuid("Jill")));
        // A second click finds no callback, so each join link fires once.
        assertFalse(ClickCallbacks.click("Jill"));
    }

    @Test
    void nick() {
        host.join("Nia", "10.6.2.1");
        host.join("Nox", "10.6.2.2");
        host.join("Ned", "10.6.2.3", "Lobby-2");
        assertTrue(answers("Nia", "/nick set Ghosty", "permission"));
        perm("Nia", "system.nick");
        // With one argument the nick applies to the sender and shows in the player list name.
        assertTrue(answers("Nia", "/nick set Ghosty", "now §eGhosty"));
        assertTrue(player("Nia").getPlayerListName().contains("Ghosty"));

        perm("Nox", "system.nick.other", "system.nick.status");
        // With the .other node a nick can be set on a player on another service; status and reset
        // then take the nick, not the real name.
        assertTrue(answers("Nox", "/nick set Ned Shade", "Ned §7is now §eShade"));
        assertTrue(answers("Nox", "/nick status Shade", "Ned §7is shown as §eShade"));
        assertTrue(answers("Nox", "/nick reset Shade", "Ned §7was removed"));
        // Status completion offers current nicks, here Ghosty.
        assertEquals(List.of("Ghosty"), host.server.tabComplete(uuid("Nox"), "/nick status Gh"));
        perm("Nia", "system.nick.bypass");
        // Nia's bypass refuses Nox's reset, but she can still reset her own nick.
        assertTrue(answers("Nox", "/nick reset Ghosty", "not allowed"));
        assertTrue(answers("Nia", "/nick reset", "was removed"));
        assertTrue(player("Nia").getPlayerListName().contains("Nia"));
    }

    @Test
    void skinTakesTheTexturesFromMojang() throws Exception {
        host.join("Ska", "10.6.3.1");
        host.join("Skb", "10.6.3.2");
        host.join("Skc", "10.6.3.3", "Lobby-2");
        assertTrue(answers("Ska", "/skin set Skb", "permission"));
        perm("Ska", "system.skin", "system.skin.other");
        // Standard error is swapped to catch anything the skin tasks print, and restored in
        // finally even when an assertion fails.
        PrintStream err = System.err;
        ByteArrayOutputStream taskFailures = new ByteArrayOutputStream();
        System.setErr(new PrintStream(taskFailures, true));
        try {
            // the skin task of a player who is not on this server leaves him alone
            say("Ska", "/skin set Skc Ska");
            assertTrue(answers("Ska", "/skin set Skb", "now §eSkb"));
            // Polls up to 50 times at 100 ms, about five seconds, until the player's toString
            // shows the new skin, since the task applies it later.
            for (int i = 0; i < 50 && !player("Ska").toString().contains("skinOf=Skb"); i++)
                Thread.sleep(100);
        } finally {
            System.setErr(err);
        }
        // Empty captured output means no skin task reported a failure.
        assertEquals("", taskFailures.toString());
        assertTrue(player("Ska").toString().contains("skinOf=Skb"));

        perm("Skb", "system.skin.other", "system.skin.status");
        // The .other node allows resetting another player's skin.
        assertTrue(answers("Skb", "/skin reset Ska", "Ska §7was reset"));
        perm("Ska", "system.skin.bypass");
        // Ska's bypass refuses Skb's set.
        assertTrue(answers("Skb", "/skin set Ska Skb", "not allowed"));
    }

    @Test
    void teamchatReachesOnlyTheTeamAsTyped() {
        host.join("Tia", "10.6.4.1");
        host.join("Tom", "10.6.4.2", "Lobby-2");
        host.join("Tod", "10.6.4.3");
        // Without the node /tc answers "not allowed" rather than the permission message.
        assertTrue(answers("Tod", "/tc hi", "not allowed"));
        perm("Tia", "system.teamchat");
        perm("Tom", "system.teamchat");
        // The message crosses to Lobby-2 and the percent sign arrives as typed.
        say("Tia", "/tc 100% done");
        assertTrue(last("Tom").contains("Tia §8» §7100% done"), last("Tom"));
        // Tod lacks the node and receives nothing of it.
        assertTrue(received("Tod").stream().noneMatch(line -> line.contains("done")));
    }

    @Test
    void vanishHidesFromThoseWhoMayNotSee() {
        host.join("Vic", "10.6.5.1");
        host.join("Val", "10.6.5.2");
        host.join("Vee", "10.6.5.3");
        assertTrue(answers("Vic", "/v", "not allowed"));
        perm("Vic", "system.vanish");
        perm("Vee", "system.vanish.see", "system.vanish.status", "system.vanish.other");
        assertTrue(answers("Vic", "/vanish", "now §avanished"));
        // Once vanished Vic is hidden from Val, while Vee with the see node and Vic himself can
        // still see him.
        assertFalse(player("Val").canSee(player("Vic")));
        assertTrue(player("Vee").canSee(player("Vic")) && player("Vic").canSee(player("Vic")));
        assertTrue(answers("Vee", "/v status Vic", "Vic §7is vanished"));
        // update toggles another player's state, so Vic becomes visible to Val again.
        assertTrue(answers("Vee", "/v update Vic", "Vic §7is now §cvisible"));
        assertTrue(player("Val").canSee(player("Vic")));
        // An empty argument completes only to update for Vee.
        assertEquals(List.of("update"), host.server.tabComplete(uuid("Vee"), "/v "));
    }
}
