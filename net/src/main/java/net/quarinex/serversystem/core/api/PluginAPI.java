/*
 * Abstract base that stores five CloudNet service handles given at construction and declares the
 * platform operations a concrete subclass must supply. These operations cover the server's MOTD
 * and player limit, skins, nametags, vanish visibility, LuckPerms and the plugin's data folder.
 * The config classes reach an instance through ServerSystemCore.getPluginAPI() and call getFolder
 * on it.
 */
package net.quarinex.serversystem.core.api;

import eu.cloudnetservice.driver.event.EventManager;
import eu.cloudnetservice.modules.bridge.BridgeServiceHelper;
import eu.cloudnetservice.modules.bridge.player.PlayerManager;
import eu.cloudnetservice.wrapper.configuration.WrapperConfiguration;
import eu.cloudnetservice.wrapper.holder.ServiceInfoHolder;

import java.io.File;
import java.util.List;
import java.util.UUID;

import lombok.Getter;

import net.luckperms.api.LuckPerms;

/**
 * Lombok generates one getter per field, for example getCloudPlayerManager() and
 * getBridgeServiceHelper(); no setters, since every field is final.
 */
@Getter
public abstract class PluginAPI {

    private final PlayerManager cloudPlayerManager;
    private final EventManager cloudEventManager;
    private final BridgeServiceHelper bridgeServiceHelper;
    private final WrapperConfiguration cloudWrapperConfiguration;
    private final ServiceInfoHolder cloudServiceInfoHolder;

    public PluginAPI(PlayerManager cloudPlayerManager, EventManager cloudEventManager, BridgeServiceHelper bridgeServiceHelper, WrapperConfiguration cloudWrapperConfiguration, ServiceInfoHolder cloudServiceInfoHolder) {
        this.cloudPlayerManager = cloudPlayerManager;
        this.cloudEventManager = cloudEventManager;
        this.bridgeServiceHelper = bridgeServiceHelper;
        this.cloudWrapperConfiguration = cloudWrapperConfiguration;
        this.cloudServiceInfoHolder = cloudServiceInfoHolder;
    }

    public abstract void disablePlugin();

    public abstract LuckPerms loadLuckPerms();

    /**
     * bans.yml, database.yml and config.yml are each created directly inside the directory
     * returned here.
     */
    public abstract File getFolder();

    public abstract void setMOTD(String motd);

    public abstract void setMaxPlayers(int maxPlayers);

    public abstract void updateVanishVisibility();

    public abstract void setPlayerSkin(UUID playerUUID, String skin);

    public abstract void resetPlayerSkin(UUID playerUUID);

    public abstract void updatePlayerNametag(UUID uuid);

    public abstract List<UUID> getOnlinePlayersUUID();
}
