/*
 * Lets a player with system.clear empty another online player's inventory. It runs a chain of
 * guard clauses, and each one replies with a message looked up by translation key and stops when
 * it fails: permission, a name argument, an online target, then the target's bypass permission.
 * Tab completion builds name suggestions from the online players and prefers their nicknames.
 */
package net.quarinex.serversystem.spigot.commands.vanilla;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarinex.serversystem.core.managers.NickManager;
import net.quarinex.serversystem.core.utils.objects.Language;
import net.quarinex.serversystem.spigot.utils.ServerCommand;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClearCommand extends ServerCommand {

    @Override
    public void onCommand(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!player.hasPermission("system.clear")) {
            player.sendMessage(getTranslation("translations.command.no_perms", true, language));
            return;
        }
        if (args.length == 0) {
            player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/clear <player>")));
            return;
        }
        // Only the first argument is read, and it passes through NickManager.resolveRealName
        // before the exact lookup; a null result is reported as the player being offline.
        final Player target = Bukkit.getPlayerExact(NickManager.resolveRealName(args[0]));
        if (target == null) {
            player.sendMessage(getTranslation("translations.player.offline", true, language));
            return;
        }
        if (target.hasPermission("system.clear.bypass")) {
            player.sendMessage(getTranslation("translations.command.player_not_allowed", true, language));
            return;
        }

        target.getInventory().clear();
        // %player% is filled with the target's display name from NickManager, not the account
        // name.
        player.sendMessage(getTranslation("translations.clear.inventory", true, language, new HashMap<>() {{
            put("%player%", NickManager.getDisplayName(target.getUniqueId(), true));
        }}));
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!player.hasPermission("system.clear"))
            return null;
        if (args.length != 1)
            return null;

        final String input = args[0].toLowerCase();

        final List<String> names = new ArrayList<>();
        // A player is offered under their nickname when it is set and non-blank, otherwise under
        // their account name, if it starts with the typed text ignoring case. The size check after
        // adding stops the loop at 20 matches, so for input "st" at most 20 names like "Steve" are
        // listed.
        for (Player playerData : Bukkit.getOnlinePlayers()) {
            String name = NickManager.getNickname(playerData.getUniqueId());
            if (name == null || name.isBlank())
                name = playerData.getName();

            if (name.toLowerCase().startsWith(input))
                names.add(name);
            if (names.size() >= 20)
                break;
        }

        // An exactly typed online account name that the loop did not list, such as one shown under
        // a nickname, is appended, so up to 21 entries can come back.
        if (!names.contains(args[0]) && Bukkit.getPlayerExact(args[0]) != null)
            names.add(args[0]);

        return names;
    }
}
