package net.quarinex.serversystem.core.utils.objects;

import jakarta.inject.Singleton;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

import net.quarinex.serversystem.core.configs.DefaultConfig;

/**
 * This class represents a language object.
 * It contains the language name and a set of translations.
 */
@Singleton
public class Language {
    @Getter
    private final String name;
    @Getter
    private final HashMap<String, String> translations;

    /**
     * Initializes a new Language object with the given name.
     *
     * @param name The name of the language.
     */
    public Language(String name) {
        // Starts with no translations; lookups for keys never registered give the key itself.
        this.name = name;
        this.translations = new HashMap<>();
    }

    /**
     * Registers a translation for a specific key.
     *
     * @param key          The key for the translation.
     * @param translation The translation value.
     */
    public void registerTranslation(String key, String translation) {
        // Registering a key again replaces its earlier translation.
        translations.put(key, translation);
    }

    /**
     * Returns the translation for a given key with replacements and formatting applied.
     *
     * @param key          The key for the translation.
     * @param replacements A map containing replacement values.
     * @param prefix       Indicates whether the prefix should be applied.
     * @param format       Optional formatting arguments.
     * @return The translated text with applied replacements and formatting.
     */
    public String getTranslation(String key, Map<String, ?> replacements, boolean prefix, Object... format) {
        // Placeholders are replaced after String.format has run, so a replacement value containing
        // % is not read as a format code.
        String text = getTranslation(key, prefix, format);
        for (Map.Entry<String, ?> replacement : replacements.entrySet()) {
            String placeholder = replacement.getKey();
            String value = String.valueOf(replacement.getValue());

            // Replacements are applied in HashMap order, so a value that holds another placeholder
            // may or may not be expanded.
            text = text.replace(placeholder, value);
        }
        return text;
    }

    /**
     * Returns the translation for a given key with formatting applied, optionally including the prefix.
     *
     * @param key         The key for the translation.
     * @param prefix      Indicates whether the prefix should be applied.
     * @param format Optional formatting arguments.
     * @return The translated text with applied formatting and, optionally, the prefix.
     */
    public String getTranslation(String key, boolean prefix, Object... format) {
        // An unknown key gives the key itself as its text.
        String translation = translations.getOrDefault(key, key);

        // Without format arguments only a doubled percent sign is read, as one, so placeholders
        // such as %prefix% stay for the replacements.
        translation = format.length == 0 ? translation.replace("%%", "%") : String.format(translation, format);

        if (prefix) {
            // Colour codes are converted only when the prefix is applied; without the prefix, &
            // stays as it is.
            translation = translation.replace("%prefix%", DefaultConfig.getPrefix()).replace("&", "§");
        }

        return translation;
    }
}
