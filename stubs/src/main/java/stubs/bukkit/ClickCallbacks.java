// Stand-in for the click-callback provider the server platform gives adventure (found through
// META-INF/services): ClickEvent.callback keeps the callback here and answers a click event naming it;
// a player clicking the last such event he received runs the callback, while its uses and lifetime last.
package stubs.bukkit;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickCallback;
import net.kyori.adventure.text.event.ClickEvent;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class ClickCallbacks implements ClickCallback.Provider {

    private static final String COMMAND = "/callback ";
    private static final Map<String, Entry> CALLBACKS = new ConcurrentHashMap<>();
    private static final Map<String, ClickEvent> LAST_RECEIVED = new ConcurrentHashMap<>();

    private record Entry(ClickCallback<Audience> callback, AtomicInteger uses, Instant expiry) {}

    @Override
    public ClickEvent create(ClickCallback<Audience> callback, ClickCallback.Options options) {
        String id = UUID.randomUUID().toString();
        CALLBACKS.put(id, new Entry(callback, new AtomicInteger(options.uses()), Instant.now().plus(options.lifetime())));
        return ClickEvent.runCommand(COMMAND + id);
    }

    /** The player's client received the message; a callback on it is what he clicks next. */
    public static void received(String playerName, Component message) {
        ClickEvent click = message.clickEvent();
        if (click != null && click.value().startsWith(COMMAND))
            LAST_RECEIVED.put(playerName.toLowerCase(), click);
    }

    /** The player clicks the last callback he received: runs it; false if there is none or it is used up or expired. */
    public static boolean click(String playerName) {
        ClickEvent click = LAST_RECEIVED.get(playerName.toLowerCase());
        Entry entry = click == null ? null : CALLBACKS.get(click.value().substring(COMMAND.length()));
        if (entry == null)
            return false;
        int left = entry.uses().getAndUpdate(uses -> uses > 0 ? uses - 1 : uses);
        if (left == 0 || Instant.now().isAfter(entry.expiry())) {
            CALLBACKS.values().remove(entry);
            return false;
        }
        // The clicking client; the stand-in client takes nothing through it.
        entry.callback().accept(Audience.empty());
        return true;
    }
}
