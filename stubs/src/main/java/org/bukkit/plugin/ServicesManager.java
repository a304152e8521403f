// Stand-in for Bukkit's ServicesManager: plug-ins register service providers, others load them.
package org.bukkit.plugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServicesManager {

    private record Registration(Class<?> service, Object provider, Plugin plugin, ServicePriority priority) {}

    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        registrations.add(new Registration(service, provider, plugin, priority));
    }

    /** The provider of the highest priority (the first registered among equals), or null if none. */
    public <T> T load(Class<T> service) {
        Registration best = null;
        for (Registration registration : registrations)
            if (registration.service() == service && (best == null || registration.priority().compareTo(best.priority()) > 0))
                best = registration;
        return best == null ? null : service.cast(best.provider());
    }

    public void unregisterAll(Plugin plugin) {
        registrations.removeIf(registration -> registration.plugin() == plugin);
    }
}
