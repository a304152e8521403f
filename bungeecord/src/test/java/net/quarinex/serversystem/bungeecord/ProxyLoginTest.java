package net.quarinex.serversystem.bungeecord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.quarinex.serversystem.core.configs.DefaultConfig;
import net.quarinex.serversystem.core.managers.BanManager;
import net.quarinex.serversystem.core.managers.LanguageManager;
import net.quarinex.serversystem.core.managers.PartyManager;
import net.quarinex.serversystem.core.managers.PlayerCoinsManager;
import net.quarinex.serversystem.core.utils.objects.Party;
import net.quarinex.serversystem.core.utils.objects.ban.BanType;
import net.quarinex.serversystem.core.utils.objects.ban.CustomBanReason;

import org.junit.jupiter.api.Test;

class ProxyLoginTest extends ProxyTest {

    @Test
    void firstLoginGetsStartCoinsOnce() {
        // On the first login the player's balance must equal the configured start coins.
        host.join("Newbie", "10.2.0.1");
        assertEquals(DefaultConfig.getStartCoins(), PlayerCoinsManager.getCoins(uuid("Newbie")));
        // Setting a distinct balance makes a second grant visible: if the start coins were given
        // on every login, the rejoin below would bring the balance back to the start value instead
        // of 5.
        PlayerCoinsManager.setCoins(uuid("Newbie"), 5);
        host.quit("Newbie");
        host.join("Newbie", "10.2.0.1");
        assertEquals(5, PlayerCoinsManager.getCoins(uuid("Newbie")));
    }

    @Test
    void serverBanKicksWithBanScreenOtherBansPass() {
        // Cheater gets a SERVER ban and Chatter a CHAT ban, both for "2d", before either joins;
        // only the server ban should stop the login.
        BanManager.ban(null, uuid("Cheater"), new CustomBanReason("Flying", "", BanType.SERVER, "2d", 90));
        BanManager.ban(null, uuid("Chatter"), new CustomBanReason("Spam", "", BanType.CHAT, "2d", 91));
        host.join("Cheater", "10.2.0.2");
        host.join("Chatter", "10.2.0.3");

        List<String> screen = received("Cheater");
        // The kick must be the only line Cheater receives, so the ban screen is not followed by
        // any other message.
        assertEquals(1, screen.size(), screen.toString());
        assertTrue(screen.get(0).startsWith("kicked: ") && screen.get(0).contains("Flying"), screen.get(0));
        // The remaining time is counted from the moment of the ban, so "2d" less the few moments
        // the test has run shows as 1d 23h 59m, with the larger units printed as zero.
        assertTrue(screen.get(0).contains("0y 0mo 0w 1d 23h 59m"), screen.get(0));
        assertTrue(received("Chatter").isEmpty());
        // Collecting the online UUIDs proves the kick really removed Cheater from the proxy, while
        // the chat ban leaves Chatter connected.
        List<UUID> online = host.proxy.getPlayers().stream().map(ProxiedPlayer::getUniqueId).toList();
        assertTrue(online.contains(uuid("Chatter")) && !online.contains(uuid("Cheater")), online.toString());
    }

    @Test
    void vpnAddressIsKickedUnlessSystemVpn() {
        // Marks this address as a proxy in the stub VPN service, so every player joining from it
        // is checked.
        host.vpn.addProxy("10.6.6.6");
        // The permission is given before the join, so it is already in place when the login check
        // runs.
        host.luckPerms.addPermission(uuid("Trusted"), "system.vpn");
        host.join("Tunnel", "10.6.6.6");
        host.join("Trusted", "10.6.6.6");
        host.join("Clean", "10.2.0.4");

        // The expected reason is read from the player's language rather than written out, so the
        // test follows whatever the translation files say.
        String vpnKick = LanguageManager.getPlayerLanguage(uuid("Tunnel")).getTranslation("translations.vpn.kick", true);
        assertEquals(1, received("Tunnel").size());
        assertTrue(received("Tunnel").get(0).startsWith("kicked: ") && received("Tunnel").get(0).contains("Reason: §e" + vpnKick), received("Tunnel").get(0));
        assertTrue(received("Trusted").isEmpty());
        assertTrue(received("Clean").isEmpty());
    }

    @Test
    void leaderLoginSendsMembersOnMemberLoginDoesNot() {
        List<Throwable> failures = new ArrayList<>();
        // Collects every throwable the proxy logs, so an exception swallowed and logged inside a
        // listener still fails the test at the final assertion.
        host.proxy.getLogger().addHandler(new Handler() {
            public void publish(LogRecord record) {
                if (record.getThrown() != null)
                    failures.add(record.getThrown());
            }
            public void flush() {}
            public void close() {}
        });
        // The party exists before any member is online; the leader has not joined yet.
        Party party = PartyManager.createParty(uuid("Leader"));
        party.addMember(uuid("Member1"));
        party.addMember(uuid("Member2"));
        host.join("Member1", "10.2.0.5");
        host.join("Member2", "10.2.0.6");
        // A member logging in without the leader present must not be sent anywhere.
        assertTrue(received("Member1").isEmpty());

        // The leader joins on Lobby-2, so both members are connected to that service while the
        // leader himself is not moved.
        host.join("Leader", "10.2.0.7", "Lobby-2");
        String service = "Lobby-2";
        assertEquals(List.of(service), host.network.connections(uuid("Member1")));
        assertEquals(List.of(service), host.network.connections(uuid("Member2")));
        assertEquals(List.of(), host.network.connections(uuid("Leader")));

        host.quit("Member2");
        // A member's rejoin must not send anyone: Member1 keeps exactly the one connection from
        // the leader's login.
        host.join("Member2", "10.2.0.6");
        assertEquals(List.of(service), host.network.connections(uuid("Member1")));
        assertEquals(List.of(), failures);
    }
}
