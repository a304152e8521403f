/*
 * Backs the core plugin API on a Bukkit server, covering plugin shutdown, the LuckPerms service,
 * the data folder, MOTD, player cap, vanish visibility, skins, nametags and the online player
 * list. A skin change runs in two phases: setPlayerSkin schedules asyncPlayerSkinMod on an async
 * thread, which fetches the textures property through MojangAPI and then, on the main thread,
 * writes it into the player's profile with getHandlePlayer and has sendNMSPackets resend the
 * player info entry. Nametags come from the LuckPerms group that NickManager names, applied as a
 * scoreboard team plus a formatted tab-list name.
 */
package net.quarinex.serversystem.spigot.utils;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import eu.cloudnetservice.driver.event.EventManager;
import eu.cloudnetservice.modules.bridge.BridgeServiceHelper;
import eu.cloudnetservice.modules.bridge.player.PlayerManager;
import eu.cloudnetservice.wrapper.configuration.WrapperConfiguration;
import eu.cloudnetservice.wrapper.holder.ServiceInfoHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.level.EntityPlayer;
import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.api.PluginAPI;
import net.quarinex.serversystem.core.configs.DefaultConfig;
import net.quarinex.serversystem.core.managers.ClanManager;
import net.quarinex.serversystem.core.managers.NickManager;
import net.quarinex.serversystem.core.managers.PlayerPropertyManager;
import net.quarinex.serversystem.core.managers.VanishManager;
import net.quarinex.serversystem.core.utils.objects.Clan;
import net.quarinex.serversystem.spigot.ServerSystem;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class PluginAPIImpl extends PluginAPI {

    /**
     * Hands the CloudNet handles to PluginAPI unchanged; this class adds no fields.
     */
    public PluginAPIImpl(PlayerManager cloudPlayerManager, EventManager cloudEventManager, BridgeServiceHelper bridgeServiceHelper, WrapperConfiguration cloudWrapperConfiguration, ServiceInfoHolder cloudServiceInfoHolder) {
        super(cloudPlayerManager, cloudEventManager, bridgeServiceHelper, cloudWrapperConfiguration, cloudServiceInfoHolder);
    }

    /**
     * Runs on an async scheduler thread; if the lookup fails with an I/O error or an interrupt,
     * the trace is printed and the profile is not touched.
     */
    private static void asyncPlayerSkinMod(UUID playerUUID, String skinOwnerName) {
        Property skinProperty;
        try {
            skinProperty = getSkinProperty(skinOwnerName);
        } catch (IOException | InterruptedException exception) {
            exception.printStackTrace();
            return;
        }

        // The skin is fetched off the main thread, but the profile change and packets are switched
        // back to the main server thread; a player who has left this server by then is left alone.
        Bukkit.getScheduler().runTask(ServerSystem.getInstance().getJavaPlugin(), () -> {
            if(Bukkit.getPlayer(playerUUID) == null) return;
            sendNMSPackets(getHandlePlayer(playerUUID, skinProperty));
        });
    }

    /**
     * Makes two MojangAPI calls: the owner name resolves to a profile, and that profile's UUID
     * string then fetches the signed skin property.
     */
    private static Property getSkinProperty(String skinOwnerName) throws IOException, InterruptedException {
        GameProfile skinProfile = MojangAPI.getGameProfileFromMojang(skinOwnerName);
        return MojangAPI.getSkinProperty(skinProfile.getId().toString());
    }

    /**
     * Drops every existing textures property before adding one built from the fetched value and
     * signature, so the profile ends with exactly one; it is only reached after the scheduled task
     * has found the player online.
     */
    private static EntityPlayer getHandlePlayer(UUID uuid, Property skinProperty) {
        CraftPlayer craftPlayer = (CraftPlayer) Bukkit.getPlayer(uuid);
        EntityPlayer nmsPlayer = craftPlayer.getHandle();

        GameProfile profile = nmsPlayer.gr();
        profile.getProperties().removeAll("textures");
        profile.getProperties().put("textures", new Property("textures", skinProperty.value(), skinProperty.signature()));

        return nmsPlayer;
    }

    // Removes and re-adds the player's info entry so clients pick up the new skin
    private static void sendNMSPackets(EntityPlayer nmsPlayer) {
        // Both packets are built once and the same instances go to every recipient.
        ClientboundPlayerInfoRemovePacket removePacket = new ClientboundPlayerInfoRemovePacket(List.of(nmsPlayer.gr().getId()));
        ClientboundPlayerInfoUpdatePacket addPacket = ClientboundPlayerInfoUpdatePacket.a(List.of(nmsPlayer));

        // Every online client that may see the changed player, including himself, gets the remove
        // packet before the add packet, so its cached entry is dropped and rebuilt with the new
        // textures; a viewer the player is hidden from gets neither.
        Player changed = Bukkit.getPlayer(nmsPlayer.gr().getId());
        for (var online : Bukkit.getOnlinePlayers()) {
            if (!online.canSee(changed)) continue;
            CraftPlayer craft = (CraftPlayer) online;
            craft.getHandle().g.a(removePacket);
            craft.getHandle().g.a(addPacket);
        }

        // The changed player's own connection also receives the pair directly after the loop.
        nmsPlayer.g.a(removePacket);
        nmsPlayer.g.a(addPacket);
    }

    @Override
    public void disablePlugin() {
        Bukkit.getPluginManager().disablePlugin(ServerSystem.getInstance().getJavaPlugin());
    }

    @Override
    public LuckPerms loadLuckPerms() {
        // Bukkit's services manager returns null here when no LuckPerms provider is registered.
        return ServerSystem.getInstance().getJavaPlugin().getServer().getServicesManager().load(LuckPerms.class);
    }

    @Override
    public File getFolder() {
        return ServerSystem.getInstance().getJavaPlugin().getDataFolder();
    }

    @Override
    public void setMOTD(String motd) {
        ServerSystem.getInstance().getJavaPlugin().getServer().setMotd(motd);
    }

    @Override
    public void setMaxPlayers(int maxPlayers) {
        ServerSystem.getInstance().getJavaPlugin().getServer().setMaxPlayers(maxPlayers);
    }

    /**
     * Checks every pair of online players, so n players cost n² checks. A vanished player is
     * hidden from each viewer lacking system.vanish.see and left as is for viewers holding it,
     * while a visible player is shown to everyone; with vanished V, viewer A lacking the
     * permission and B holding it, A hides V and B's view of V is unchanged.
     */
    @Override
    public void updateVanishVisibility() {
        for(Player vanished : Bukkit.getOnlinePlayers()) {
            boolean isVanished = VanishManager.isVanished(vanished.getUniqueId());
            for(Player viewer : Bukkit.getOnlinePlayers()) {
                if(isVanished) {
                    if(!viewer.hasPermission("system.vanish.see")) {
                        viewer.hidePlayer(ServerSystem.getInstance().getJavaPlugin(), vanished);
                    }
                } else {
                    viewer.showPlayer(ServerSystem.getInstance().getJavaPlugin(), vanished);
                }
            }
        }
    }

    @Override
    public void setPlayerSkin(UUID playerUUID, String skinOwnerName) {
        // Returns right after scheduling, and the skin is applied later by asyncPlayerSkinMod; the
        // checks below run at once, not after the fetch, so an absent player loses the stored skin
        // property and a present one has vanish visibility re-applied through ServerSystemCore's
        // plugin API.
        Bukkit.getScheduler().runTaskAsynchronously(ServerSystem.getInstance().getJavaPlugin(), () -> {
            asyncPlayerSkinMod(playerUUID, skinOwnerName);
        });
        if(Bukkit.getPlayer(playerUUID) == null) {
            PlayerPropertyManager.removeProperty(playerUUID, "skin");
            return;
        }
        ServerSystemCore.getPluginAPI().updateVanishVisibility();
    }

    @Override
    public void resetPlayerSkin(UUID playerUUID) {
        // Resetting uses the player's own name as the skin owner; a player not on this server has
        // nothing to reset here.
        if(Bukkit.getPlayer(playerUUID) == null) return;
        setPlayerSkin(playerUUID, Bukkit.getPlayer(playerUUID).getName());
    }

    @Override
    public void updatePlayerNametag(UUID playerUUID) {
        Player player = Bukkit.getPlayer(playerUUID);
        if(player == null) return;
        // The LuckPerms user only serves as a presence check, and without a loaded user nothing
        // changes; the group used below is the one NickManager names for the player.
        User user = ServerSystemCore.getLuckPerms().getUserManager().getUser(player.getUniqueId());
        if(user == null) return;

        Group group = ServerSystemCore.getLuckPerms().getGroupManager().getGroup(NickManager.getGroup(player.getUniqueId()));
        String prefix = group.getCachedData().getMetaData().getPrefix();
        String suffix = group.getCachedData().getMetaData().getSuffix();
        // Groups without a weight count as weight 0.
        int weight = group.getWeight().orElse(0);

        Scoreboard scoreboard = player.getScoreboard();
        // Players share the main scoreboard, so the teams registered here are seen by every
        // player.
        if (scoreboard == null) {
            scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
            player.setScoreboard(scoreboard);
        }

        // Higher weights get lower numbers so the teams sort by rank
        String teamName = String.format("%03d_%s", 999-weight, group.getName());
        // For weight 100 and group moderator the name is 899_moderator, 13 characters, and three
        // digits hold for weights 0 to 999; names over 16 characters are cut, so two groups of
        // equal weight sharing their first 12 name characters end up in one team.
        if (teamName.length() > 16) {
            teamName = teamName.substring(0, 16);
        }

        // An existing team is reused, but prefix, suffix and nametag visibility are rewritten on
        // every call, so all members show the group's current meta.
        Team team = scoreboard.getTeam(teamName);
        if (team == null) {
            team = scoreboard.registerNewTeam(teamName);
        }

        team.setPrefix(prefix != null ? prefix : "");
        team.setSuffix(suffix != null ? suffix : "");
        team.setOption(Team.Option.NAME_TAG_VISIBILITY, Team.OptionStatus.ALWAYS);

        // Entries use the account name from getName, not the nickname.
        if (!team.hasEntry(player.getName())) {
            team.addEntry(player.getName());
        }

        String displayName = NickManager.getNickname(player.getUniqueId());
        Clan clan = ClanManager.getPlayerClan(player.getUniqueId());
        // The clan format is always filled, but %clan% receives it only when the player has a clan
        // and otherwise becomes empty.
        String clanDisplay = DefaultConfig.getFormat("clan").replace("%tag%", clan == null ? "" : clan.getTag());
        String display = DefaultConfig.getFormat("display")
                .replace("%prefix%", prefix != null ? prefix : "")
                .replace("%suffix%", suffix != null ? suffix : "")
                .replace("%clan%", clan == null ? "" : clanDisplay)
                .replace("%nickname%", displayName);

        // Only the tab-list name is set here; the text around the overhead name comes from the
        // team prefix and suffix.
        player.setPlayerListName(display);
    }

    @Override
    public List<UUID> getOnlinePlayersUUID() {
        // Builds a new list each call, so callers hold a snapshot unaffected by later joins and
        // quits.
        List<UUID> playerUUIDs = new ArrayList<>();
        for(Player onlinePlayer : Bukkit.getOnlinePlayers()) {
            playerUUIDs.add(onlinePlayer.getUniqueId());
        }
        return playerUUIDs;
    }
}
