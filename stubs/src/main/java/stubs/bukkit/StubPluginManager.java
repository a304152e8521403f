// Stand-in for the Bukkit server's plugin manager: @EventHandler registration and calls, disabling plug-ins.
package stubs.bukkit;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.HandlerList.RegisteredListener;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class StubPluginManager implements PluginManager {

    private final StubScheduler scheduler;
    private final ServicesManager services;

    public StubPluginManager(StubScheduler scheduler, ServicesManager services) {
        this.scheduler = scheduler;
        this.services = services;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit throws IllegalPluginAccessException here; this stub throws IllegalStateException
        // instead.
        if (!plugin.isEnabled())
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.isSynthetic())
                continue;
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                System.err.println(plugin.getName() + " attempted to register an invalid EventHandler method signature \"" + method + "\"");
                continue;
            }
            method.setAccessible(true);
            HandlerList.register(new RegisteredListener(listener, plugin, method, handler.priority(), handler.ignoreCancelled()));
        }
    }

    /**
     * Unlike Bukkit, this stub does not check that an asynchronous event is called off the main
     * thread, or that a synchronous one is called on it.
     */
    @Override
    public void callEvent(Event event) {
        for (RegisteredListener registered : HandlerList.handlersFor(event)) {
            if (registered.ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled())
                continue;
            try {
                registered.method().invoke(registered.listener(), event);
            } catch (InvocationTargetException failure) {
                System.err.println("Could not pass event " + event.getEventName() + " to " + registered.plugin().getName());
                failure.getCause().printStackTrace();
            } catch (IllegalAccessException failure) {
                throw new IllegalStateException(failure);
            }
        }
    }

    /** On the main thread, once per plug-in: marks it disabled, runs its onDisable, then drops its tasks, services and listeners. */
    @Override
    public void disablePlugin(Plugin plugin) {
        // Bukkit disables on the caller's thread and fires PluginDisableEvent first; this stub
        // moves to the main thread and fires no event.
        scheduler.runOnMainThread(() -> {
            if (!plugin.isEnabled())
                return null;
            ((JavaPlugin) plugin).setEnabled(false);
            try {
                plugin.onDisable();
            } catch (Throwable failure) {
                System.err.println("Error occurred while disabling " + plugin.getName());
                failure.printStackTrace();
            }
            scheduler.cancelTasks(plugin);
            services.unregisterAll(plugin);
            HandlerList.unregisterAll(plugin);
            return null;
        });
    }
}
