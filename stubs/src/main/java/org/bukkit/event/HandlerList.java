// Stand-in for Bukkit's HandlerList: every registered @EventHandler method, and unregistering them.
package org.bukkit.event;

import org.bukkit.plugin.Plugin;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HandlerList {

    /** One @EventHandler method of a listener, registered for a plug-in. */
    public record RegisteredListener(Listener listener, Plugin plugin, Method method, EventPriority priority, boolean ignoreCancelled) {}

    private static final List<RegisteredListener> REGISTERED = new CopyOnWriteArrayList<>();

    private HandlerList() {}

    public static void register(RegisteredListener registered) {
        REGISTERED.add(registered);
    }

    /** The handlers whose parameter accepts this event, by priority, in registration order within one priority. */
    public static List<RegisteredListener> handlersFor(Event event) {
        // Handlers for a supertype match here; Bukkit skips them for a subclass with its own
        // HandlerList.
        return REGISTERED.stream()
                .filter(registered -> registered.method().getParameterTypes()[0].isInstance(event))
                .sorted(Comparator.comparing(RegisteredListener::priority))
                .toList();
    }

    public static void unregisterAll(Listener listener) {
        REGISTERED.removeIf(registered -> registered.listener() == listener);
    }

    public static void unregisterAll(Plugin plugin) {
        REGISTERED.removeIf(registered -> registered.plugin() == plugin);
    }

    public static void unregisterAll() {
        REGISTERED.clear();
    }
}
