/*
 * Pins the time rules beneath the punishment commands. It covers parsing duration strings into
 * milliseconds, the countdown text built from an expiry stamp, and the end of a timed ban. It also
 * covers the counts at which repeated bans, warns or kicks become a permanent server ban.
 * BanManager and BanConfig are called directly, not through chat commands.
 */
package net.quarinex.serversystem.spigot.commands.ban;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.quarinex.serversystem.PluginTest;
import net.quarinex.serversystem.core.configs.BanConfig;
import net.quarinex.serversystem.core.managers.BanManager;
import net.quarinex.serversystem.core.utils.objects.ban.BanType;
import net.quarinex.serversystem.core.utils.objects.ban.CustomBanReason;

import org.junit.jupiter.api.Test;

/** The rules the punishment commands rest on: time parsing and display, expiry, thresholds. */
class BanRulesTest extends PluginTest {

    /**
     * One day in milliseconds; the 1000L factor makes the product a long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    void parsesDurations() {
        // Units are case-insensitive and a year counts 365 days, a month 30. For example, "1y 2mo
        // 3d" gives 365 + 60 + 3 days. An empty string yields 0, and a reason whose time is
        // "PERMANENT" reports -1.
        assertEquals(7 * DAY, BanManager.toMillis("0Y 0MO 1W 0D 0H 0M 0S"));
        assertEquals(365 * DAY + 60 * DAY + 3 * DAY, BanManager.toMillis("1y 2mo 3d"));
        assertEquals(90 * 60 * 1000L + 5000, BanManager.toMillis("1h 30m 5s"));
        assertEquals(0, BanManager.toMillis(""));
        assertEquals(-1, new CustomBanReason("r", "p", BanType.SERVER, "PERMANENT", 1).getTime());
        assertEquals(7 * DAY, BanConfig.getBanReasonByID(1).getTime());
    }

    @Test
    void showsTimeLeftUntilTheEnd() {
        UUID player = uuid("TimeReader");
        assertEquals("permanent", BanManager.calculateTimeString(-1, player));
        // The extra 500 ms keeps the remainder at least a full week when the string is built a
        // moment later, so it reads 1w. For 400 days, 400 - 365 = 35 gives 1y, then 35 - 30 = 5
        // gives 1mo and 5d with 0w.
        assertEquals("0y 0mo 1w 0d 0h 0m 0s", BanManager.calculateTimeString(System.currentTimeMillis() + 7 * DAY + 500, player));
        assertEquals("1y 1mo 0w 5d 2h 0m 0s", BanManager.calculateTimeString(System.currentTimeMillis() + 400 * DAY + 2 * 3600_000L + 500, player));
    }

    @Test
    void timedBanEndsAndPermanentStays() throws InterruptedException {
        UUID player = uuid("ShortBan");
        long before = System.currentTimeMillis();
        BanManager.ban(null, player, new CustomBanReason("short", "p", BanType.SERVER, "1s", 90));
        long expire = BanManager.getCurrentBan(player).getExpire();
        // The stamp is set between the two clock reads, so expiry lies between the start plus one
        // second and now plus one second.
        assertTrue(expire >= before + 1000 && expire <= System.currentTimeMillis() + 1000, String.valueOf(expire));
        assertTrue(BanManager.isBanned(player));
        // After 1.2 s the one-second ban has passed: isBanned turns false and getCurrentBan
        // returns null, so an expired ban counts as none.
        Thread.sleep(1200);
        assertFalse(BanManager.isBanned(player));
        assertNull(BanManager.getCurrentBan(player));

        // Reason 7 from the ban config carries expiry -1, the permanent marker.
        BanManager.ban(null, player, BanConfig.getBanReasonByID(7));
        assertEquals(-1, BanManager.getCurrentBan(player).getExpire());
        assertTrue(BanManager.isBanned(player));
    }

    @Test
    void fifthBanTenthWarnAndTenthKickBanForGood() {
        UUID banned = uuid("FiveBans"), warned = uuid("TenWarns"), kicked = uuid("TenKicks");
        for (int i = 1; i <= 5; i++) {
            BanManager.ban(null, banned, BanConfig.getBanReasonByID(1));
            // The first four bans keep the configured reason text; the fifth replaces it with the
            // threshold message.
            assertEquals(i < 5 ? "Offense Message" : "Too many punishments", BanManager.getCurrentBan(banned).getReason());
        }
        for (int i = 1; i <= 10; i++) {
            BanManager.warn(null, warned, "w");
            BanManager.kick(null, kicked, "k", true);
            // Warns and kicks each trip the ban on the tenth call and not before; the loop below
            // checks all three end as permanent SERVER bans.
            assertEquals(i == 10, BanManager.isBanned(warned));
            assertEquals(i == 10, BanManager.isBanned(kicked));
        }
        for (UUID player : new UUID[]{banned, warned, kicked}) {
            assertEquals(BanType.SERVER, BanManager.getCurrentBan(player).getBanType());
            assertEquals(-1, BanManager.getCurrentBan(player).getExpire());
        }
    }
}
