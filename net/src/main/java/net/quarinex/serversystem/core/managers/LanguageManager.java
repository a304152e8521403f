/*
 * Loads every .yml file in the plugin's lang folder into a Language object in the shared static
 * languages list and resolves which Language a player uses. initialize has to run before any
 * lookup; on an empty folder it first copies the bundled en_EN and de_DE files. A player's choice
 * is stored as the player property language through PlayerPropertyManager, and a missing or
 * unknown value is replaced by the default language and written back. The getTranslation overloads
 * only pass through to Language, using the configured default language when none is given.
 */
package net.quarinex.serversystem.core.managers;

import dev.valmerio.unlegitlibrary.file.FileUtils;

import jakarta.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;

import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.configs.DefaultConfig;
import net.quarinex.serversystem.core.events.player.LanguageChangedEvent;
import net.quarinex.serversystem.core.utils.objects.Language;

import org.bspfsystems.yamlconfiguration.file.YamlConfiguration;

@Singleton
public class LanguageManager {
    @Getter
    public static List<Language> languages = new ArrayList<>();

    public static void initialize() throws IOException {
        File folder = new File(ServerSystemCore.getPluginAPI().getFolder(), "lang");
        // Created on first start so the default files can be written into it.
        folder.mkdirs();
        // The defaults are copied only into a completely empty folder; any file left there, of any
        // kind, stops the copy.
        if (folder.listFiles().length == 0) {
            FileUtils.writeFile(new File(folder, "en_EN.yml"), FileUtils.readFileFromResource("en_EN.yml"));
            FileUtils.writeFile(new File(folder, "de_DE.yml"), FileUtils.readFileFromResource("de_DE.yml"));
        }
        for (File file : folder.listFiles()) {
            if (file.getName().endsWith(".yml")) {
                // The file name without its extension becomes the language name, e.g. de_DE.yml
                // gives de_DE.
                String language = file.getName().substring(0, file.getName().length() - ".yml".length());
                YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
                Language lang = new Language(language);
                // Each file needs "translations", "interfaces" and "broadcasts" sections; if one
                // is missing getConfigurationSection gives null and loading stops with an
                // exception.
                // Keys are nested (translations.command.no_perms), so every level is walked and only
                // the texts are registered.
                for (String key : config.getConfigurationSection("translations").getKeys(true)) {
                    if (config.isConfigurationSection("translations." + key)) continue;
                    String value = config.getString("translations." + key);
                    lang.registerTranslation("translations." + key, value);
                }
                // Interface entries are lists of lines read one level deep; the lines are joined
                // with line breaks and each & becomes §, e.g. the list "&aHi", "Bye" gives "§aHi",
                // a line break, then "Bye".
                for (String key : config.getConfigurationSection("interfaces").getKeys(false)) {
                    List<String> value = config.getStringList("interfaces." + key);
                    StringBuilder translation = new StringBuilder();
                    for (String s : value)
                        translation.append(s.replace("&", "§")).append("\n");
                    String text = translation.toString();
                    // Drops the single line break added after the last line; an empty list
                    // registers an empty string.
                    if (text.endsWith("\n"))
                        text = text.substring(0, text.length() - "\n".length());
                    lang.registerTranslation("interfaces." + key, text);
                }
                // Built the same way as interfaces, under keys prefixed with broadcasts.
                for (String key : config.getConfigurationSection("broadcasts").getKeys(false)) {
                    List<String> value = config.getStringList("broadcasts." + key);
                    StringBuilder translation = new StringBuilder();
                    for (String s : value)
                        translation.append(s.replace("&", "§")).append("\n");
                    String text = translation.toString();
                    if (text.endsWith("\n"))
                        text = text.substring(0, text.length() - "\n".length());
                    lang.registerTranslation("broadcasts." + key, text);
                }
                languages.add(lang);
            }
        }
    }

    public static Language getPlayerLanguage(UUID playerUUID) {
        String propertyLanguage = PlayerPropertyManager.getPropertyValue(playerUUID, "language");
        Language ret = null;

        // Matching ignores case and the loop does not stop early, so if several languages match,
        // the last one in the list wins.
        for (Language language : languages) {
            if (language.getName().equalsIgnoreCase(propertyLanguage))
                ret = language;
        }

        // A missing value or an unknown name falls back to the default and stores it, which also
        // fires LanguageChangedEvent during this read.
        if (ret == null) {
            ret = DefaultConfig.getDefaultLanguage();
            setLanguage(playerUUID, ret);
        }

        return ret;
    }

    public static Language getLanguage(String name) {
        for (Language language : languages) {
            if (language.getName().equalsIgnoreCase(name))
                return language;
        }
        // null when no loaded language has that name, ignoring case.
        return null;
    }

    public static void setLanguage(UUID playerUUID, Language language) {
        PlayerPropertyManager.setProperty(playerUUID, "language", language.getName());

        ServerSystemCore.getCustomEventManager().executeEvent(new LanguageChangedEvent(playerUUID, language));
    }

    public static void registerTranslation(Language language, String key, String value) {
        language.registerTranslation(key, value);
    }

    public static String getTranslation(String key, boolean prefix, Map<String, ?> replacements, Object... args) {
        // Uses the default language from DefaultConfig, not any player's choice.
        return getTranslation(key, DefaultConfig.getDefaultLanguage(), prefix, replacements, args);
    }

    public static String getTranslation(String key, boolean prefix, Object... args) {
        return getTranslation(key, DefaultConfig.getDefaultLanguage(), prefix, args);
    }

    public static String getTranslation(String key, Language language, boolean prefix, Map<String, ?> replacements, Object... args) {
        // Language takes the replacements map before the prefix flag, the reverse of this method's
        // order.
        return language.getTranslation(key, replacements, prefix, args);
    }

    public static String getTranslation(String key, Language language, boolean prefix, Object... args) {
        return language.getTranslation(key, prefix, args);
    }
}
