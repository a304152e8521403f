/*
 * Sends the translated interfaces.info text to the command sender, ignores any arguments, and
 * offers no completions of its own.
 */
package net.quarinex.serversystem.spigot.commands.user;

import java.util.List;

import net.quarinex.serversystem.core.utils.objects.Language;
import net.quarinex.serversystem.spigot.utils.ServerCommand;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InfoCommand extends ServerCommand {
    @Override
    public void onCommand(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // The text goes to sender, and every argument is ignored.
        sender.sendMessage(getTranslation("interfaces.info", true, language));
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Returns null, unlike the empty list returned by the other commands in this package.
        return null;
    }
}
