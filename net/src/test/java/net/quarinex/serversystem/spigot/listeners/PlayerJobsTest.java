/*
 * Drives the plugin's player listeners through the test host: joins and quits, kicks, chat,
 * command blocking, network login and service switches, nametags and disabled commands. Tests set
 * up state either by joining players or through the core managers directly, such as a ban, a
 * vanish flag or a party created before its members are online. They then check what players
 * received, whether they are still on this server and what the managers report. One test writes a
 * ban row straight into SQL to model a ban imposed while the player was on another service.
 */
package net.quarinex.serversystem.spigot.listeners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.quarinex.serversystem.PluginTest;
import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.configs.BanConfig;
import net.quarinex.serversystem.core.configs.DefaultConfig;
import net.quarinex.serversystem.core.managers.BanManager;
import net.quarinex.serversystem.core.managers.LanguageManager;
import net.quarinex.serversystem.core.managers.NickManager;
import net.quarinex.serversystem.core.managers.PartyManager;
import net.quarinex.serversystem.core.managers.PlayerCoinsManager;
import net.quarinex.serversystem.core.managers.SkinManager;
import net.quarinex.serversystem.core.managers.VanishManager;

import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/** Jobs 2-6 and 8-10: join, quit, kick, chat, command blocking, cloud login/logout, nametags, disabled commands. */
class PlayerJobsTest extends PluginTest {

    /**
     * Builds the expected message from the language files, with %player% set to the player's
     * display name, so the assertions follow the translations rather than fixed text.
     */
    private static String text(String language, String key, String player) {
        return LanguageManager.getLanguage(language).getTranslation(key, Map.of("%player%", NickManager.getDisplayName(uuid(player), false)), true);
    }

    /**
     * Online here means present on this Bukkit server; a kicked player, or one who never arrived,
     * counts as offline.
     */
    private static boolean online(String name) {
        return host.server.getPlayer(uuid(name)) != null;
    }

    @Test
    void joinGivesStartCoinsAndGreetsEveryoneInTheirLanguage() {
        host.join("Greeter", "10.2.0.1");
        // Greeter switches to German before the newcomer arrives, so the one join has to be
        // announced in two languages.
        say("Greeter", "/lang de_DE");
        host.join("Newcomer", "10.2.0.2");
        // A first join credits the configured start coins.
        assertEquals(DefaultConfig.getStartCoins(), PlayerCoinsManager.getCoins(uuid("Newcomer")));
        assertTrue(received("Greeter").contains(text("de_DE", "translations.join", "Newcomer")), received("Greeter").toString());
        assertTrue(received("Newcomer").contains(text("en_EN", "translations.join", "Newcomer")));

        host.quit("Newcomer");
        // The leave line is pinned as full text, prefix included, in Greeter's German.
        assertEquals("§aExample§eNetwork §8| §r§eNewcomer §7hat den Server verlassen.", last("Greeter"));
    }

    @Test
    void vpnAddressIsKickedWithoutSystemVpn() {
        // Marks this address as a proxy for the host's VPN check.
        host.vpn.addProxy("10.66.0.1");
        host.join("Tunneler", "10.66.0.1");
        assertFalse(online("Tunneler"));
        assertTrue(received("Tunneler").stream().anyMatch(line -> line.startsWith("kicked:") && line.contains("VPN and proxy connections are not allowed.")));

        // The node is granted by UUID before Trusted ever joins, so it is in place at login.
        host.luckPerms.addPermission(uuid("Trusted"), "system.vpn");
        host.join("Trusted", "10.66.0.1");
        // An address that is not listed as a proxy is let in.
        host.join("Clean", "10.66.0.2");
        assertTrue(online("Trusted") && online("Clean"));
    }

    @Test
    void vanishedPlayerComesAndGoesSilentlyAndLogoutResetsNickSkinAndVanish() {
        host.join("Watcher", "10.2.1.1");
        // Vanish is set before the join, so the join itself must already be hidden from Watcher.
        VanishManager.setVanish(uuid("Ghost"), true);
        host.join("Ghost", "10.2.1.2");
        assertFalse(host.server.getPlayer(uuid("Watcher")).canSee(host.server.getPlayer(uuid("Ghost"))));
        NickManager.setNickname(uuid("Ghost"), "Phantom", "default");
        // Nick and skin are set while Ghost is online so the quit can be seen to reset them.
        SkinManager.setSkin(uuid("Ghost"), "Watcher");
        host.quit("Ghost");
        // Neither the real name nor the nickname may appear in anything Watcher received, at the
        // join or at the quit.
        assertTrue(received("Watcher").stream().noneMatch(line -> line.contains("Ghost") || line.contains("Phantom")), received("Watcher").toString());
        // After the quit, vanish, nickname and custom skin are all cleared.
        assertFalse(VanishManager.isVanished(uuid("Ghost")) || NickManager.isNicked(uuid("Ghost")) || SkinManager.hasCustomSkin(uuid("Ghost")));
    }

    @Test
    void serverKickLeavesNoLeaveMessage() {
        host.join("Bystander", "10.2.2.1");
        host.join("Kicked", "10.2.2.2");
        host.server.getPlayer(uuid("Kicked")).kickPlayer("Bye");
        assertEquals("kicked: Bye", last("Kicked"));
        // A kick by the server shows its reason only to the kicked player and sends others no
        // 'left the game' line.
        assertTrue(received("Bystander").stream().noneMatch(line -> line.contains("left the game")));
    }

    @Test
    void partyLeaderPullsHisMembersHere() {
        // The party is created and filled before either member has joined; the leader's later join
        // is what moves the follower.
        PartyManager.createParty(uuid("Leader")).addMember(uuid("Follower"));
        host.join("Follower", "10.2.3.1", "Lobby-2");
        host.join("Leader", "10.2.3.2");
        // The network records Follower's move to Lobby-1, the service the leader joined.
        assertEquals(List.of("Lobby-1"), host.network.connections(uuid("Follower")));
        assertTrue(online("Follower"));
    }

    @Test
    void serverBanKicksAtNetworkLoginAndAtJoin() throws Exception {
        host.join("Roamer", "10.2.4.1", "Lobby-2");
        // A join on another service still credits the start coins.
        assertEquals(DefaultConfig.getStartCoins(), PlayerCoinsManager.getCoins(uuid("Roamer")));

        // The ban exists before Outlaw's first login, so the network login itself must reject him.
        BanManager.ban(null, uuid("Outlaw"), BanConfig.getBanReasonByID(2));
        host.join("Outlaw", "10.2.4.2");
        // He never becomes an online network player.
        assertNull(host.network.playerManager().onlinePlayer(uuid("Outlaw")));
        assertTrue(last("Outlaw").startsWith("kicked:") && last("Outlaw").contains("Offense Nickname/Skin"));

        // banned after his network login, while on another service, then sent here
        host.join("Sneaker", "10.2.4.3", "Lobby-2");
        // The row is written to SQL directly rather than through BanManager, as if the ban came
        // while Sneaker was on Lobby-2.
        try (PreparedStatement ban = ServerSystemCore.getSql().prepareStatement("INSERT INTO bans (player, type, reason, expire) VALUES (?, ?, ?, ?)")) {
            ban.setString(1, uuid("Sneaker").toString());
            ban.setString(2, "SERVER");
            ban.setString(3, "Griefing");
            ban.setLong(4, -1);
            ServerSystemCore.getSql().update(ban);
        }
        // Sending him to Lobby-1 through the network executor makes this server's join check find
        // the row and kick him with its reason.
        host.network.playerManager().playerExecutor(uuid("Sneaker")).connect("Lobby-1");
        assertFalse(online("Sneaker"));
        assertTrue(last("Sneaker").startsWith("kicked:") && last("Sneaker").contains("Griefing"));
    }

    @Test
    void chatUsesFormatDisplayNameAndColoursByPermission() {
        host.join("Talker", "10.2.5.1");
        // Without colour nodes, & codes and the &#rrggbb form stay as typed, and the % passes
        // unchanged.
        say("Talker", "&chi &#ff0000x 100%");
        assertEquals("Talker §8» §7&chi &#ff0000x 100%", last("Talker"));
        host.luckPerms.addPermission(uuid("Talker"), "system.chat.color.codes");
        say("Talker", "&chi &#ff0000x");
        // system.chat.color.codes turns &c into §c but leaves the hex form alone.
        assertEquals("Talker §8» §7§chi &#ff0000x", last("Talker"));
        host.luckPerms.addPermission(uuid("Talker"), "system.chat.color.rgb");
        say("Talker", "&#00ff00x");
        // With system.chat.color.rgb, &#00ff00 becomes §x followed by one §-prefixed character per
        // hex digit.
        assertEquals("Talker §8» §7§x§0§0§f§f§0§0x", last("Talker"));

        int lines = received("Talker").size();
        say("Talker", "§c  ");
        // A message made of only a colour code and spaces produces no line at all.
        assertEquals(lines, received("Talker").size());

        // Reason 1 allows the join, but the first chat line gets Muted kicked and his words reach
        // nobody.
        BanManager.ban(null, uuid("Muted"), BanConfig.getBanReasonByID(1));
        host.join("Muted", "10.2.5.2");
        say("Muted", "let me talk");
        assertFalse(online("Muted"));
        assertTrue(last("Muted").startsWith("kicked:") && last("Muted").contains("Offense Message"));
        assertTrue(received("Talker").stream().noneMatch(line -> line.contains("let me talk")));
    }

    @Test
    void commandsAreBlockedWithoutTheirPermission() {
        host.join("Plain", "10.2.6.1");
        host.join("Staff", "10.2.6.2");
        for (String node : List.of("system.commands", "system.plugins", "system.version"))
            host.luckPerms.addPermission(uuid("Staff"), node);
        // Staff's nodes let each line through to the server, which answers 'Unknown command',
        // while Plain is stopped earlier and never receives that line.
        for (String command : List.of("/pl", "/plugins", "/me waves", "/menu", "/tellraw x", "/minecraft:say hi", "/execute x", "//calc 1")) {
            say("Plain", command);
            say("Staff", command);
            assertEquals("Unknown command", last("Staff"), command);
        }
        assertTrue(received("Plain").stream().noneMatch(line -> line.equals("Unknown command")));
        // /ver is blocked for Plain but goes through for Staff, who holds system.version.
        assertFalse(host.server.command(uuid("Plain"), "/ver"));
        assertTrue(host.server.command(uuid("Staff"), "/ver"));

        // system.commands lets namespaced commands through, but not the plugin and version lists
        host.join("Helper", "10.2.6.3");
        host.luckPerms.addPermission(uuid("Helper"), "system.commands");
        say("Helper", "/bukkit:pl");
        say("Helper", "/bukkit:version");
        // The namespaced plugin and version commands are stopped for Helper, so no 'Unknown
        // command' comes back, while /minecraft:say gets through.
        assertTrue(received("Helper").stream().noneMatch(line -> line.equals("Unknown command")));
        say("Helper", "/minecraft:say hi");
        assertEquals("Unknown command", last("Helper"));
    }

    @Test
    void nametagShowsGroupAndFollowsPromotion() {
        host.luckPerms.createGroup("mod", 80, "§9[Mod] ", " §7*");
        host.join("Ranked", "10.2.7.1");
        host.join("Watcher", "10.2.7.2");
        CraftPlayer ranked = host.server.getPlayer(uuid("Ranked"));
        // Before promotion the tab name is the bare name.
        assertEquals("Ranked", ranked.getPlayerListName());
        // promote returns the name of the new group.
        assertEquals("mod", host.luckPerms.promote(uuid("Ranked")));
        assertEquals("§9[Mod] Ranked §7*", ranked.getPlayerListName());
        assertTrue(ranked.getScoreboard().getTeam("919_mod").hasEntry("Ranked"));
        // After promotion the tab name carries the group's prefix and suffix, Ranked sits in the
        // group's scoreboard team, and Watcher's scoreboard shows the same prefix for him.
        assertEquals("§9[Mod] ", host.server.getPlayer(uuid("Watcher")).getScoreboard().getEntryTeam("Ranked").getPrefix());
        NickManager.setNickname(uuid("Ranked"), "Incognito", "default");
        // A nickname replaces the whole tab name, the group prefix and suffix included.
        assertEquals("Incognito", ranked.getPlayerListName());
        NickManager.removeNickname(uuid("Ranked"));
        assertEquals("default", host.luckPerms.demote(uuid("Ranked")));
        // Removing the nick and demoting back to default restores the bare name.
        assertEquals("Ranked", ranked.getPlayerListName());
    }

    @Test
    void disabledCommandIsRefused() {
        host.join("Payer", "10.2.8.1");
        host.luckPerms.addPermission(uuid("Payer"), "*");
        // Even with '*', /pay answers with the no-permission text, and the coin balance stays at
        // the start amount.
        say("Payer", "/pay Talker 5");
        assertEquals(DefaultConfig.getDefaultLanguage().getTranslation("translations.command.no_perms", true), last("Payer"));
        assertEquals(DefaultConfig.getStartCoins(), PlayerCoinsManager.getCoins(uuid("Payer")));
    }

    @Test
    void chatFormatsFillTheSystemPrefixAndDisplayNamesTolerateMissingMeta() {
        // Every listed chat format must start with the configured prefix followed by '['.
        for (String type : List.of("team", "clan", "party", "friend", "msg.send", "msg.get"))
            assertTrue(DefaultConfig.getChatFormat(type).startsWith(DefaultConfig.getPrefix() + "["), type);
        assertTrue(DefaultConfig.getChatFormat("team").contains("%display%"));

        UUID plain = uuid("Nobody");
        host.join("Nobody", "10.2.9.1", "Lobby-2");
        assertEquals("Nobody", NickManager.getDisplayName(plain, true));
        // A player with no nick falls back to his plain name in both display-name forms.
        assertEquals("Nobody", NickManager.getDisplayName(plain, false));
    }
}
