/*
 * Handles the vanish command for a player: it toggles or reports the sender's own vanish state,
 * and it can report or toggle another player's state. Vanish state is read and written through
 * VanishManager, keyed by UUID. Other players are looked up by name through the cloud player
 * manager after NickManager.resolveRealName has mapped the typed name. Each branch checks its own
 * permission node first and answers with a translated message. Tab completion offers only the
 * subcommands and player names that the sender's permissions allow.
 */
package net.quarinex.serversystem.spigot.commands.special;

import eu.cloudnetservice.modules.bridge.player.CloudOfflinePlayer;
import eu.cloudnetservice.modules.bridge.player.CloudPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.managers.NickManager;
import net.quarinex.serversystem.core.managers.VanishManager;
import net.quarinex.serversystem.core.utils.objects.Language;
import net.quarinex.serversystem.spigot.utils.ServerCommand;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VanishCommand extends ServerCommand {
    /**
     * Dispatch is decided by argument count first and by subcommand second: zero arguments
     * toggles, exactly one "status" reports, and two or more act on a named player. Any other
     * shape falls through to sendHelp.
     */
    @Override
    public void onCommand(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command cmd, @NotNull String label, @NotNull String @NotNull [] args) {
        if (args.length == 0) {
            if (!player.hasPermission("system.vanish")) {
                player.sendMessage(getTranslation("translations.command.player_not_allowed", true, language));
                return;
            }
            // The current state is read before it is written, so each call flips it: vanished
            // becomes visible and visible becomes vanished, and the reply matches the new state.
            if (VanishManager.isVanished(player.getUniqueId())) {
                VanishManager.setVanish(player.getUniqueId(), false);
                player.sendMessage(getTranslation("translations.vanish.self.off", true, language));
            } else {
                VanishManager.setVanish(player.getUniqueId(), true);
                player.sendMessage(getTranslation("translations.vanish.self.on", true, language));
            }
            return;
        }
        // Only the exact single-argument form reaches this check. For example, "/vanish status
        // Alex" has two arguments and goes to the other-player branch, while "/vanish foo" ends in
        // sendHelp.
        if (args.length == 1 && args[0].equalsIgnoreCase("status")) {
            if (!player.hasPermission("system.vanish")) {
                player.sendMessage(getTranslation("translations.command.player_not_allowed", true, language));
                return;
            }
            if (VanishManager.isVanished(player.getUniqueId())) {
                player.sendMessage(getTranslation("translations.vanish.self.status.on", true, language));
            } else {
                player.sendMessage(getTranslation("translations.vanish.self.status.off", true, language));
            }
            return;
        }
        if (args.length >= 2) {
            // The target is resolved before the subcommand is checked. So "/vanish foo Unknown"
            // answers not_registered rather than showing help. Passing the name through
            // resolveRealName lets a nickname find the real account.
            CloudOfflinePlayer target = ServerSystemCore.getPluginAPI().getCloudPlayerManager().firstOfflinePlayer(NickManager.resolveRealName(args[1]));
            if (target == null) {
                player.sendMessage(getTranslation("translations.player.not_registered", true, language));
                return;
            }
            if (args[0].equalsIgnoreCase("status")) {
                // Seeing another player's state needs system.vanish.status, which is a separate
                // node from the system.vanish needed for the sender's own state.
                if (!player.hasPermission("system.vanish.status")) {
                    player.sendMessage(getTranslation("translations.command.player_not_allowed", true, language));
                    return;
                }
                if (VanishManager.isVanished(target.uniqueId())) {
                    player.sendMessage(getTranslation("translations.vanish.other.status.on", true, language, Map.of("%player%", NickManager.getDisplayName(target.uniqueId(), false))));
                } else {
                    player.sendMessage(getTranslation("translations.vanish.other.status.off", true, language, Map.of("%player%", NickManager.getDisplayName(target.uniqueId(), false))));
                }
                return;
            }
            if (args[0].equalsIgnoreCase("update")) {
                if (!player.hasPermission("system.vanish.other")) {
                    player.sendMessage(getTranslation("translations.command.player_not_allowed", true, language));
                    return;
                }
                // The old state is captured before it is flipped, and the reply branches on it. A
                // target that was vanished gets the "off" message; one that was visible gets "on".
                boolean vanished = VanishManager.isVanished(target.uniqueId());
                VanishManager.setVanish(target.uniqueId(), !vanished);
                if (vanished) {
                    player.sendMessage(getTranslation("translations.vanish.other.off", true, language, Map.of("%player%", NickManager.getDisplayName(target.uniqueId(), true))));
                } else {
                    player.sendMessage(getTranslation("translations.vanish.other.on", true, language, Map.of("%player%", NickManager.getDisplayName(target.uniqueId(), true))));
                }
                return;
            }
            sendHelp(player, language);
            return;
        }
        // This is reached when there is exactly one argument and it is not "status".
        sendHelp(player, language);
    }

    /**
     * Each usage line is gated by the same permission its branch checks, so a sender with none of
     * the three nodes receives no output.
     */
    private void sendHelp(Player player, Language language) {
        if (player.hasPermission("system.vanish")) {
            player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/vanish")));
            player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/vanish status")));
        }
        if (player.hasPermission("system.vanish.status")) player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/vanish status <player>")));
        if (player.hasPermission("system.vanish.other")) player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/vanish update <player>")));
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender,
                                                @NotNull Player player,
                                                Language language,
                                                @NotNull Command command,
                                                @NotNull String alias,
                                                @NotNull String[] args) {

        // The first-argument suggestions are filtered by a case-insensitive prefix. "status" here
        // is gated on system.vanish, matching the self-status branch.
        if (args.length == 1) {
            List<String> subs = new ArrayList<>();
            if (player.hasPermission("system.vanish")) subs.add("status");
            if (player.hasPermission("system.vanish.other")) subs.add("update");
            return subs.stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase(Locale.ROOT)))
                    .limit(10)
                    .toList();
        }

        if (args.length == 2) {
            String sub = args[0].toLowerCase(Locale.ROOT);

            // validate sub-command permission
            if ((sub.equals("status") && player.hasPermission("system.vanish.status"))
                    || (sub.equals("update") && player.hasPermission("system.vanish.other"))) {

                String input = args[1].toLowerCase();
                List<String> names = new ArrayList<>();

                // This iterates the cloud network's online players, not just this server's. A
                // non-blank nickname is preferred over the real name, so a disguised player is
                // offered under their nick.
                for (CloudPlayer playerData : ServerSystemCore.getPluginAPI().getCloudPlayerManager().onlinePlayers().players()) {
                    String name = NickManager.getNickname(playerData.uniqueId());
                    if (name == null || name.isBlank()) {
                        name = playerData.name();
                    }
                    if (name.toLowerCase().startsWith(input)) {
                        names.add(name);
                    }
                    // The cap is checked after each add, so at most 20 names come from the loop.
                    // The typed-name addition below can make the list 21 entries long.
                    if (names.size() >= 20) break;
                }

                // Also suggest the typed name if it matches a player on this server
                if (!names.contains(args[1]) && Bukkit.getPlayerExact(args[1]) != null) {
                    names.add(args[1]);
                }

                return names;
            }
        }

        return List.of();
    }
}
