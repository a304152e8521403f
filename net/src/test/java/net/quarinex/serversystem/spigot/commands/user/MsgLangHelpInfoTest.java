/*
 * Drives the /msg, /lang, /help and /info commands through the test host as typed lines and checks
 * the text each player gets back. Every test joins its own players with distinct addresses,
 * sometimes on Lobby-2, and reads replies through helpers inherited from PluginTest. The
 * translation test edits a shared Language in place and restores it in a finally block. The /lang
 * test closes the host and builds a new one on the same data folder, so the stored choice must
 * survive a restart.
 */
package net.quarinex.serversystem.spigot.commands.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.quarinex.serversystem.PluginTest;
import net.quarinex.serversystem.core.configs.BanConfig;
import net.quarinex.serversystem.core.managers.BanManager;
import net.quarinex.serversystem.core.managers.LanguageManager;
import net.quarinex.serversystem.core.utils.objects.Language;
import net.quarinex.serversystem.core.utils.objects.ban.BanType;
import net.quarinex.serversystem.spigot.ServerSystem;

import org.junit.jupiter.api.Test;

import stubs.SpigotHost;

/** /msg, /lang, /help and /info as players type them. */
class MsgLangHelpInfoTest extends PluginTest {

    @Test
    void msg() {
        host.join("Sam", "10.9.0.1");
        // Tia joins on Lobby-2 rather than the default service, so the private message has to
        // reach a player on another service.
        host.join("Tia", "10.9.0.2", "Lobby-2");
        host.join("Uma", "10.9.0.3");
        // Uma has joined and quit, so she is known but offline; messaging her gives the 'not
        // registered' answer.
        host.quit("Uma");
        assertTrue(answers("Sam", "/msg Tia", "Usage: §e/msg <player> <message>"));
        assertTrue(answers("Sam", "/msg Uma hi", "not registered"));
        // A lowercase 't' still completes to Tia, so the name prefix is matched without regard to
        // case.
        assertEquals(List.of("Tia"), host.server.tabComplete(uuid("Sam"), "/msg t"));
        // The lowercase target and the lone '%' must both pass: the text arrives unchanged at
        // sender and receiver.
        say("Sam", "/msg tia hi 100%");
        assertTrue(last("Sam").contains("Sam §8→ §aTia") && last("Sam").endsWith("hi 100%"), last("Sam"));
        assertTrue(last("Tia").contains("MSG") && last("Tia").endsWith("hi 100%"), last("Tia"));
    }

    @Test
    void chatBannedSenderIsKicked() {
        host.join("Vic", "10.9.0.4");
        // Picks the first configured reason of type CHAT; orElseThrow fails the test if the ban
        // config has none.
        BanManager.ban(null, uuid("Vic"), BanConfig.getBanReasons().stream().filter(reason -> reason.banType() == BanType.CHAT).findFirst().orElseThrow());
        // Even a message to himself is refused for a chat-banned sender, and the refusal is a
        // kick.
        say("Vic", "/msg Vic hi");
        assertTrue(last("Vic").startsWith("kicked: "), last("Vic"));
    }

    @Test
    void textWithSinglePercentPlaceholdersOrNoTextAtAll() {
        host.join("Ivo", "10.9.0.5");
        Language language = LanguageManager.getPlayerLanguage(uuid("Ivo"));
        String usage = language.getTranslations().get("translations.command.usage");
        try {
            // The doubled %% must reach the player as one %, while %prefix% and %command% are
            // filled in.
            LanguageManager.registerTranslation(language, "translations.command.usage", "%prefix%&7Usage: &e%command% (100%%)");
            assertTrue(answers("Ivo", "/msg", "| §r§7Usage: §e/msg <player> <message> (100%)"), last("Ivo"));
            // With the key gone from the map, the reply falls back to the bare key.
            language.getTranslations().remove("translations.command.usage");
            assertTrue(answers("Ivo", "/msg", "translations.command.usage"), last("Ivo"));
        } finally {
            // Puts back the original text even when an assertion fails, so the change cannot leak
            // into other tests through the static LanguageManager.
            LanguageManager.registerTranslation(language, "translations.command.usage", usage);
        }
    }

    @Test
    void help() {
        host.join("Yan", "10.11.0.1");
        assertTrue(answers("Yan", "/help", "§e /info"));
        // The last /help line, with /info swapped for /kill, serves as the expected /kill entry;
        // it must be absent until system.kill is granted.
        assertFalse(received("Yan").contains(last("Yan").replace("/info", "/kill")));
        host.luckPerms.addPermission(uuid("Yan"), "system.kill");
        say("Yan", "/help");
        assertTrue(received("Yan").contains(last("Yan").replace("/info", "/kill")));
    }

    @Test
    void info() {
        host.join("Zoe", "10.11.0.2");
        say("Zoe", "/info");
        // /info prints exactly the en_EN 'interfaces.info' text for a player who never chose a
        // language.
        assertEquals(LanguageManager.getLanguage("en_EN").getTranslation("interfaces.info", true), last("Zoe"));
    }

    @Test
    void langIsKeptAfterRestart() throws Exception {
        host.join("Xia", "10.10.0.1");
        assertTrue(answers("Xia", "/lang", "Languages: §een_EN, §ede_DE"));
        // Both languages are offered for the prefix 'd', so this completion does not filter by
        // what was typed.
        assertEquals(List.of("en_EN", "de_DE"), host.server.tabComplete(uuid("Xia"), "/lang d"));
        assertTrue(answers("Xia", "/lang xx_XX", "does not exist"));
        // DE_de is accepted and reported as de_DE, so the language lookup ignores case.
        assertTrue(answers("Xia", "/lang DE_de", "Your language is now §ede_DE"));
        host.close();
        host = new SpigotHost(ServerSystem.class, dataFolder);
        host.join("Xia", "10.10.0.1");
        // The German 'Sprachen' reply after the restart proves the choice was stored, not just
        // held in memory.
        assertTrue(answers("Xia", "/lang", "Sprachen"));
    }
}
