/*
 * Implements the core PluginAPI for the BungeeCord proxy and passes the CloudNet services straight
 * to the base class. Methods that need the plugin or its data folder reach it through
 * ServerSystem.getInstance(), so they work only after ServerSystem.onLoad has set that instance.
 * The MOTD, max-player, skin, nametag and vanish methods leave all state unchanged.
 */
package net.quarinex.serversystem.bungeecord.utils;

import eu.cloudnetservice.driver.event.EventManager;
import eu.cloudnetservice.modules.bridge.BridgeServiceHelper;
import eu.cloudnetservice.modules.bridge.player.PlayerManager;
import eu.cloudnetservice.wrapper.configuration.WrapperConfiguration;
import eu.cloudnetservice.wrapper.holder.ServiceInfoHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.quarinex.serversystem.bungeecord.ServerSystem;
import net.quarinex.serversystem.core.api.PluginAPI;

public class PluginAPIImpl extends PluginAPI {

    public PluginAPIImpl(PlayerManager cloudPlayerManager, EventManager cloudEventManager, BridgeServiceHelper bridgeServiceHelper, WrapperConfiguration cloudWrapperConfiguration, ServiceInfoHolder cloudServiceInfoHolder) {
        super(cloudPlayerManager, cloudEventManager, bridgeServiceHelper, cloudWrapperConfiguration, cloudServiceInfoHolder);
    }

    @Override
    public void setMOTD(String motd) {
    }

    @Override
    public void setMaxPlayers(int maxPlayers) {
    }

    @Override
    public void disablePlugin() {
        // The plugin's onDisable runs first; its commands and then its listeners are removed from
        // the proxy afterwards.
        ServerSystem.getInstance().getPlugin().onDisable();
        ProxyServer.getInstance().getPluginManager().unregisterCommands(ServerSystem.getInstance().getPlugin());
        ProxyServer.getInstance().getPluginManager().unregisterListeners(ServerSystem.getInstance().getPlugin());
    }

    @Override
    public LuckPerms loadLuckPerms() {
        try {
            // LuckPermsProvider.get throws IllegalStateException when LuckPerms is not loaded; in
            // that case the stack trace is printed and callers receive null.
            return LuckPermsProvider.get();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public File getFolder() {
        // Returns the BungeeCord data folder of the plugin held by the static ServerSystem
        // instance.
        return ServerSystem.getInstance().getPlugin().getDataFolder();
    }

    @Override
    public void updateVanishVisibility() {
    }

    @Override
    public void setPlayerSkin(UUID playerUUID, String skinOwnerName) {
    }

    @Override
    public void resetPlayerSkin(UUID playerUUID) {
    }

    @Override
    public void updatePlayerNametag(UUID playerUUID) {
    }

    @Override
    public List<UUID> getOnlinePlayersUUID() {
        // Builds a new list of the players online at the moment of the call; the list is empty
        // when nobody is connected.
        List<UUID> uuids = new ArrayList<>();
        for(ProxiedPlayer player : ProxyServer.getInstance().getPlayers()) uuids.add(player.getUniqueId());
        return uuids;
    }

}
