/*
 * Kills the caller when there are no arguments, or kills the online player named in the first
 * argument, by setting health to 0. Killing yourself needs system.kill and sends no confirmation.
 * Killing another player needs system.kill.other and an online target without system.kill.bypass,
 * and it confirms to the caller. Tab completion suggests online player names only under the
 * other-player permission.
 */
package net.quarinex.serversystem.spigot.commands.vanilla;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quarinex.serversystem.core.managers.LanguageManager;
import net.quarinex.serversystem.core.managers.NickManager;
import net.quarinex.serversystem.core.utils.objects.Language;
import net.quarinex.serversystem.spigot.utils.ServerCommand;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class KillCommand extends ServerCommand {
    @Override
    public void onCommand(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (args.length == 0) {
            if (!player.hasPermission("system.kill")) {
                player.sendMessage(getTranslation("translations.command.no_perms", true, language));
                return;
            }
            // Nothing is sent back to the caller on this path.
            player.setHealth(0);
        } else {
            if (!player.hasPermission("system.kill.other")) {
                player.sendMessage(getTranslation("translations.command.no_perms", true, language));
                return;
            }
            // Only args[0] is read and extra arguments are ignored; the name passes through
            // NickManager.resolveRealName before the exact lookup.
            final Player target = Bukkit.getPlayerExact(NickManager.resolveRealName(args[0]));
            if (target == null) {
                player.sendMessage(getTranslation("translations.player.offline", true, language));
                return;
            }
            if (target.hasPermission("system.kill.bypass")) {
                player.sendMessage(getTranslation("translations.command.player_not_allowed", true, language));
                return;
            }
            target.setHealth(0);
            // The confirmation language comes from LanguageManager.getPlayerLanguage for the
            // caller's UUID, not from the language parameter the other messages use. %player% is
            // the target's display name.
            player.sendMessage(getTranslation("translations.kill", true, LanguageManager.getPlayerLanguage(player.getUniqueId()), new HashMap<>() {{
                put("%player%", NickManager.getDisplayName(target.getUniqueId(), true));
            }}));
        }
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Suggestions need system.kill.other, since an argument is only used to name another
        // player.
        if (args.length == 1 && sender.hasPermission("system.kill.other")) {
            final String input = args[0].toLowerCase();
            final List<String> names = new ArrayList<>();
            // The name is the nickname if one is set and non-blank, otherwise the account name,
            // and it is kept when it starts with the typed text ignoring case. The loop stops at
            // 20 matches, and an exactly typed online account name not yet listed is then
            // appended, giving at most 21.
            for (Player playerData : Bukkit.getOnlinePlayers()) {
                String name = NickManager.getNickname(playerData.getUniqueId());
                if (name == null || name.isBlank())
                    name = playerData.getName();

                if (name.toLowerCase().startsWith(input))
                    names.add(name);
                if (names.size() >= 20)
                    break;
            }
            if (!names.contains(args[0]) && Bukkit.getPlayerExact(args[0]) != null)
                names.add(args[0]);

            return names;
        }
        return null;
    }
}
