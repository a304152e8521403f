/*
 * Creates config.yml with defaults for any missing setting, then serves the settings through
 * static readers. Readers that format text turn every & into § and fill placeholders. getPrefix
 * inserts the system name, and getChatFormat adds the finished prefix to chat formats. Other
 * placeholders such as %message% are left for the caller. As in the other configs, values already
 * in the file survive, the file is saved on every initialize, and initialize must run before any
 * reader.
 */
package net.quarinex.serversystem.core.configs;

import jakarta.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.managers.LanguageManager;
import net.quarinex.serversystem.core.utils.objects.Language;

import org.bspfsystems.yamlconfiguration.file.YamlConfiguration;

@Singleton
public class DefaultConfig {

    private static File file;
    private static YamlConfiguration configuration;

    public static void initialize() throws IOException {
        file = new File(ServerSystemCore.getPluginAPI().getFolder(), "config.yml");
        file.createNewFile();
        configuration = YamlConfiguration.loadConfiguration(file);
        // Each isSet guard writes only an absent key, so edits in the file are kept across
        // restarts.
        if (!configuration.isSet("systemname")) {
            configuration.set("systemname", "&aExample&eNetwork");
        }
        if (!configuration.isSet("prefix")) {
            // The prefix default embeds the %systemname% placeholder, which getPrefix fills in.
            configuration.set("prefix", "%systemname% &8| &r");
        }
        if (!configuration.isSet("startcoins")) {
            configuration.set("startcoins", 1000);
        }
        if (!configuration.isSet("language")) {
            configuration.set("language", "en_EN");
        }
        if (!configuration.isSet("info")) {
            // getInfo returns these lines raw, with & and %prefix% unconverted.
            configuration.set("info", List.of("&8=============================", "%prefix%INFORMATION", "&8============================="));
        }
        if (!configuration.isSet("format.display")) {
            // getFormat leaves every placeholder here, %prefix% included, for the caller to fill.
            configuration.set("format.display", "%prefix%%nickname%%suffix%%clan%");
        }
        if (!configuration.isSet("format.clan")) {
            configuration.set("format.clan", " &8[&6&l%tag%&8]");
        }
        if (!configuration.isSet("format.chat.global")) {
            configuration.set("format.chat.global", "%display% &8» &7%message%");
        }
        if (!configuration.isSet("format.chat.team")) {
            configuration.set("format.chat.team", "%prefix%[&c&lTEAM CHAT&8] %display% &8» &7%message%");
        }
        if (!configuration.isSet("format.chat.clan")) {
            configuration.set("format.chat.clan", "%prefix%[&6&lCLAN CHAT&8] %display% &8» &7%message%");
        }
        if (!configuration.isSet("format.chat.party")) {
            configuration.set("format.chat.party", "%prefix%[&d&lPARTY CHAT&8] %player% &8» &7%message%");
        }
        if (!configuration.isSet("format.chat.friend")) {
            configuration.set("format.chat.friend", "%prefix%[&e&lFRIEND CHAT&8] %player% &8» &7%message%");
        }
        if (!configuration.isSet("format.chat.msg.send")) {
            configuration.set("format.chat.msg.send", "%prefix%[&b&lMSG&8] &a%senderdisplay% &8→ &a%targetdisplay% &8» &7%message%");
        }
        if (!configuration.isSet("format.chat.msg.get")) {
            configuration.set("format.chat.msg.get", "%prefix%[&b&lMSG&8] &a%targetdisplay% &8→ &a%senderdisplay% &8» &7%message%");
        }
        if (!configuration.isSet("disabledcommands")) {
            // Double-brace initialization builds an anonymous ArrayList subclass; the three names
            // are stored as a YAML list and returned by getDisabledCommands.
            configuration.set("disabledcommands", new ArrayList<String>() {{
                add("pay");
                add("op");
                add("deop");
            }});
        }

        // The section is created only when absent, holding a single entry "language" mapped to
        // 300; getBroadcasts reads every entry under it as a name-to-int pair.
        if (!configuration.isConfigurationSection("broadcasts")) {
            configuration.createSection("broadcasts");
            configuration.set("broadcasts.language", 300);

        }
        configuration.save(file);
    }

    /**
     * The format under "format.chat.", e.g. "team", with %prefix% filled by the system prefix.
     */
    public static String getChatFormat(String type) {
        // For "team" the stored format becomes "%prefix%[§c§lTEAM CHAT§8] ..." before %prefix% is
        // replaced with getPrefix(), which is already converted. This means & in the prefix never
        // reaches the caller.
        return getFormat("chat." + type).replace("%prefix%", getPrefix());
    }

    public static String getFormat(String path) {
        // Every & is replaced, not only colour codes, so a literal & in a format also becomes §; a
        // missing path makes getString return null and this line throw.
        return configuration.getString("format." + path).replace("&", "§");
    }

    public static HashMap<String, Integer> getBroadcasts() {
        HashMap<String, Integer> broadcasts = new HashMap<>();
        // getKeys(false) yields only the direct children, and a new map is built on each call, so
        // changes to it are not written back.
        for (String key : configuration.getConfigurationSection("broadcasts").getKeys(false)) {
            int value = configuration.getInt("broadcasts." + key);
            broadcasts.put(key, value);
        }
        return broadcasts;
    }

    public static List<String> getDisabledCommands() {
        return configuration.getStringList("disabledcommands");
    }

    public static int getStartCoins() {
        return configuration.getInt("startcoins");
    }

    public static List<String> getInfo() {
        return configuration.getStringList("info");
    }

    public static Language getDefaultLanguage() {
        return LanguageManager.getLanguage(configuration.getString("language"));
    }

    public static String getPrefix() {
        // With the defaults, "%systemname% &8| &r" takes "§aExample§eNetwork" and becomes
        // "§aExample§eNetwork §8| §r".
        return configuration.getString("prefix").replace("%systemname%", getSystemName()).replace("&", "§");
    }

    public static String getSystemName() {
        return configuration.getString("systemname").replace("&", "§");
    }
}
