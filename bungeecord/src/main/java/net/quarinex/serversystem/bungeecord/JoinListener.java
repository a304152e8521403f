/*
 * Runs when a player finishes logging in through the proxy and either turns them away or sets up
 * their session. It first waits for LuckPerms to load the user and gives first-time players their
 * starting coins. It then kicks the player if their current ban is server-wide, or if they appear
 * to use a VPN and lack the system.vpn permission. Players who stay get their nametag, skin and
 * vanish state refreshed. If the player leads a party, every member is moved to the server the
 * leader is joining.
 */
package net.quarinex.serversystem.bungeecord;

import jakarta.inject.Singleton;

import java.util.HashMap;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;
import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.configs.DefaultConfig;
import net.quarinex.serversystem.core.managers.BanManager;
import net.quarinex.serversystem.core.managers.LanguageManager;
import net.quarinex.serversystem.core.managers.PartyManager;
import net.quarinex.serversystem.core.managers.PlayerCoinsManager;
import net.quarinex.serversystem.core.managers.SkinManager;
import net.quarinex.serversystem.core.utils.VPNManager;
import net.quarinex.serversystem.core.utils.objects.Party;
import net.quarinex.serversystem.core.utils.objects.ban.BanType;
import net.quarinex.serversystem.core.utils.objects.history.ban.BanHistory;

@Singleton
public class JoinListener implements Listener {

    /**
     * Runs at HIGHEST priority so other PostLoginEvent listeners order around it.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onJoin(PostLoginEvent event) {
        // Blocks the event thread until LuckPerms has finished loading this player's user, so
        // every later step runs after that load.
        ServerSystemCore.getLuckPerms().getUserManager().loadUser(event.getPlayer().getUniqueId()).join();

        // Start coins are written only when the player has no coin record yet, so a returning
        // player's balance is never reset.
        if(!PlayerCoinsManager.isRegistered(event.getPlayer().getUniqueId())) PlayerCoinsManager.setCoins(event.getPlayer().getUniqueId(), DefaultConfig.getStartCoins());

        if (BanManager.isBanned(event.getPlayer().getUniqueId())) {
            BanHistory history = BanManager.getCurrentBan(event.getPlayer().getUniqueId());
            // A current ban stops the join only when its type is SERVER; any other ban type falls
            // through to the VPN check and the rest of the setup.
            if (history.getBanType() == BanType.SERVER) {
                ServerSystemCore.getPluginAPI().getCloudPlayerManager().playerExecutor(event.getPlayer().getUniqueId()).kick(Component.text(LanguageManager.getTranslation("interfaces.ban", LanguageManager.getPlayerLanguage(event.getPlayer().getUniqueId()), true,
                        new HashMap<>() {{
                            put("%reason%", history.getReason());
                            // When the ban has no staff UUID, the system name from DefaultConfig
                            // fills the placeholder; otherwise the raw UUID string is shown, not a
                            // player name.
                            put("%staff%", (history.getStaffUUID() == null ? DefaultConfig.getSystemName() : history.getStaffUUID().toString()));
                            put("%date%", history.getDate());
                            put("%expire%", BanManager.calculateTimeString(history.getExpire(), event.getPlayer().getUniqueId()));
                        }})));
                // Returning here keeps a kicked player out of the VPN check, the cosmetic updates
                // and the party move below.
                return;
            }
        }

        // The VPN lookup runs and is waited on first, even for players with system.vpn; the
        // permission only decides afterwards. For example, a VPN result of true with the
        // permission held gives true && false, so the player stays.
        if (VPNManager.isVpnAsync(event.getPlayer().getAddress().getAddress(), null).join() && !event.getPlayer().hasPermission("system.vpn")) {
            // The kick text is looked up in the player's own language, with the prefix enabled.
            BanManager.kick(null, event.getPlayer().getUniqueId(), LanguageManager.getPlayerLanguage(event.getPlayer().getUniqueId()).getTranslation("translations.vpn.kick", true), true);
            return;
        }

        ServerSystemCore.getPluginAPI().updatePlayerNametag(event.getPlayer().getUniqueId());
        ServerSystemCore.getPluginAPI().setPlayerSkin(event.getPlayer().getUniqueId(), SkinManager.getSkin(event.getPlayer().getUniqueId()));
        ServerSystemCore.getPluginAPI().updateVanishVisibility();

        if(PartyManager.isInParty(event.getPlayer().getUniqueId())) {
            Party party = PartyManager.getPartyOfPlayer(event.getPlayer().getUniqueId());
            // Both UUIDs are compared as strings ignoring case, which for UUID.toString output
            // gives the same result as comparing the UUIDs themselves.
            if(party.getLeaderUUID().toString().equalsIgnoreCase(event.getPlayer().getUniqueId().toString())) {
              // Each member, leader included, is sent to the server the proxy sends the leader to.
              for(UUID member : party.getMembers()) ServerSystemCore.sendPlayerTo(member, event.getTarget().getName());
            }
        }

    }

}
