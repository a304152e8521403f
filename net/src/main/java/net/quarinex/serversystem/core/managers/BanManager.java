/*
 * Static helpers that write kicks, warnings and bans to SQL tables, read them back and format ban
 * durations for players. A ban is stored twice: "bans" holds the active row, and "banhistory"
 * keeps every ban ever issued. Kicks and warnings go only to their own history tables. Each
 * recorded punishment runs a threshold check on the history counts, which can escalate to an
 * automatic ban through the shared systemBan reason. Expired bans are removed lazily when
 * getCurrentBan or isBanned reads them. After the writes, online targets are disconnected with a
 * translated message and a matching event is fired.
 */
package net.quarinex.serversystem.core.managers;

import jakarta.inject.Singleton;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;

import net.kyori.adventure.text.Component;
import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.configs.DefaultConfig;
import net.quarinex.serversystem.core.events.player.ban.PlayerBannedEvent;
import net.quarinex.serversystem.core.events.player.ban.PlayerKickedEvent;
import net.quarinex.serversystem.core.events.player.ban.PlayerUnbannedEvent;
import net.quarinex.serversystem.core.events.player.ban.PlayerWarnedEvent;
import net.quarinex.serversystem.core.utils.objects.ban.BanType;
import net.quarinex.serversystem.core.utils.objects.ban.CustomBanReason;
import net.quarinex.serversystem.core.utils.objects.history.ban.BanHistory;
import net.quarinex.serversystem.core.utils.objects.history.ban.KickHistory;
import net.quarinex.serversystem.core.utils.objects.history.ban.WarnHistory;

@Singleton
public class BanManager {
    /**
     * Shared reason for automatic bans. It stays null until initialize runs, and ban compares
     * against it by reference to skip the threshold check.
     */
    @Getter
    private static CustomBanReason systemBan;

    /**
     * Must run before any kick, warning or ban reaches a threshold, because
     * checkPunishmentThresholds passes systemBan to ban, which reads its fields.
     */
    public static void initialize() {
        systemBan = new CustomBanReason("Too many punishments", "", BanType.SERVER, "permanent", Integer.MAX_VALUE);
    }


    /**
     * Takes an absolute expiry timestamp in epoch milliseconds and renders the time left until it
     * through the player's translation template. The time is split into years, 30-day months,
     * weeks, days, hours, minutes and seconds. For example, 90061000 ms left gives 1 day, 1 hour,
     * 1 minute and 1 second, with the larger units at 0.
     */
    public static String calculateTimeString(long millis, UUID playerUUID) {
        // Zero and negative values, including the -1 used for permanent bans, return the permanent
        // translation instead of a duration.
        if (millis <= 0) {
            return LanguageManager.getPlayerLanguage(playerUUID).getTranslation("translations.time.permanent", true);
        }
        // Turns the timestamp into remaining milliseconds; the splitting below treats this as the
        // time left.
        millis -= System.currentTimeMillis();
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        long minutes = seconds / 60;
        long hours = minutes / 60;

        // Each larger unit is taken from the running total before the smaller one is cut to its
        // remainder. So years absorb 365-day blocks, months then take 30-day blocks of what is
        // left, and weeks take 7-day blocks of the rest.
        long days = hours / 24;
        long years = days / 365;
        days %= 365;

        long months = days / 30;
        days %= 30;

        long weeks = days / 7;
        days %= 7;

        hours %= 24;
        minutes %= 60;
        seconds %= 60;

        // These copies exist because the anonymous HashMap initializer can capture only
        // effectively final locals. These four were reassigned above, while years and months never
        // were.
        long finalMinutes = minutes;
        long finalSeconds = seconds;
        long finalHours = hours;
        long finalDays = days;

        return LanguageManager.getTranslation("translations.time.format", LanguageManager.getPlayerLanguage(playerUUID), true, new HashMap<String, Object>() {{
            put("%y%", String.valueOf(years));
            put("%m%", String.valueOf(months));
            put("%w%", String.valueOf(weeks));
            put("%d%", String.valueOf(finalDays));
            put("%h%", String.valueOf(finalHours));
            put("%min%", String.valueOf(finalMinutes));
            put("%s%", String.valueOf(finalSeconds));
        }});
    }
    /**
     * Parses a duration such as "1d 2h30m" by adding up every number-unit pair it finds: 86400000
     * + 7200000 + 1800000 = 95400000. Text that matches no pair is skipped, so null, empty or
     * unparsable input all give 0.
     */
    public static long toMillis(String input) {
        if (input == null || input.isEmpty()) return 0L;

        long totalMillis = 0;

        // MO is listed before M in the alternation, so "2mo" is read as months, and matching
        // ignores case. Units use fixed lengths: a year is 365 days and a month is 30 days.
        Pattern pattern = Pattern.compile("(\\d+)\\s*(Y|MO|W|D|H|M|S)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(input);

        while (matcher.find()) {
            // Integer.parseInt throws NumberFormatException for a digit run beyond the int range.
            // Multiplying by a long literal first keeps each product in long arithmetic.
            int value = Integer.parseInt(matcher.group(1));
            String unit = matcher.group(2).toUpperCase();

            switch (unit) {
                case "Y" -> totalMillis += value * 365L * 24 * 60 * 60 * 1000;
                case "MO" -> totalMillis += value * 30L * 24 * 60 * 60 * 1000;
                case "W" -> totalMillis += value * 7L * 24 * 60 * 60 * 1000;
                case "D" -> totalMillis += value * 24L * 60 * 60 * 1000;
                case "H" -> totalMillis += value * 60L * 60 * 1000;
                case "M" -> totalMillis += value * 60L * 1000;
                case "S" -> totalMillis += value * 1000L;
            }
        }

        return totalMillis;
    }

    /**
     * Writes the ban, runs the threshold check, then disconnects the target and fires the event.
     * Returns the new record, or null after printing the stack trace when a SQL statement fails.
     */
    public static BanHistory ban(UUID staffUUID, UUID targetUUID, CustomBanReason banReason) {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // A timed ban is stored with the moment it ends; -1 stays permanent.
        BanHistory element = new BanHistory(targetUUID, staffUUID, date, banReason.reason(), banReason.banType(), banReason.getTime() == -1 ? -1 : System.currentTimeMillis() + banReason.getTime());
        try {
            // A new ban replaces the player's current one, so "bans" holds a single active row per player.
            try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("DELETE FROM bans WHERE player = ?")) {
                stmt.setString(1, element.getPlayerUUID().toString());
                ServerSystemCore.getSql().update(stmt);
            }

            try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("INSERT INTO bans (player, staff, type, reason, created, expire) VALUES (?, ?, ?, ?, ?, ?)")) {
                stmt.setString(1, element.getPlayerUUID().toString());
                // A null staff is stored as the configured system name rather than a UUID.
                stmt.setString(2, element.getStaffUUID() == null ? DefaultConfig.getSystemName() : element.getStaffUUID().toString());
                stmt.setString(3, element.getBanType().name());
                stmt.setString(4, element.getReason());
                stmt.setString(5, element.getDate());
                stmt.setLong(6, element.getExpire());
                ServerSystemCore.getSql().update(stmt);
            }


            // banhistory keeps every ban, including replaced and automatic ones, and it is the
            // table the ban threshold counts.
            try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("INSERT INTO banhistory (player, staff, type, reason, created, expire) VALUES (?, ?, ?, ?, ?, ?)")) {
                stmt.setString(1, element.getPlayerUUID().toString());
                stmt.setString(2, element.getStaffUUID() == null ? DefaultConfig.getSystemName() : element.getStaffUUID().toString());
                stmt.setString(3, element.getBanType().name());
                stmt.setString(4, element.getReason());
                stmt.setString(5, element.getDate());
                stmt.setLong(6, element.getExpire());
                ServerSystemCore.getSql().update(stmt);
            }

            // The system ban itself must not trigger another threshold check
            if(banReason != systemBan && checkPunishmentThresholds(targetUUID)) return element;

            // Only SERVER bans disconnect an online target; other ban types are recorded and
            // announced without a kick.
            if(element.getBanType() == BanType.SERVER && ServerSystemCore.getPluginAPI().getCloudPlayerManager().onlinePlayer(targetUUID) != null) {
                ServerSystemCore.getPluginAPI().getCloudPlayerManager().playerExecutor(targetUUID).kick(Component.text(LanguageManager.getTranslation("interfaces.ban", LanguageManager.getPlayerLanguage(targetUUID), true, new HashMap<String, String>() {{
                    put("%reason%", element.getReason());
                    put("%staff%", element.getStaffUUID() == null ? DefaultConfig.getSystemName() : element.getStaffUUID().toString());
                    put("%date%", element.getDate());
                    put("%expire%", calculateTimeString(element.getExpire(), targetUUID));
                }})));
            }
            ServerSystemCore.getCustomEventManager().executeEvent(new PlayerBannedEvent(element));
            return element;
        }catch(SQLException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the player's row from "bans" and rebuilds it as a BanHistory. Returns null when there
     * is no row, when the row has expired, or when a SQLException occurs. An unknown type name
     * makes BanType.valueOf throw, and that is not caught here.
     */
    public static BanHistory getCurrentBan(UUID playerUUID) {
        try {
            try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("SELECT * FROM bans WHERE player = ? LIMIT 1")) {
                stmt.setString(1, playerUUID.toString());
                ResultSet rs = stmt.executeQuery();

                if (rs.next()) {
                    long expire = rs.getLong("expire");

                    // Falls abgelaufen -> automatisch entbannen
                    if (expire != -1 && System.currentTimeMillis() > expire) {
                        // unban also fires PlayerUnbannedEvent, so the first read after expiry
                        // announces the unban.
                        unban(playerUUID);
                        return null;
                    }

                    UUID staff = null;
                    // Any staff value that UUID.fromString rejects leaves staff null. That is how
                    // rows written with the system name read back when that name is not a UUID
                    // string.
                    try {
                        staff = UUID.fromString(rs.getString("staff"));
                    } catch (Exception ignored) {}

                    BanType type = BanType.valueOf(rs.getString("type"));
                    String reason = rs.getString("reason");
                    String created = rs.getString("created");

                    return new BanHistory(playerUUID, staff, created, reason, type, expire);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes only the active row; banhistory is left alone, so past bans still count toward the
     * threshold. Returns true and fires PlayerUnbannedEvent only when a row was actually deleted.
     */
    public static boolean unban(UUID targetUUID) {
        try {
            try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("DELETE FROM bans WHERE player = ?")) {
                stmt.setString(1, targetUUID.toString());

                int affected = ServerSystemCore.getSql().update(stmt);
                if (affected > 0) {
                    ServerSystemCore.getCustomEventManager().executeEvent(new PlayerUnbannedEvent(targetUUID));
                    return true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * With saveToHistory false, nothing is written and no threshold check runs, but an online
     * target is still kicked and the event still fires. On a SQL failure, null is returned and the
     * player is not kicked.
     */
    public static KickHistory kick(UUID staffUUID, UUID targetUUID, String reason, boolean saveToHistory) {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        KickHistory element = new KickHistory(targetUUID, staffUUID, date, reason);
        if(saveToHistory) {
            try {
                try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("INSERT INTO kickhistory (player, staff, reason, created) VALUES (?, ?, ?, ?)")) {
                    stmt.setString(1, element.getPlayerUUID().toString());
                    // Tests the staffUUID parameter, which is the same value held in element,
                    // before falling back to the system name.
                    stmt.setString(2, staffUUID == null ? DefaultConfig.getSystemName() : element.getStaffUUID().toString());
                    stmt.setString(3, element.getReason());
                    stmt.setString(4, element.getDate());
                    ServerSystemCore.getSql().update(stmt);

                    // The tenth recorded kick escalates to the system ban. This call then returns
                    // without its own kick message or PlayerKickedEvent.
                    if(checkPunishmentThresholds(targetUUID)) return element;
                }
            } catch (SQLException exception) {
                exception.printStackTrace();
                return null;
            }
        }

        // An offline target is not disconnected, but the kick is still returned and the event
        // still fires.
        if(ServerSystemCore.getPluginAPI().getCloudPlayerManager().onlinePlayer(targetUUID) != null) {
            ServerSystemCore.getPluginAPI().getCloudPlayerManager().playerExecutor(targetUUID).kick(Component.text(LanguageManager.getTranslation("interfaces.kick", LanguageManager.getPlayerLanguage(targetUUID), true, new HashMap<String, String>() {{
                put("%reason%", element.getReason());
                put("%staff%", element.getStaffUUID() == null ? DefaultConfig.getSystemName() : element.getStaffUUID().toString());
                put("%date%", element.getDate());
            }})));
        }
        ServerSystemCore.getCustomEventManager().executeEvent(new PlayerKickedEvent(element));
        return element;
    }
    /**
     * Records the warning first, then disconnects an online target with the warn message as its
     * kick text. Returns null after printing the stack trace if the insert fails.
     */
    public static WarnHistory warn(UUID staffUUID, UUID targetUUID, String reason) {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        WarnHistory element = new WarnHistory(targetUUID, staffUUID, date, reason);
        try {
            try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("INSERT INTO warnhistory (player, staff, reason, created) VALUES (?, ?, ?, ?)")) {
                stmt.setString(1, element.getPlayerUUID().toString());
                stmt.setString(2, staffUUID == null ? DefaultConfig.getSystemName() : element.getStaffUUID().toString());
                stmt.setString(3, element.getReason());
                stmt.setString(4, element.getDate());
                ServerSystemCore.getSql().update(stmt);

                // The tenth recorded warning escalates to the system ban and skips the warn
                // message and PlayerWarnedEvent.
                if(checkPunishmentThresholds(targetUUID)) return element;

                if(ServerSystemCore.getPluginAPI().getCloudPlayerManager().onlinePlayer(targetUUID) != null) {
                    ServerSystemCore.getPluginAPI().getCloudPlayerManager().playerExecutor(targetUUID).kick(Component.text(LanguageManager.getTranslation("interfaces.warn", LanguageManager.getPlayerLanguage(targetUUID), true, new HashMap<String, String>() {{
                        put("%reason%", element.getReason());
                        put("%staff%", element.getStaffUUID() == null ? DefaultConfig.getSystemName() : element.getStaffUUID().toString());
                        put("%date%", element.getDate());
                    }})));
                }
                ServerSystemCore.getCustomEventManager().executeEvent(new PlayerWarnedEvent(element));
                return element;
            }
        } catch (SQLException exception) {
            exception.printStackTrace();
            return null;
        }
    }
    /**
     * Uses the same expiry rule as getCurrentBan but builds no record. An expire of -1 means
     * permanent, and a ban counts until the current time passes expire, so an expire equal to now
     * is still banned. An expired row is removed through unban before false is returned.
     */
    public static boolean isBanned(UUID playerUUID) {
        try {
            try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("SELECT * FROM bans WHERE player = ?")) {
                stmt.setString(1, playerUUID.toString());
                ResultSet rs = stmt.executeQuery();

                if (rs.next()) {
                    long expire = rs.getLong("expire");

                    if (expire == -1) return true; // permanent

                    if (System.currentTimeMillis() > expire) {
                        unban(playerUUID);
                        return false;
                    }

                    return true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }
    /**
     * Counts the full kick, warning and ban histories with three queries, and bans through
     * systemBan when any one reaches its limit: 10 kicks, 10 warnings or 5 bans. Nothing in this
     * class removes history rows. So once a count is at its limit, every later kick, warning or
     * ban that runs this check escalates again. Returns true when it issued the ban.
     */
    private static boolean checkPunishmentThresholds(UUID targetUUID) {
        int kicks = getKickHistory(targetUUID).size();
        int warns = getWarnHistory(targetUUID).size();
        int bans = getBanHistory(targetUUID).size();

        if (kicks >= 10 || warns >= 10 || bans >= 5) {
            ban(null, targetUUID, systemBan);
            return true;
        }

        return false;
    }

    /**
     * Returns the newest entries first: created is written as yyyy-MM-dd HH:mm:ss, so sorting the
     * text also sorts by time. Returns an empty list when there are no rows or when a SQLException
     * occurs, so a failing database makes the threshold count read as zero.
     */
    public static List<BanHistory> getBanHistory(UUID playerUUID) {
        List<BanHistory> list = new ArrayList<>();
        try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("SELECT * FROM banhistory WHERE player = ? ORDER BY created DESC")) {
            stmt.setString(1, playerUUID.toString());
            ResultSet rs = stmt.executeQuery();

            while (rs.next()) {
                UUID staff = null;
                try {
                    staff = UUID.fromString(rs.getString("staff"));
                } catch (Exception ignored) {}

                String date = rs.getString("created");
                String reason = rs.getString("reason");
                BanType type = BanType.valueOf(rs.getString("type"));
                long expire = rs.getLong("expire");

                list.add(new BanHistory(playerUUID, staff, date, reason, type, expire));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Same pattern as getBanHistory but for kickhistory, with no type or expiry columns. Staff
     * values that are not UUIDs read back as null.
     */
    public static List<KickHistory> getKickHistory(UUID playerUUID) {
        List<KickHistory> list = new ArrayList<>();
        try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("SELECT * FROM kickhistory WHERE player = ? ORDER BY created DESC")) {
            stmt.setString(1, playerUUID.toString());
            ResultSet rs = stmt.executeQuery();

            while (rs.next()) {
                UUID staff = null;
                try {
                    staff = UUID.fromString(rs.getString("staff"));
                } catch (Exception ignored) {}

                String date = rs.getString("created");
                String reason = rs.getString("reason");

                list.add(new KickHistory(playerUUID, staff, date, reason));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Reads warnhistory the same way; these rows are the ones the warning threshold counts.
     */
    public static List<WarnHistory> getWarnHistory(UUID playerUUID) {
        List<WarnHistory> list = new ArrayList<>();
        try (PreparedStatement stmt = ServerSystemCore.getSql().prepareStatement("SELECT * FROM warnhistory WHERE player = ? ORDER BY created DESC")) {
            stmt.setString(1, playerUUID.toString());
            ResultSet rs = stmt.executeQuery();

            while (rs.next()) {
                UUID staff = null;
                try {
                    staff = UUID.fromString(rs.getString("staff"));
                } catch (Exception ignored) {}

                String date = rs.getString("created");
                String reason = rs.getString("reason");

                list.add(new WarnHistory(playerUUID, staff, date, reason));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }
}
