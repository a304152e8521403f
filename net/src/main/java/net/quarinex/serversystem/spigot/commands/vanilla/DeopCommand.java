/*
 * Handles the deop command by checking the system.op permission and then only replying that the
 * command is disabled; no operator status is changed here. Players without the permission get the
 * no-permission message instead.
 */
package net.quarinex.serversystem.spigot.commands.vanilla;

import java.util.List;

import net.quarinex.serversystem.core.utils.objects.Language;
import net.quarinex.serversystem.spigot.utils.ServerCommand;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeopCommand extends ServerCommand {

    @Override
    public void onCommand(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!player.hasPermission("system.op")) {
            player.sendMessage(getTranslation("translations.command.no_perms", true, language));
            return;
        }

        // This is reached only after the permission check, so only holders of system.op see the
        // disabled notice.
        player.sendMessage(getTranslation("translations.command.disabled", true, language));
    }

    /**
     * Returns null, so the server falls back to its default suggestions.
     */
    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        return null;
    }
}
