/*
 * Handles /nick with the subcommands set, reset and status. Each has a self form with system.nick
 * and an other-player form with one more argument. The other-player form needs system.nick.other
 * for set and reset, and system.nick.status for status. Target names pass through
 * NickManager.resolveRealName before the cloud offline-player lookup, and targets whose LuckPerms
 * data grants system.nick.bypass are refused. A wrong argument count, an unknown subcommand or a
 * missing other-player permission all fall through to sendHelp. Tab completion offers suggestions
 * under the same permissions.
 */
package net.quarinex.serversystem.spigot.commands.special;

import eu.cloudnetservice.modules.bridge.player.CloudOfflinePlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.managers.NickManager;
import net.quarinex.serversystem.core.utils.objects.Language;
import net.quarinex.serversystem.spigot.utils.ServerCommand;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NickCommand extends ServerCommand {

    @Override
    public void onCommand(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {

        // A bare "/nick" shows help. A player holding none of the three nick permissions receives
        // no message at all.
        if(args.length == 0) {
            sendHelp(player, language);
            return;
        }

        // Locale.ROOT keeps the match independent of the server locale, so "SET" always becomes
        // "set".
        String sub = args[0].toLowerCase(Locale.ROOT);

        switch(sub) {
            case "set" -> {
                // Self form: exactly one argument after the subcommand, e.g. "/nick set Foo" gives
                // args {"set", "Foo"}.
                if(args.length == 2) {
                    if(!player.hasPermission("system.nick")) {
                        noPerm(player, language);
                        return;
                    }
                    String newNick = args[1];
                    // A name made only of colour codes and spaces, e.g. "§a  ", strips to empty.
                    // Such a name is dropped silently with no reply and no change.
                    if(ChatColor.stripColor(newNick).trim().isEmpty())
                        return;

                    NickManager.setNickname(player.getUniqueId(), newNick, "default");
                    player.sendMessage(getTranslation(
                            "translations.nick.self.set",
                            true, language,
                            Map.of("%nickname%", newNick)));
                    return;
                }

                // Without system.nick.other this test fails and the player gets the help text, not
                // a permission error.
                if(args.length == 3 && player.hasPermission("system.nick.other")) {
                    CloudOfflinePlayer target =
                            ServerSystemCore.getPluginAPI()
                                    .getCloudPlayerManager()
                                    .firstOfflinePlayer(NickManager.resolveRealName(args[1]));
                    // A name that resolves to no registered cloud player yields null and is
                    // reported here before any nickname is written.
                    if(target == null) {
                        player.sendMessage(getTranslation("translations.player.offline", true, language));
                        return;
                    }

                    // A target with system.nick.bypass cannot be changed by others.
                    if(ServerSystemCore.getLuckPerms().getUserManager().loadUser(target.uniqueId()).join().getCachedData().getPermissionData().checkPermission("system.nick.bypass").asBoolean()) {
                        player.sendMessage(getTranslation("translations.command.player_not_allowed", true, language));
                        return;
                    }

                    String newNick = args[2];
                    if(ChatColor.stripColor(newNick).trim().isEmpty())
                        return;

                    NickManager.setNickname(target.uniqueId(), newNick, "default");
                    // Both placeholders are read back from NickManager after the write: %player%
                    // uses getDisplayName with true, %nickname% with false.
                    player.sendMessage(getTranslation(
                            "translations.nick.other.set",
                            true, language,
                            Map.of("%player%", NickManager.getDisplayName(target.uniqueId(), true),
                                    "%nickname%", NickManager.getDisplayName(target.uniqueId(), false))));
                    return;
                }

                sendHelp(player, language);
            }

            case "reset" -> {
                // "/nick reset" takes no further argument; any extra argument moves to the
                // other-player branch or to help.
                if(args.length == 1) {
                    if(!player.hasPermission("system.nick")) {
                        noPerm(player, language);
                        return;
                    }
                    NickManager.removeNickname(player.getUniqueId());
                    player.sendMessage(getTranslation("translations.nick.self.reset", true, language));
                    return;
                }

                // Same gate, lookup and bypass check as the other-player set, but the target's
                // nickname is removed instead.
                if(args.length == 2 && player.hasPermission("system.nick.other")) {
                    CloudOfflinePlayer target =
                            ServerSystemCore.getPluginAPI()
                                    .getCloudPlayerManager()
                                    .firstOfflinePlayer(NickManager.resolveRealName(args[1]));
                    if(target == null) {
                        player.sendMessage(getTranslation("translations.player.offline", true, language));
                        return;
                    }
                    if(ServerSystemCore.getLuckPerms().getUserManager().loadUser(target.uniqueId()).join().getCachedData().getPermissionData().checkPermission("system.nick.bypass").asBoolean()) {
                        player.sendMessage(getTranslation("translations.command.player_not_allowed", true, language));
                        return;
                    }
                    NickManager.removeNickname(target.uniqueId());
                    player.sendMessage(getTranslation(
                            "translations.nick.other.reset",
                            true, language,
                            Map.of("%player%", NickManager.getDisplayName(target.uniqueId(), true))));
                    return;
                }

                sendHelp(player, language);
            }

            case "status" -> {
                // Self status still requires system.nick, although showing one's own name changes
                // nothing.
                if(args.length == 1) {
                    if(!player.hasPermission("system.nick")) {
                        noPerm(player, language);
                        return;
                    }
                    showStatus(player, player.getUniqueId(), language, false);
                    return;
                }

                // Viewing another player's status needs system.nick.status, which is separate from
                // system.nick.other.
                if(args.length == 2 && player.hasPermission("system.nick.status")) {
                    CloudOfflinePlayer target =
                            ServerSystemCore.getPluginAPI()
                                    .getCloudPlayerManager()
                                    .firstOfflinePlayer(NickManager.resolveRealName(args[1]));
                    if(target == null) {
                        // Here an unknown target is reported as not registered, while set and
                        // reset report it as offline.
                        player.sendMessage(getTranslation("translations.player.not_registered", true, language));
                        return;
                    }
                    // The bypass check for this path happens inside showStatus, not here.
                    showStatus(player, target.uniqueId(), language, true);
                    return;
                }

                sendHelp(player, language);
            }

            default -> sendHelp(player, language);
        }
    }

    /**
     * other selects between the two message forms. For other players it first refuses targets with
     * system.nick.bypass, so their nickname is never shown. The value in nick is read before that
     * check but is only used in the other-player message.
     */
    private void showStatus(Player viewer, UUID target, Language language, boolean other) {
        String nick = NickManager.getDisplayName(target, false);

        if(other) {
            if(ServerSystemCore.getLuckPerms().getUserManager().loadUser(target).join().getCachedData().getPermissionData().checkPermission("system.nick.bypass").asBoolean()) {
                viewer.sendMessage(getTranslation("translations.command.player_not_allowed", true, language));
                return;
            }

            viewer.sendMessage(getTranslation(
                    "translations.nick.other.status",
                    true, language,
                    Map.of("%player%", NickManager.getDisplayName(target, true),
                            "%nickname%", nick)));
        } else {
            // In the self branch target is the viewer's own UUID, so this reads the same value
            // that nick already holds.
            viewer.sendMessage(getTranslation(
                    "translations.nick.self.status",
                    true, language,
                    Map.of("%nickname%", NickManager.getDisplayName(viewer.getUniqueId(), false))));
        }
    }

    private void noPerm(Player player, Language language) {
        player.sendMessage(getTranslation("translations.command.no_perms", true, language));
    }

    /**
     * Each permission adds its own block of usage lines independently. A player with system.nick
     * and system.nick.status, but not system.nick.other, sees four lines.
     */
    private void sendHelp(Player player, Language language) {
        if(player.hasPermission("system.nick")) {
            player.sendMessage(getTranslation(
                    "translations.command.usage", true, language,
                    Map.of("%command%", "/nick set <name>")));
            player.sendMessage(getTranslation(
                    "translations.command.usage", true, language,
                    Map.of("%command%", "/nick reset")));
            player.sendMessage(getTranslation(
                    "translations.command.usage", true, language,
                    Map.of("%command%", "/nick status")));
        }
        if(player.hasPermission("system.nick.other")) {
            player.sendMessage(getTranslation(
                    "translations.command.usage", true, language,
                    Map.of("%command%", "/nick set <player> <name>")));
            player.sendMessage(getTranslation(
                    "translations.command.usage", true, language,
                    Map.of("%command%", "/nick reset <player>")));
        }
        if(player.hasPermission("system.nick.status")) {
            player.sendMessage(getTranslation(
                    "translations.command.usage", true, language,
                    Map.of("%command%", "/nick status <player>")));
        }
    }

    @Override
    @Nullable
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {

        // First argument: the offered subcommands follow the permission rules, then are filtered
        // by the typed prefix. For example, "re" with system.nick leaves only "reset". The limit
        // of 10 is never reached with three candidates.
        if(args.length == 1) {
            List<String> subs = new ArrayList<>();
            if(player.hasPermission("system.nick") || player.hasPermission("system.nick.other"))
                subs.addAll(List.of("set", "reset"));
            if(player.hasPermission("system.nick.status") || player.hasPermission("system.nick"))
                subs.add("status");
            return subs.stream().filter(s -> s.startsWith(args[0].toLowerCase())).limit(10).toList();
        }

        // Second argument: suggests the NickManager.getNickname value of every online cloud
        // player, filtered case-insensitively by prefix, up to 20. This applies whatever
        // subcommand was typed.
        if(args.length == 2 && (player.hasPermission("system.nick.other") || player.hasPermission("system.nick.status"))) {
            String input = args[1].toLowerCase();
            return ServerSystemCore.getPluginAPI()
                    .getCloudPlayerManager()
                    .onlinePlayers()
                    .players()
                    .stream()
                    .map(cPlayer -> NickManager.getNickname(cPlayer.uniqueId()))
                    .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(input))
                    .limit(20)
                    .toList();
        }

        // For the new-name slot of "set", an empty list is returned, unlike the null returned for
        // every other position.
        if(args.length == 3 && player.hasPermission("system.nick.other") && args[0].equalsIgnoreCase("set")) {
            return List.of();
        }

        return null;
    }
}
