/*
 * Checks that player commands publish typed events through the core's custom event manager. Boss
 * gets the coin and ban nodes, both players join, and one list subscribes per event class plus one
 * for the base Event class. Each command's event is then read back from its list. The catch-all
 * subscription shows that a subscriber to Event also receives every subclass instance published
 * here.
 */
package net.quarinex.serversystem.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valmerio.unlegitlibrary.event.impl.Event;

import java.util.ArrayList;
import java.util.List;

import net.quarinex.serversystem.PluginTest;
import net.quarinex.serversystem.core.events.clan.status.ClanCreatedEvent;
import net.quarinex.serversystem.core.events.player.CoinsChangedEvent;
import net.quarinex.serversystem.core.events.player.LanguageChangedEvent;
import net.quarinex.serversystem.core.events.player.ban.PlayerBannedEvent;

import org.junit.jupiter.api.Test;

class CustomEventsTest extends PluginTest {

    @Test
    void subscribersReceiveTheEventsOfCommands() {
        // Without these nodes Boss's /coins set and /ban would be refused, and no coin or ban
        // event would reach the lists.
        for (String node : List.of("system.coins.manage", "system.ban", "system.ban.offense"))
            host.luckPerms.addPermission(uuid("Boss"), node);
        host.join("Boss", "10.8.0.1");
        host.join("Mob", "10.8.0.2");
        List<CoinsChangedEvent> coins = new ArrayList<>();
        List<PlayerBannedEvent> bans = new ArrayList<>();
        List<ClanCreatedEvent> clans = new ArrayList<>();
        List<LanguageChangedEvent> languages = new ArrayList<>();
        List<Event> all = new ArrayList<>();
        ServerSystemCore.getCustomEventManager().subscribe(CoinsChangedEvent.class, coins::add);
        ServerSystemCore.getCustomEventManager().subscribe(PlayerBannedEvent.class, bans::add);
        ServerSystemCore.getCustomEventManager().subscribe(ClanCreatedEvent.class, clans::add);
        ServerSystemCore.getCustomEventManager().subscribe(LanguageChangedEvent.class, languages::add);
        ServerSystemCore.getCustomEventManager().subscribe(Event.class, all::add);

        say("Boss", "/coins set Mob 42");
        // Each check reads index 0 right after its command, so each command must have put its
        // event into the matching list; a command that published nothing makes get(0) throw.
        assertEquals(uuid("Mob"), coins.get(0).getPlayerUUID());
        assertEquals(42, coins.get(0).getCoins());

        say("Boss", "/ban Mob 1");
        assertEquals(uuid("Mob"), bans.get(0).getBanHistory().getPlayerUUID());

        say("Boss", "/clan create Knights KN");
        assertEquals("Knights", clans.get(0).getClan().name());

        say("Boss", "/lang de_DE");
        assertEquals("de_DE", languages.get(0).getLanguage().getName());
        assertEquals(uuid("Boss"), languages.get(0).getPlayerUUID());

        // The catch-all list must hold the same four events the typed lists received, compared
        // with equals.
        assertTrue(all.containsAll(List.of(coins.get(0), bans.get(0), clans.get(0), languages.get(0))));
    }
}
