/*
 * Follows /clan through creation, invites, joining, info, chat, kicking and deletion. It checks
 * the replies as well as the stored state in ClanManager and PlayerCoinsManager. The second test
 * covers the refusals at creation and invite time: name length, visible characters, a name or tag
 * that already exists in any case, and a balance below the cost. It also shows that a pending
 * invite can be rejected after creating another clan.
 */
package net.quarinex.serversystem.spigot.commands.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.quarinex.serversystem.PluginTest;
import net.quarinex.serversystem.core.managers.ClanManager;
import net.quarinex.serversystem.core.managers.PlayerCoinsManager;

import org.junit.jupiter.api.Test;

/** /clan as players type it, followed to what it stores. */
class ClanCommandTest extends PluginTest {

    @Test
    void clan() {
        host.join("Ann", "10.6.0.1");
        host.join("Ben", "10.6.0.2");
        host.join("Cy", "10.6.0.3");
        host.quit("Cy");
        assertTrue(answers("Ann", "/clan create Alpha AL", "§eAlpha §8[§6AL§8] §7was created"));
        // Creating a clan takes 500 of the 1000 starting coins.
        assertEquals(500, PlayerCoinsManager.getCoins(uuid("Ann")));
        assertTrue(answers("Ann", "/clan create Beta BE", "already in a clan"));
        assertTrue(answers("Ann", "/clan invite send Zed", "not registered"));
        assertTrue(answers("Ann", "/clan invite send Cy", "was invited"));
        assertTrue(answers("Ann", "/clan invite send Ben", "was invited"));
        // Cy was invited while offline and the invite is then revoked, so only Ben remains listed.
        assertTrue(answers("Ann", "/clan invite revoke Cy", "was revoked"));
        assertTrue(answers("Ann", "/clan invites send", "Invited players: §eBen"));
        // Clan names complete without regard to case, so "a" offers Alpha.
        assertEquals(List.of("Alpha"), host.server.tabComplete(uuid("Ben"), "/clan invite accept a"));
        assertTrue(answers("Ben", "/clan invite accept Nope", "does not exist"));
        // The clan name matches on accept without regard to case.
        assertTrue(answers("Ben", "/clan invite accept al", "You joined the clan §eAlpha"));
        assertTrue(answers("Ben", "/clan kick Ann", "Only the clan leader"));
        // The info line lists both members.
        say("Ann", "/clan info");
        assertTrue(received("Ann").stream().anyMatch(line -> line.contains("Members: §eAnn") && line.contains("Ben")));
        // the help's "stats" and "chat" are info and message
        assertTrue(answers("Ben", "/clan stats", "Coins: §e0"));
        say("Ben", "/clan chat hi all");
        assertTrue(last("Ann").contains("CLAN CHAT") && last("Ann").endsWith("hi all"), last("Ann"));

        host.quit("Ben");
        // Ben logs in on Lobby-2, so the next clan message crosses services.
        host.join("Ben", "10.6.0.2", "Lobby-2");
        say("Ann", "/clan message 100% ready");
        assertTrue(last("Ben").contains("CLAN CHAT") && last("Ben").endsWith("100% ready"), last("Ben"));
        assertEquals(List.of("Ben"), host.server.tabComplete(uuid("Ann"), "/clan kick b"));
        // The leader cannot kick himself.
        assertTrue(answers("Ann", "/clan kick Ann", "not allowed"));
        assertTrue(answers("Ann", "/clan kick Ben", "kicked from the clan"));
        assertFalse(ClanManager.isPlayerInClan(uuid("Ben")));

        assertTrue(answers("Ann", "/clan delete", "§eAlpha §7was deleted"));
        assertFalse(ClanManager.isPlayerInClan(uuid("Ann")));
        // After deletion neither the name nor the former leader finds a clan.
        assertTrue(ClanManager.getClan("Alpha") == null && ClanManager.getPlayerClan(uuid("Ann")) == null);
    }

    @Test
    void createAndInviteAnswersRefuseWhatTheRulesForbid() {
        host.join("Dora", "10.6.0.4");
        host.join("Eli", "10.6.0.5");
        host.join("Fay", "10.6.0.6");
        // A two-letter name is outside the 3 to 16 range.
        assertTrue(answers("Dora", "/clan create Ga GA", "3 to 16"));
        // A name made only of &-codes has no visible characters.
        assertTrue(answers("Dora", "/clan create &a&b&c GA", "visible characters"));
        assertTrue(answers("Dora", "/clan create Gamma GA", "was created"));
        // Names clash without regard to case, and on the next line so do tags: "ga" matches GA.
        assertTrue(answers("Eli", "/clan create gamma XY", "already exists"));
        assertTrue(answers("Eli", "/clan create Delta ga", "already exists"));
        // Eli's refused attempts cost nothing.
        assertEquals(1000, PlayerCoinsManager.getCoins(uuid("Eli")));
        say("Dora", "/clan invite send Eli");
        // A pending invite does not stop Eli from creating his own clan; rejecting it afterwards
        // empties Gamma's invited list.
        assertTrue(answers("Eli", "/clan create Delta DE", "was created"));
        assertTrue(answers("Eli", "/clan invite reject Gamma", "declined"));
        assertTrue(ClanManager.getClan("Gamma").getInvitedPlayers().isEmpty());
        // 499 is one coin short of the 500 cost, so the clan is not stored.
        PlayerCoinsManager.setCoins(uuid("Fay"), 499);
        assertTrue(answers("Fay", "/clan create Omega OM", "not have enough coins"));
        assertNull(ClanManager.getClan("Omega"));
    }
}
