package net.quarinex.serversystem.spigot.commands.coins;

import eu.cloudnetservice.modules.bridge.player.CloudOfflinePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.managers.LanguageManager;
import net.quarinex.serversystem.core.managers.NickManager;
import net.quarinex.serversystem.core.managers.PlayerCoinsManager;
import net.quarinex.serversystem.core.utils.objects.Language;
import net.quarinex.serversystem.spigot.utils.ServerCommand;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This command allows the user to see his own or another players' coins.
 * Command: /coins
 * Usage: /coins
 * This it the general command, the user sees his own coins.
 * <p>
 * System permission: system.coins.see
 * Usage: /coins see <target>
 * The user sees another player's coins.
 * <p>
 * System permission: system.coins.manage
 * Command: /coins
 * Usage: /coins add or remove or set <target> <amount>
 * This is the Admin command - it allows to manage the players coins.
 */
public class CoinCommand extends ServerCommand {

    @Override
    public void onCommand(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // With no arguments, players see their own balance without any permission.
        if(args.length == 0) {
            // see own coins command
            player.sendMessage(getTranslation("translations.coins.self", true, LanguageManager.getPlayerLanguage(player.getUniqueId()), new HashMap<>() {{
                put("%coins%", String.valueOf(PlayerCoinsManager.getCoins(player.getUniqueId())));
            }}));
        } else if (args.length == 2 && args[0].equalsIgnoreCase("see")) {
            // see other players coins command
            if(!player.hasPermission("system.coins.see")) {
                player.sendMessage(getTranslation("translations.command.no_perms", true, LanguageManager.getPlayerLanguage(player.getUniqueId())));
                return;
            }

            // Nicknames are mapped back to the real name first, so both the shown nick and the
            // account name find the same player.
            CloudOfflinePlayer target = ServerSystemCore.getPluginAPI().getCloudPlayerManager().firstOfflinePlayer(NickManager.resolveRealName(args[1]));

            // A player the cloud knows but who has no coins record is treated the same as an
            // unknown name.
            if(target == null || !PlayerCoinsManager.isRegistered(target.uniqueId())) {
                player.sendMessage(getTranslation("translations.player.not_registered", true, LanguageManager.getPlayerLanguage(player.getUniqueId())));
                return;
            }

            player.sendMessage(getTranslation("translations.coins.target", true, LanguageManager.getPlayerLanguage(player.getUniqueId()), new HashMap<>() {{
                put("%coins%", String.valueOf(PlayerCoinsManager.getCoins(target.uniqueId())));
                put("%player%", NickManager.getDisplayName(target.uniqueId(),false));
            }}));
        } else if(args.length >= 3) {
            // manage coins command
            if(!player.hasPermission("system.coins.manage")) {
                player.sendMessage(getTranslation("translations.command.no_perms", true, LanguageManager.getPlayerLanguage(player.getUniqueId())));
                return;
            }

            // The action is upper-cased here because it is also inserted into the confirmation
            // message as %action%. Matching below ignores case anyway, so "Add" and "ADD" both
            // reach addCoins.
            final String action = args[0].toUpperCase();
            CloudOfflinePlayer target = ServerSystemCore.getPluginAPI().getCloudPlayerManager().firstOfflinePlayer(NickManager.resolveRealName(args[1]));
            long coins = 0;

            // The amount is parsed before the target is checked, so a bad number is reported
            // even when the name is also unknown. The sign is not checked, so "-5" reaches the
            // manager methods as a negative value.
            try {
                coins = Long.parseLong(args[2]);
            } catch(NumberFormatException exception) {
                player.sendMessage(getTranslation("translations.command.invalid_number", true, LanguageManager.getPlayerLanguage(player.getUniqueId())));
                return;
            }

            if(target == null || !PlayerCoinsManager.isRegistered(target.uniqueId())) {
                player.sendMessage(getTranslation("translations.player.not_registered", true, LanguageManager.getPlayerLanguage(player.getUniqueId())));
                return;
            }

            // targets with the bypass permission can't be managed
            if(ServerSystemCore.getLuckPerms().getUserManager().loadUser(target.uniqueId()).join().getCachedData().getPermissionData().checkPermission("system.coins.bypass").asBoolean()) {
                player.sendMessage(getTranslation("translations.command.player_not_allowed", true, language));
                return;
            }

            if(action.equalsIgnoreCase("add")) {
                PlayerCoinsManager.addCoins(target.uniqueId(), coins);
            } else if(action.equalsIgnoreCase("remove")) {
                PlayerCoinsManager.removeCoins(target.uniqueId(), coins);
            } else if(action.equalsIgnoreCase("set")) {
                PlayerCoinsManager.setCoins(target.uniqueId(), coins);
            } else {
                // An unknown action word at this point still means the sender holds the manage
                // permission, so the help lists all three forms.
                sendHelp(player);
                return;
            }

            player.sendMessage(getTranslation("translations.coins.managed", true, LanguageManager.getPlayerLanguage(player.getUniqueId()), new HashMap<>() {{
                put("%action%", action);
                put("%player%", NickManager.getDisplayName(target.uniqueId(), true));
            }}));
        } else {
            sendHelp(player);
        }
    }

    /**
     * This sends the HELP page, showing only the usages the player has permission for.
     * @param player The player
     */
    private void sendHelp(@NotNull Player player) {
        // The blank "§c " lines frame the usage list so it stands apart in chat.
        player.sendMessage("§c ");
        player.sendMessage(getTranslation("translations.command.usage", true, LanguageManager.getPlayerLanguage(player.getUniqueId()), new HashMap<>() {{
            put("%command%", "/coins");
        }}));

        if(player.hasPermission("system.coins.see")) {
            player.sendMessage(getTranslation("translations.command.usage", true, LanguageManager.getPlayerLanguage(player.getUniqueId()), new HashMap<>() {{
                put("%command%", "/coins see <player>");
            }}));
        }

        if(player.hasPermission("system.coins.manage")) {
            player.sendMessage(getTranslation("translations.command.usage", true, LanguageManager.getPlayerLanguage(player.getUniqueId()), new HashMap<>() {{
                put("%command%", "/coins <set | add | remove> <player> <coins>");
            }}));
        }
        player.sendMessage("§c ");
    }

    @Override
    @Nullable
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Returning null lets the server fall back to its default completion.
        if (args.length == 0) return null;

        // Arg 0: actions (appear only with permission)
        if (args.length == 1) {
            List<String> actions = new ArrayList<>();
            if (player.hasPermission("system.coins.see")) {
                actions.add("see");
            }
            if (player.hasPermission("system.coins.manage")) {
                actions.add("set");
                actions.add("add");
                actions.add("remove");
            }
            return actions;
        }

        // Arg 1: Player name, only for a known action the player has permission for
        if (args.length == 2) {
            // A second-argument name list is offered only when the typed action is one the player
            // may actually run. Otherwise a player could list names for actions they cannot use.
            boolean manageAction = (args[0].equalsIgnoreCase("set") || args[0].equalsIgnoreCase("add") || args[0].equalsIgnoreCase("remove")) && player.hasPermission("system.coins.manage");
            boolean seeAction = args[0].equalsIgnoreCase("see") && player.hasPermission("system.coins.see");
            if (!manageAction && !seeAction) return null;

            String input = args[1].toLowerCase();
            List<String> names = new ArrayList<>();

            // Suggestions prefer the nickname and use the account name only when no nickname is
            // set. This keeps the list in line with what other players see.
            for (CloudOfflinePlayer playerData : ServerSystemCore.getPluginAPI().getCloudPlayerManager().registeredPlayers()) {
                String name = NickManager.getNickname(playerData.uniqueId());
                if (name == null || name.isBlank()) {
                    name = playerData.name();
                }
                if (name.toLowerCase().startsWith(input)) {
                    names.add(name);
                }

                // no performance overkill: max 20 player suggestions as response
                if(names.size() >= 20) {
                    break;
                }
            }

            // An exact account name typed in full is still offered even if the loop cut off before
            // it or it is hidden behind a nickname. The comparison here is case-sensitive.
            if(!names.contains(args[1])) {
                if(ServerSystemCore.getPluginAPI().getCloudPlayerManager().firstOfflinePlayer(args[1]) != null) {
                    names.add(args[1]);
                }
            }

            return names;
        }

        return null;
    }
}
