/*
 * Follows /friend through requests, rejection, revocation, acceptance, info and chat to removal,
 * checking FriendManager at the end. Hana sends throughout, Ivo answers, and Jil stays offline.
 */
package net.quarinex.serversystem.spigot.commands.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.quarinex.serversystem.PluginTest;
import net.quarinex.serversystem.core.managers.FriendManager;

import org.junit.jupiter.api.Test;

/** /friend as players type it, followed to the friends table. */
class FriendCommandTest extends PluginTest {

    @Test
    void friend() {
        host.join("Hana", "10.7.0.1");
        host.join("Ivo", "10.7.0.2");
        host.join("Jil", "10.7.0.3");
        host.quit("Jil");
        assertTrue(answers("Hana", "/friend list", "No entries"));
        assertTrue(answers("Hana", "/friend request send Zed", "not registered"));
        assertTrue(answers("Hana", "/friend request send Ivo", "sent to §eIvo"));
        assertTrue(answers("Ivo", "/friend request reject Hana", "rejected"));
        // After the rejection the same request can be sent again, and a third send is refused as a
        // duplicate.
        assertTrue(answers("Hana", "/friend request send Ivo", "sent to §eIvo"));
        assertTrue(answers("Hana", "/friend request send Ivo", "already sent"));
        // A request can go to an offline registered player.
        assertTrue(answers("Hana", "/friend request send Jil", "sent to §eJil"));
        assertTrue(answers("Hana", "/friend requests send", "Sent friend requests: §eIvo, Jil"));
        assertTrue(answers("Ivo", "/friend requests list", "Received friend requests: §eHana"));
        assertEquals(List.of("Jil"), host.server.tabComplete(uuid("Hana"), "/friend request revoke j"));
        assertTrue(answers("Hana", "/friend request revoke Jil", "revoked"));
        // Accepting needs a pending request from the named player.
        assertTrue(answers("Ivo", "/friend request accept Jil", "has not sent you"));
        assertTrue(answers("Ivo", "/friend request accept Hana", "now friends with §eHana"));
        assertTrue(answers("Hana", "/friend request send Ivo", "already friends"));
        assertTrue(answers("Hana", "/friend list", "Your friends: §eIvo"));
        // Accepting removes the request from Hana's sent list.
        assertTrue(answers("Hana", "/friend requests send", "No entries"));
        assertTrue(answers("Hana", "/friend info Jil", "not friends"));

        host.quit("Ivo");
        // Info tells offline from online and names the friend's service.
        assertTrue(answers("Hana", "/friend info Ivo", "offline"));
        host.join("Ivo", "10.7.0.2", "Lobby-2");
        assertTrue(answers("Hana", "/friend info Ivo", "online on §eLobby-2"));
        say("Hana", "/friend message Ivo hi there");
        assertTrue(last("Ivo").contains("FRIEND CHAT") && last("Ivo").endsWith("hi there"), last("Ivo"));
        // The sender sees the same chat line as the recipient.
        assertEquals(last("Hana"), last("Ivo"));
        assertTrue(answers("Hana", "/friend remove Ivo", "removed from your friends"));
        // After removal the pair are no longer friends.
        assertFalse(FriendManager.areFriends(uuid("Hana"), uuid("Ivo")));
    }
}
