/*
 * Shortens the broadcast intervals in the written config.yml, reloads the config, restarts
 * AutoBroadcast and then waits so several rounds can fire. The checks show that each player gets
 * the 'language' broadcast in his own language, and that a broadcast missing from a player's
 * language is skipped for him rather than sent in English.
 */
package net.quarinex.serversystem.spigot.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import net.quarinex.serversystem.PluginTest;
import net.quarinex.serversystem.core.configs.DefaultConfig;
import net.quarinex.serversystem.core.managers.LanguageManager;

import org.junit.jupiter.api.Test;

class AutoBroadcastTest extends PluginTest {

    @Test
    void eachBroadcastRepeatsInEachPlayersLanguageAndSkipsLanguagesWithoutIt() throws Exception {
        host.join("Bert", "10.5.0.2");
        say("Bert", "/lang de_DE");
        host.join("Anna", "10.5.0.1");
        // "tip" has an English text only; Bert, first in turn, gets nothing of it but Anna does
        LanguageManager.getLanguage("en_EN").registerTranslation("broadcasts.tip", "Tip!");
        File config = new File(dataFolder, "config.yml");
        // Relies on config.yml holding 'language: 300': that entry drops to 1, and a 'tip' entry
        // of 1 is added at the same indent.
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("language: 300", "language: 1\n  tip: 1"));
        DefaultConfig.initialize();
        // The config is re-read first so the restarted AutoBroadcast picks up the new values.
        AutoBroadcast.initialize();
        // The 2.5-second wait has to cover at least two rounds for the >= 2 counts below.
        Thread.sleep(2500);

        String english = LanguageManager.getLanguage("en_EN").getTranslation("broadcasts.language", true);
        String german = LanguageManager.getLanguage("de_DE").getTranslation("broadcasts.language", true);
        assertTrue(received("Anna").stream().filter(english::equals).count() >= 2, received("Anna").toString());
        assertTrue(received("Bert").stream().filter(german::equals).count() >= 2, received("Bert").toString());
        assertTrue(received("Anna").contains("Tip!"));
        // Bert has German, which has no tip text, so he gets neither the tip nor the English
        // 'language' line.
        assertFalse(received("Bert").contains("Tip!") || received("Bert").contains(english));
    }
}
