/*
 * Drives /ban, /unban, /kick, /warn, /punishment, /report and /reports by typing commands as
 * players. The replies are matched through answers, received and last. Each test joins its own
 * named players from distinct addresses, some on the second service "Lobby-2" and some quit again
 * to stand offline. It then checks refusal before the permission nodes are granted, usage and
 * lookup errors, the effect on the target, and the bypass node that shields a target.
 */
package net.quarinex.serversystem.spigot.commands.ban;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;

import net.quarinex.serversystem.PluginTest;

import org.junit.jupiter.api.Test;

/** /ban, /unban, /kick, /warn, /punishment, /report and /reports as players type them. */
class PunishmentCommandsTest extends PluginTest {

    /**
     * Grants each node to the named player's UUID through host.luckPerms.
     */
    private static void perm(String name, String... nodes) {
        for (String node : nodes)
            host.luckPerms.addPermission(uuid(name), node);
    }

    @Test
    void ban() {
        host.join("BanStaff", "10.2.0.1");
        host.join("BanTarget", "10.2.0.2");
        host.join("BanFar", "10.2.0.3", "Lobby-2");
        host.join("BanGone", "10.2.0.4");
        host.quit("BanGone");
        // Before any node is granted the command answers with the permission message.
        assertTrue(answers("BanStaff", "/ban BanTarget 2", "permission"));
        perm("BanStaff", "system.ban", "system.ban.offense");
        // /ban without arguments lists the reasons this sender may use: reason #2 is shown and the
        // one named Botting is left out.
        say("BanStaff", "/ban");
        assertTrue(received("BanStaff").stream().anyMatch(line -> line.contains("#2 §7Offense Nickname/Skin")));
        assertTrue(received("BanStaff").stream().noneMatch(line -> line.contains("Botting")));
        // The refusals run in this order: missing argument, unregistered player, non-numeric id,
        // unknown id, then an id this sender may not use.
        assertTrue(answers("BanStaff", "/ban BanTarget", "/ban <player> <id>"));
        assertTrue(answers("BanStaff", "/ban Nobody 2", "not registered"));
        assertTrue(answers("BanStaff", "/ban BanTarget x", "valid number"));
        assertTrue(answers("BanStaff", "/ban BanTarget 99", "no ban reason"));
        assertTrue(answers("BanStaff", "/ban BanTarget 4", "may not use"));

        // a week's SERVER ban: kicked, kept out, about 7 days shown
        assertTrue(answers("BanStaff", "/ban BanTarget 2", "6d 23h"));
        // The target is kicked with a message that starts "kicked:" and carries the same remaining
        // time, seven days less the moment since banning, shown as 6d 23h.
        assertTrue(last("BanTarget").startsWith("kicked:") && last("BanTarget").contains("6d 23h"), last("BanTarget"));
        // join returns null when the login is refused; the refusal text names the ban reason.
        assertNull(host.join("BanTarget", "10.2.0.2"));
        assertTrue(last("BanTarget").contains("Offense Nickname/Skin"));

        // on another service, offline, and with the bypass
        assertTrue(answers("BanStaff", "/ban BanFar 2", "was banned"));
        assertTrue(last("BanFar").startsWith("kicked:"));
        // An offline player can be banned; the reply names the CHAT type of reason 1.
        assertTrue(answers("BanStaff", "/ban BanGone 1", "was banned (§cCHAT"));
        perm("BanGone", "system.ban.bypass");
        // With system.ban.bypass the same ban is refused, even though the target is offline.
        assertTrue(answers("BanStaff", "/ban BanGone 1", "not allowed"));
    }

    @Test
    void unban() {
        host.join("UnStaff", "10.2.1.1");
        host.join("UnTarget", "10.2.1.2");
        assertTrue(answers("UnStaff", "/unban UnTarget", "permission"));
        // The ban nodes let the staff set up a ban for /unban to lift.
        perm("UnStaff", "system.unban", "system.ban", "system.ban.offense");
        assertTrue(answers("UnStaff", "/unban", "/unban <player>"));
        assertTrue(answers("UnStaff", "/unban Nobody", "not registered"));
        // Unbanning a player with no current ban is refused.
        assertTrue(answers("UnStaff", "/unban UnTarget", "is not banned"));
        say("UnStaff", "/ban UnTarget 2");
        assertNull(host.join("UnTarget", "10.2.1.2"));
        assertTrue(answers("UnStaff", "/unban UnTarget", "was unbanned"));
        // After the unban the same login is accepted and join returns a player.
        assertNotNull(host.join("UnTarget", "10.2.1.2"));
    }

    @Test
    void kick() {
        host.join("KickStaff", "10.2.2.1");
        host.join("KickTarget", "10.2.2.2");
        host.join("KickFar", "10.2.2.3", "Lobby-2");
        // The permission check comes before the arguments are looked at.
        assertTrue(answers("KickStaff", "/kick KickTarget x", "permission"));
        perm("KickStaff", "system.kick");
        assertTrue(answers("KickStaff", "/kick KickTarget", "/kick <player> <reason>"));
        // Unlike /ban, /kick needs the target online: an unknown name and an already kicked target
        // both answer "not online".
        assertTrue(answers("KickStaff", "/kick Nobody x", "not online"));
        assertTrue(answers("KickStaff", "/kick KickTarget bad words", "was kicked"));
        assertTrue(last("KickTarget").startsWith("kicked:") && last("KickTarget").contains("bad words"));
        assertTrue(answers("KickStaff", "/kick KickTarget again", "not online"));
        // A target on Lobby-2 is kicked as well.
        say("KickStaff", "/kick KickFar go");
        assertTrue(last("KickFar").startsWith("kicked:"));
        // KickTarget logs in again before getting the bypass node, so the bypass refusal is not a
        // "not online" answer.
        host.join("KickTarget", "10.2.2.2");
        perm("KickTarget", "system.kick.bypass");
        assertTrue(answers("KickStaff", "/kick KickTarget x", "not allowed"));
    }

    @Test
    void warn() {
        host.join("WarnStaff", "10.2.3.1");
        host.join("WarnTarget", "10.2.3.2");
        host.join("WarnGone", "10.2.3.3");
        host.quit("WarnGone");
        assertTrue(answers("WarnStaff", "/warn WarnTarget x", "permission"));
        perm("WarnStaff", "system.warn");
        assertTrue(answers("WarnStaff", "/warn WarnTarget", "/warn <player> <reason>"));
        // /warn checks registration, not presence, so the offline WarnGone can be warned below.
        assertTrue(answers("WarnStaff", "/warn Nobody x", "not registered"));
        assertTrue(answers("WarnStaff", "/warn WarnTarget no spam", "was warned"));
        // The reason is the rest of the arguments joined with spaces, so "no spam" arrives whole.
        assertTrue(last("WarnTarget").contains("You were warned") && last("WarnTarget").contains("no spam"));
        assertTrue(answers("WarnStaff", "/warn WarnGone be nice", "was warned"));
        perm("WarnGone", "system.warn.bypass");
        assertTrue(answers("WarnStaff", "/warn WarnGone x", "not allowed"));
    }

    @Test
    void punishment() throws InterruptedException {
        host.join("PunStaff", "10.2.4.1");
        host.join("PunTarget", "10.2.4.2");
        host.quit("PunTarget");
        perm("PunStaff", "system.warn");
        say("PunStaff", "/warn PunTarget first");
        // Spaces the two warns more than a second apart; the listing below is expected with the
        // newer one first.
        Thread.sleep(1100);
        say("PunStaff", "/warn PunTarget second");
        assertTrue(answers("PunStaff", "/punishment warns PunTarget", "permission"));
        perm("PunStaff", "system.punishments");
        assertTrue(answers("PunStaff", "/punishment", "/punishments <bans | kicks | warns> <player>"));
        // An unknown category falls back to the usage line.
        assertTrue(answers("PunStaff", "/punishment foo PunTarget", "/punishments <"));
        assertTrue(answers("PunStaff", "/punishment bans Nobody", "not registered"));
        // PunTarget has warns but no bans, so the bans category answers "No entries".
        assertTrue(answers("PunStaff", "/punishment bans PunTarget", "No entries"));
        // Counting the received lines first isolates exactly the lines the next command sends.
        int before = received("PunStaff").size();
        say("PunStaff", "/punishment warns PunTarget");
        List<String> lines = received("PunStaff").subList(before, received("PunStaff").size());
        // One leading line followed by the two entries, "second" before "first", newest first.
        assertEquals(3, lines.size(), lines.toString());
        assertTrue(lines.get(1).contains("second") && lines.get(2).contains("first"), lines.toString());
    }

    @Test
    void report() {
        host.join("RepFrom", "10.2.5.1");
        host.join("RepTarget", "10.2.5.2");
        host.join("RepGone", "10.2.5.3");
        host.quit("RepGone");
        // Without a reason only the usage line comes back; reporting needs no permission node.
        assertTrue(answers("RepFrom", "/report player RepTarget", "/report <clan | player | party>"));
        assertTrue(answers("RepFrom", "/report foo RepTarget x", "/report <"));
        // Player reports need the target online.
        assertTrue(answers("RepFrom", "/report player RepGone cheating", "not online"));
        assertTrue(answers("RepFrom", "/report player RepTarget cheating", "against §eRepTarget"));
        // Clan reports look the clan up by name.
        assertTrue(answers("RepFrom", "/report clan NoClan bad", "does not exist"));
        say("RepTarget", "/clan create RepClan RC");
        assertTrue(answers("RepFrom", "/report clan RepClan bad name", "against §eRepClan"));
        // A party report names a player; RepTarget has no party until an invite is sent, after
        // which the same report is accepted.
        assertTrue(answers("RepFrom", "/report party RepTarget loud", "not in a party"));
        say("RepTarget", "/party invite send RepFrom");
        assertTrue(answers("RepFrom", "/report party RepTarget loud", "against §eRepTarget"));
        // The kick bypass node also refuses player reports against its holder.
        perm("RepTarget", "system.kick.bypass");
        assertTrue(answers("RepFrom", "/report player RepTarget x", "not allowed"));
    }

    @Test
    void reportIdsStayUniqueAfterAClanIsDeleted() {
        host.join("IdFrom", "10.2.7.1");
        host.join("IdOne", "10.2.7.2");
        host.join("IdTwo", "10.2.7.3");
        say("IdOne", "/clan create IdClanOne IO");
        say("IdTwo", "/clan create IdClanTwo IT");
        say("IdFrom", "/report clan IdClanOne first");
        say("IdFrom", "/report clan IdClanTwo second");
        // The first clan is deleted before the third report is filed; the ids listed afterwards
        // must not repeat.
        say("IdOne", "/clan delete");
        say("IdFrom", "/report clan IdClanTwo third");
        perm("IdFrom", "system.reports");
        int before = received("IdFrom").size();
        say("IdFrom", "/reports clans open");
        // Takes "#id" from each line after the snapshot, from the '#' to the next space; every
        // such line must contain a '#' followed by a space, or substring throws.
        List<String> ids = received("IdFrom").stream().skip(before).map(line -> line.substring(line.indexOf('#'), line.indexOf(' ', line.indexOf('#')))).toList();
        // Equal sizes of the list and its set mean no id occurs twice.
        assertEquals(ids.size(), new HashSet<>(ids).size(), ids.toString());
    }

    @Test
    void reports() {
        host.join("ListStaff", "10.2.6.1");
        host.join("ListTarget", "10.2.6.2");
        say("ListTarget", "/report player ListStaff too strict");
        say("ListTarget", "/clan create ListClan LC");
        say("ListStaff", "/report clan ListClan odd name");
        say("ListTarget", "/party invite send ListStaff");
        say("ListStaff", "/report party ListTarget noisy");
        assertTrue(answers("ListStaff", "/reports players open", "permission"));
        perm("ListStaff", "system.reports");
        // Bare /reports answers with usage that includes "close <id>".
        assertTrue(answers("ListStaff", "/reports", "close <id>"));
        assertTrue(answers("ListStaff", "/reports players info open x", "valid number"));
        assertTrue(answers("ListStaff", "/reports players close 99", "no report with this ID"));
        // Each row pairs a category with the reason filed for it above.
        for (String[] type : new String[][]{{"players", "too strict"}, {"clans", "odd name"}, {"parties", "noisy"}}) {
            int id = received("ListStaff").size();
            say("ListStaff", "/reports " + type[0] + " open");
            // orElseThrow fails the test if the report is not listed under its category.
            String entry = received("ListStaff").stream().skip(id).filter(line -> line.contains(type[1])).findFirst().orElseThrow();
            // The id is the digits between '#' and the next space, so "#3 ..." gives 3.
            id = Integer.parseInt(entry.substring(entry.indexOf('#') + 1, entry.indexOf(' ', entry.indexOf('#'))));
            assertTrue(answers("ListStaff", "/reports " + type[0] + " info open " + id, "Reason: §e" + type[1]));
            // A closed report drops out of the open list, and closing it again finds no report
            // with that id.
            assertTrue(answers("ListStaff", "/reports " + type[0] + " close " + id, "was closed"));
            int listed = received("ListStaff").size();
            say("ListStaff", "/reports " + type[0] + " open");
            assertTrue(received("ListStaff").stream().skip(listed).noneMatch(line -> line.contains(type[1])));
            assertTrue(answers("ListStaff", "/reports " + type[0] + " close " + id, "no report with this ID"));
        }
    }
}
