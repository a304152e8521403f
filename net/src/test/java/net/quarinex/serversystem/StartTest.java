/*
 * Tests the Spigot plug-in started once by PluginTest. The first test checks what a start
 * produces: files, tables, languages, ban reasons, LuckPerms and command executors. The second
 * test checks language output for a joined player. The third test edits the written config and
 * bans files and reinitializes both, proving that later loads read the edited files instead of
 * rewriting them. The tests share one host and the static configs, so the edits made in the third
 * test stay in effect for whatever runs after it.
 */
package net.quarinex.serversystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.configs.BanConfig;
import net.quarinex.serversystem.core.configs.DefaultConfig;
import net.quarinex.serversystem.core.managers.LanguageManager;

import org.bukkit.command.PluginCommand;
import org.junit.jupiter.api.Test;

class StartTest extends PluginTest {

    @Test
    void startWritesFilesCreatesTablesAndRegistersEverything() throws Exception {
        for (String name : List.of("config.yml", "database.yml", "bans.yml", "lang/en_EN.yml", "lang/de_DE.yml"))
            assertTrue(new File(dataFolder, name).isFile(), name);

        // Table names are collected so a wrong count prints which tables exist.
        List<String> tables = new ArrayList<>();
        try (ResultSet rs = ServerSystemCore.getSql().query("SHOW TABLES")) {
            while (rs.next())
                tables.add(rs.getString(1));
        }
        assertEquals(14, tables.size(), tables.toString());

        assertEquals(2, LanguageManager.getLanguages().size());
        assertEquals("en_EN", DefaultConfig.getDefaultLanguage().getName());
        // The number of ban reasons loaded from the bans.yml the start wrote.
        assertEquals(17, BanConfig.getBanReasons().size());
        assertNotNull(ServerSystemCore.getLuckPerms());

        List<PluginCommand> commands = host.plugin.getCommands();
        // Every registered command must also have an executor; a command without one is named in
        // the failure.
        assertEquals(28, commands.size());
        for (PluginCommand command : commands)
            assertNotNull(command.getExecutor(), command.getName());
    }

    @Test
    void playerSeesTranslatedPrefixedTextAndChangesLanguage() {
        host.join("Starter", "10.1.0.1");
        say("Starter", "/lang");
        // Every message starts with the configured prefix, and the prefix must already have its
        // %systemname% placeholder replaced.
        assertTrue(last("Starter").startsWith(DefaultConfig.getPrefix()), last("Starter"));
        assertTrue(last("Starter").contains("en_EN") && last("Starter").contains("de_DE"), last("Starter"));
        assertFalse(DefaultConfig.getPrefix().contains("%systemname%"));

        // Switching to de_DE changes the language stored for this player, not the default
        // language.
        say("Starter", "/lang de_DE");
        assertEquals("de_DE", LanguageManager.getPlayerLanguage(uuid("Starter")).getName());
        say("Starter", "/lang nowhere");
        // The not-found message is in German because the player switched to de_DE just before.
        assertEquals(LanguageManager.getLanguage("de_DE").getTranslation("translations.language.not_found", true), last("Starter"));
    }

    @Test
    void secondStartKeepsEditedFiles() throws Exception {
        File config = new File(dataFolder, "config.yml");
        // If the file does not contain "startcoins: 1000" the replace changes nothing and the
        // assertion below fails, so this depends on the default written at start.
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("startcoins: 1000", "startcoins: 5"));
        DefaultConfig.initialize();
        assertEquals(5, DefaultConfig.getStartCoins());

        // bans.yml is read back from what the first start wrote
        File bans = new File(dataFolder, "bans.yml");
        Files.writeString(bans.toPath(), Files.readString(bans.toPath()).replace("Offense Message", "Rude words"));
        int before = BanConfig.getBanReasons().size();
        BanConfig.initialize();
        // Only the reasons added by this second initialize, from index before on, are searched, so
        // a match cannot come from the list the first start loaded.
        assertTrue(BanConfig.getBanReasons().subList(before, BanConfig.getBanReasons().size()).stream().anyMatch(reason -> reason.reason().equals("Rude words")));
    }
}
