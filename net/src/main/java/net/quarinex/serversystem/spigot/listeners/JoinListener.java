/*
 * Prepares a joining player and admits them, or removes them. It loads the player's LuckPerms user
 * and gives new players the starting coins. Players under a SERVER ban are kicked with the ban
 * screen, and VPN users without system.vpn are kicked too; both of these return early, so none of
 * the later steps run for them. Admitted players get a delayed command refresh and updates to
 * their nametag, skin and vanish state. Unless vanished, they are announced to everyone in each
 * reader's own language. A party leader also brings the party members onto this service.
 */
package net.quarinex.serversystem.spigot.listeners;

import jakarta.inject.Singleton;

import java.util.HashMap;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.configs.DefaultConfig;
import net.quarinex.serversystem.core.managers.BanManager;
import net.quarinex.serversystem.core.managers.LanguageManager;
import net.quarinex.serversystem.core.managers.NickManager;
import net.quarinex.serversystem.core.managers.PartyManager;
import net.quarinex.serversystem.core.managers.PlayerCoinsManager;
import net.quarinex.serversystem.core.managers.SkinManager;
import net.quarinex.serversystem.core.managers.VanishManager;
import net.quarinex.serversystem.core.utils.VPNManager;
import net.quarinex.serversystem.core.utils.objects.Party;
import net.quarinex.serversystem.core.utils.objects.ban.BanType;
import net.quarinex.serversystem.core.utils.objects.history.ban.BanHistory;
import net.quarinex.serversystem.spigot.ServerSystem;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

@Singleton
public class JoinListener implements Listener {

    public JoinListener() {}

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onJoin(PlayerJoinEvent event) {

        // join() blocks the handler until LuckPerms has loaded the user, so that data is in place
        // before the remaining join steps run.
        ServerSystemCore.getLuckPerms().getUserManager().loadUser(event.getPlayer().getUniqueId()).join();

        event.setJoinMessage(null);

        ServerSystemCore.getLuckPerms().getUserManager().loadUser(event.getPlayer().getUniqueId()).join();

        // Only players who are not registered get the starting balance, so returning players keep
        // their coins.
        if (!PlayerCoinsManager.isRegistered(event.getPlayer().getUniqueId())) {
            PlayerCoinsManager.setCoins(event.getPlayer().getUniqueId(), DefaultConfig.getStartCoins());
        }

        if (BanManager.isBanned(event.getPlayer().getUniqueId())) {

            BanHistory history = BanManager.getCurrentBan(event.getPlayer().getUniqueId());

            // Only SERVER bans block joining. A player with a CHAT ban is let in, and ChatListener
            // handles them when they chat.
            if (history.getBanType() == BanType.SERVER) {

                ServerSystemCore.getPluginAPI().getCloudPlayerManager().playerExecutor(event.getPlayer().getUniqueId()).kick(Component.text(LanguageManager.getTranslation("interfaces.ban", LanguageManager.getPlayerLanguage(event.getPlayer().getUniqueId()), true, new HashMap<String, String>() {{
                    put("%reason%", history.getReason());
                    // Uses the configured system name when the ban has no staff UUID.
                    put("%staff%", history.getStaffUUID() == null ? DefaultConfig.getSystemName() : history.getStaffUUID().toString());
                    put("%date%", history.getDate());
                    put("%expire%", BanManager.calculateTimeString(history.getExpire(), event.getPlayer().getUniqueId()));
                }})));
                // Returning here skips the VPN check, the broadcast and the party pull for the
                // kicked player.
                return;
            }
        }

        // The VPN lookup is evaluated before the permission test, so it runs and is waited on for
        // every player who passed the ban check.
        if (VPNManager.isVpnAsync(event.getPlayer().getAddress().getAddress(), null).join() && !(event.getPlayer().hasPermission("system.vpn"))) {
            BanManager.kick(null, event.getPlayer().getUniqueId(), LanguageManager.getPlayerLanguage(event.getPlayer().getUniqueId()).getTranslation("translations.vpn.kick", true), true);
            return;
        }

        // Runs 20 ticks later, which is one second at the normal tick rate. If the update throws,
        // the error is printed and this listener goes on handling joins.
        ServerSystem.getInstance().getJavaPlugin().getServer().getScheduler().runTaskLater(ServerSystem.getInstance().getJavaPlugin(), () -> {

            try {
                // Sends the client a fresh command list, so tab completion matches the player's
                // loaded permissions.
                event.getPlayer().updateCommands();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, 20);

        // These three plugin API calls refresh the nametag, apply the stored skin and recompute
        // vanish visibility for the new arrival.
        ServerSystemCore.getPluginAPI().updatePlayerNametag(event.getPlayer().getUniqueId());
        ServerSystemCore.getPluginAPI().setPlayerSkin(event.getPlayer().getUniqueId(), SkinManager.getSkin(event.getPlayer().getUniqueId()));
        ServerSystemCore.getPluginAPI().updateVanishVisibility();

        if (!VanishManager.isVanished(event.getPlayer().getUniqueId())) {

            for (Player player : Bukkit.getOnlinePlayers()) {

                // Each online player, the joiner included, gets translations.join in their own
                // language, with %player% set to the joiner's display name.
                player.sendMessage(LanguageManager.getPlayerLanguage(player.getUniqueId()).getTranslation("translations.join", new HashMap<>() {{
                    put("%player%", NickManager.getDisplayName(event.getPlayer().getUniqueId(), false));
                }}, true));
            }
        }

        // A party leader pulls the party members onto this server
        if (PartyManager.isInParty(event.getPlayer().getUniqueId())) {

            Party party = PartyManager.getPartyOfPlayer(event.getPlayer().getUniqueId());

            // The leader check compares UUID strings, ignoring case, so only the leader's own join
            // triggers the pull.
            if (party.getLeaderUUID().toString().equalsIgnoreCase(event.getPlayer().getUniqueId().toString())) {
                for (UUID uuid : party.getMembers()) {
                    // Each listed member is sent to the service this server runs as.
                    ServerSystemCore.sendPlayerTo(uuid, ServerSystemCore.getPluginAPI().getCloudServiceInfoHolder().serviceInfo().name());
                }
            }
        }
    }

}
