/*
 * Formats and filters player chat. It cancels messages that are blank, kicks players under a chat
 * ban, and builds the line from the configured global format. The display name fills %display%.
 * The message fills %message% after color handling that depends on permissions:
 * system.chat.color.codes enables & codes through colorize, and system.chat.color.rgb enables
 * &#RRGGBB through translateHexColorCodes. Holding both applies the hex step first.
 */
package net.quarinex.serversystem.spigot.listeners;

import jakarta.inject.Singleton;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.configs.DefaultConfig;
import net.quarinex.serversystem.core.managers.BanManager;
import net.quarinex.serversystem.core.managers.LanguageManager;
import net.quarinex.serversystem.core.managers.NickManager;
import net.quarinex.serversystem.core.utils.objects.ban.BanType;
import net.quarinex.serversystem.core.utils.objects.history.ban.BanHistory;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

@Singleton
public class ChatListener implements Listener {

    public ChatListener() {}

    /**
     * Replaces & with the section sign only where a valid color or format code follows it, so
     * "&aHi" becomes "§aHi" and any other & stays as typed.
     */
    public static String colorize(String message) {
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    /**
     * Matches & and # followed by exactly six hex digits in either case, and captures the digits
     * as group 1.
     */
    private static final Pattern HEX_PATTERN = Pattern.compile("&#([A-Fa-f0-9]{6})");

    // Turns "&#RRGGBB" into Bukkit's "§x§R§R§G§G§B§B" hex color form
    public static String translateHexColorCodes(String message) {

        final char colorChar = ChatColor.COLOR_CHAR;

        Matcher matcher = HEX_PATTERN.matcher(message);
        // The capacity is only a starting size. Each match grows from 8 to 14 characters, and the
        // buffer expands as needed.
        StringBuffer buffer = new StringBuffer(message.length() + 4 * 8);

        while (matcher.find()) {

            String group = matcher.group(1);

            // For example, "&#FF8800" becomes "§x§F§F§8§8§0§0". The replacement never contains $
            // or a backslash, so appendReplacement needs no quoting.
            matcher.appendReplacement(buffer, colorChar + "x"
                    + colorChar + group.charAt(0) + colorChar + group.charAt(1)
                    + colorChar + group.charAt(2) + colorChar + group.charAt(3)
                    + colorChar + group.charAt(4) + colorChar + group.charAt(5)
            );
        }

        // Copies the text after the last match, so a message with no hex codes comes back
        // unchanged.
        return matcher.appendTail(buffer).toString();
    }

    /**
     * HIGHEST runs after the lower-priority handlers, so the format set here replaces any format
     * they set.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onChat(AsyncPlayerChatEvent event) {

        String format = DefaultConfig.getChatFormat("global");

        // Fills in the sender's display name from NickManager before the message is checked.
        format = format.replace("%display%", NickManager.getDisplayName(event.getPlayer().getUniqueId(), false));

        // Block spam
        if (ChatColor.stripColor(event.getMessage()).trim().isEmpty()) {
            // A message that is empty once § codes and surrounding whitespace are removed is
            // dropped without being sent.
            event.setCancelled(true);
            return;
        }

        // Check if a player is muted
        if (BanManager.isBanned(event.getPlayer().getUniqueId())) {

            BanHistory history = BanManager.getCurrentBan(event.getPlayer().getUniqueId());

            // Only CHAT bans act here. A player under any other ban type chats normally.
            if (history.getBanType() == BanType.CHAT) {
                // Kick the player as the 'Chat-Ban' prevents him from using the chat
                ServerSystemCore.getPluginAPI().getCloudPlayerManager().playerExecutor(event.getPlayer().getUniqueId()).kick(Component.text(LanguageManager.getTranslation("interfaces.ban", LanguageManager.getPlayerLanguage(event.getPlayer().getUniqueId()), true, new HashMap<String, String>() {{
                    put("%reason%", history.getReason());
                    // Bans with no staff UUID show the configured system name. Other bans show the
                    // UUID as text.
                    put("%staff%", history.getStaffUUID() == null ? DefaultConfig.getSystemName() : history.getStaffUUID().toString());
                    put("%date%", history.getDate());
                    put("%expire%", BanManager.calculateTimeString(history.getExpire(), event.getPlayer().getUniqueId()));
                }})));

                // The event is also cancelled, so the message is not broadcast while the kick is
                // carried out.
                event.setCancelled(true);
                return;
            }
        }

        // Check player message color format; '%' is escaped so the whole line is taken literally as the format
        event.setFormat(format.replace("%message%", (event.getPlayer().hasPermission("system.chat.color.codes") && event.getPlayer().hasPermission("system.chat.color.rgb") ? colorize(translateHexColorCodes(event.getMessage())) : (event.getPlayer().hasPermission("system.chat.color.codes") ? colorize(event.getMessage()) : (event.getPlayer().hasPermission("system.chat.color.rgb") ? translateHexColorCodes(event.getMessage()) : event.getMessage())))).replace("%", "%%"));
    }

}
