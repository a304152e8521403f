/*
 * Changes the game mode of the caller or of another online player, chosen by argument count. One
 * argument targets the caller, two or more target the player named in the second, and none prints
 * the usage lines the sender may use. The mode text is mapped from a name, number or short alias
 * to a GameMode constant name before GameMode.valueOf is called. Tab completion offers mode names
 * in the first position and online player names in the second.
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
import org.bukkit.GameMode;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GamemodeCommand extends ServerCommand {

    @Override
    public void onCommand(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (args.length == 1) {
            if (!player.hasPermission("system.gamemode")) {
                player.sendMessage(getTranslation("translations.command.no_perms", true, language));
                return;
            }
            String gm = args[0];
            // Aliases are matched ignoring case: creative/1/c, survival/0/s, spectator/3/spec,
            // adventure/2/a, and anything else stops with the invalid message. Because gm is
            // rewritten to a constant's name, only those four names reach valueOf below, so it
            // cannot throw.
            if (gm.equalsIgnoreCase("creative") || gm.equalsIgnoreCase("1") || gm.equalsIgnoreCase("c")) {
                gm = GameMode.CREATIVE.name();
            } else if (gm.equalsIgnoreCase("survival") || gm.equalsIgnoreCase("0") || gm.equalsIgnoreCase("s")) {
                gm = GameMode.SURVIVAL.name();
            } else if (gm.equalsIgnoreCase("spectator") || gm.equalsIgnoreCase("3") || gm.equalsIgnoreCase("spec")) {
                gm = GameMode.SPECTATOR.name();
            } else if (gm.equalsIgnoreCase("adventure") || gm.equalsIgnoreCase("2") || gm.equalsIgnoreCase("a")) {
                gm = GameMode.ADVENTURE.name();
            } else {
                player.sendMessage(getTranslation("translations.gamemode.invalid", true, language));
                return;
            }
            player.setGameMode(GameMode.valueOf(gm));
            final String finalGm = gm;
            // The placeholder gets the constant name, so an input of "c" is reported as
            // "CREATIVE". finalGm exists because the anonymous map can only capture an effectively
            // final variable, and gm was reassigned.
            player.sendMessage(getTranslation("translations.gamemode.self", true, language, new HashMap<>() {{
                put("%gamemode%", finalGm);
            }}));
        } else if (args.length >= 2) {
            if (!player.hasPermission("system.gamemode.other")) {
                player.sendMessage(getTranslation("translations.command.no_perms", true, language));
                return;
            }
            // The target is resolved before the mode is parsed, so an offline target is reported
            // even when the mode text is invalid; arguments after the second are ignored.
            final Player target = Bukkit.getPlayerExact(NickManager.resolveRealName(args[1]));
            if (target == null) {
                player.sendMessage(getTranslation("translations.player.offline", true, language));
                return;
            }
            String gm = args[0];
            if (gm.equalsIgnoreCase("creative") || gm.equalsIgnoreCase("1") || gm.equalsIgnoreCase("c")) {
                gm = GameMode.CREATIVE.name();
            } else if (gm.equalsIgnoreCase("survival") || gm.equalsIgnoreCase("0") || gm.equalsIgnoreCase("s")) {
                gm = GameMode.SURVIVAL.name();
            } else if (gm.equalsIgnoreCase("spectator") || gm.equalsIgnoreCase("3") || gm.equalsIgnoreCase("spec")) {
                gm = GameMode.SPECTATOR.name();
            } else if (gm.equalsIgnoreCase("adventure") || gm.equalsIgnoreCase("2") || gm.equalsIgnoreCase("a")) {
                gm = GameMode.ADVENTURE.name();
            } else {
                player.sendMessage(getTranslation("translations.gamemode.invalid", true, language));
                return;
            }
            // Bypass is checked only after a valid mode was parsed, so an invalid mode gets the
            // invalid message even for a protected target, and a protected target is left
            // unchanged.
            if (target.hasPermission("system.gamemode.bypass")) {
                player.sendMessage(getTranslation("translations.command.player_not_allowed", true, language));
                return;
            }
            target.setGameMode(GameMode.valueOf(gm));
            final String finalGm = gm;
            player.sendMessage(getTranslation("translations.gamemode.other", true, language, new HashMap<>() {{
                put("%gamemode%", finalGm);
                put("%player%", NickManager.getDisplayName(target.getUniqueId(), true));
            }}));
        } else {
            // Each usage line is shown only if the sender holds the matching permission, so a
            // sender with neither permission gets no reply at all.
            if (sender.hasPermission("system.gamemode"))
                player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/gamemode <gamemode>")));
            if (sender.hasPermission("system.gamemode.other"))
                player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/gamemode <gamemode> <player>")));
        }
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (args.length == 1 && sender.hasPermission("system.gamemode")) {
            final List<String> gamemodes = new ArrayList<>();

            // Every GameMode constant is offered in lower case and is not filtered by what was
            // typed; none of the short or numeric aliases appear.
            for (GameMode value : GameMode.values()) {
                gamemodes.add(value.name().toLowerCase());
            }

            return gamemodes;
        } else if (args.length == 2 && sender.hasPermission("system.gamemode.other")) {
            final String input = args[1].toLowerCase();
            final List<String> names = new ArrayList<>();
            // The name is the nickname if one is set and non-blank, otherwise the account name. It
            // is kept when it starts with the second argument ignoring case, and the loop stops
            // after 20 matches.
            for (Player playerData : Bukkit.getOnlinePlayers()) {
                String name = NickManager.getNickname(playerData.getUniqueId());
                if (name == null || name.isBlank())
                    name = playerData.getName();

                if (name.toLowerCase().startsWith(input))
                    names.add(name);
                if (names.size() >= 20)
                    break;
            }
            // An exactly typed online account name that is missing from the list is appended, so
            // the list can hold 21 entries.
            if (!names.contains(args[1]) && Bukkit.getPlayerExact(args[1]) != null)
                names.add(args[1]);

            return names;
        }
        return null;
    }
}
