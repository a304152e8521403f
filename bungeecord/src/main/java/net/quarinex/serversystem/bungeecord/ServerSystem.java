/*
 * Acts as the CloudNet platform-inject entry point for the BungeeCord plugin. The constructor
 * wraps the injected CloudNet services in a PluginAPIImpl. onLoad publishes the static instance,
 * hands that API to ServerSystemCore and registers JoinListener. onDisable shuts the core down
 * first and then asks the API to disable the plugin.
 */
package net.quarinex.serversystem.bungeecord;

import eu.cloudnetservice.driver.event.EventManager;
import eu.cloudnetservice.ext.platforminject.api.PlatformEntrypoint;
import eu.cloudnetservice.ext.platforminject.api.stereotype.Dependency;
import eu.cloudnetservice.ext.platforminject.api.stereotype.PlatformPlugin;
import eu.cloudnetservice.driver.registry.injection.Service;
import eu.cloudnetservice.modules.bridge.BridgeServiceHelper;
import eu.cloudnetservice.modules.bridge.player.PlayerManager;
import eu.cloudnetservice.wrapper.configuration.WrapperConfiguration;
import eu.cloudnetservice.wrapper.holder.ServiceInfoHolder;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import lombok.Getter;

import net.md_5.bungee.api.plugin.Plugin;
import net.quarinex.serversystem.bungeecord.utils.PluginAPIImpl;
import net.quarinex.serversystem.bungeecord.utils.ServerCommand;
import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.api.PluginAPI;

@Singleton
@PlatformPlugin(
        platform = "bungeecord",
        name = "ServerSystem",
        version = "1.0",
        description = "ServerSystem",
        authors = "QuariNex",
        pluginFileNames = {"plugin.yml"},
        dependencies = {
                @Dependency(name = "CloudNet-Bridge"),
                @Dependency(name = "LuckPerms"),
                @Dependency(name = "CloudNet-LuckPerms")
        },
        commands = {}
)
public final class ServerSystem implements PlatformEntrypoint {

    // Stays null until onLoad runs; PluginAPIImpl reaches the BungeeCord plugin through it, so
    // those calls fail with a NullPointerException if made any earlier.
    @Getter private static ServerSystem instance;
    @Getter private final Plugin plugin;
    private final PluginAPI api;

    // Only builds the API object here; no static state is set and the core stays uninitialized
    // until onLoad.
    @Inject
    public ServerSystem(Plugin plugin, @Service PlayerManager cloudPlayerManager, EventManager cloudEventManager, BridgeServiceHelper bridgeServiceHelper, WrapperConfiguration config, ServiceInfoHolder holder) {
        this.plugin = plugin;
        this.api = new PluginAPIImpl(cloudPlayerManager, cloudEventManager, bridgeServiceHelper, config, holder);
    }

    @Override
    public void onLoad() {
        // The instance is set first, since initialize reads the data folder through it; the core is
        // initialized before the listeners exist, because JoinListener reads ServerSystemCore at once.
        instance = this;
        ServerSystemCore.initialize(this.api);

        // Register listeners
        this.plugin.getProxy().getPluginManager().registerListener(this.plugin, new JoinListener());

        // The default entry-point onLoad runs last, after the core and the listener are in place.
        PlatformEntrypoint.super.onLoad();
    }

    @Override
    public void onDisable() {
        // The core is disabled before disablePlugin, which in turn calls the plugin's onDisable
        // and then unregisters its commands and listeners.
        ServerSystemCore.disable();
        ServerSystemCore.getPluginAPI().disablePlugin();
        PlatformEntrypoint.super.onDisable();
    }

    // BungeeCord registers the command under the name and aliases passed to the ServerCommand
    // constructor.
    private void registerCommand(String name, ServerCommand command) {
        this.plugin.getProxy().getPluginManager().registerCommand(this.plugin, command);
    }

}
