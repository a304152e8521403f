/*
 * Base for player-only Bukkit commands: the final onCommand and onTabComplete filter out commands
 * disabled in the configuration and senders that are not players, then call the abstract overloads
 * with the player and that player's language. The getTranslation helpers forward to
 * LanguageManager for subclasses to use.
 */
package net.quarinex.serversystem.spigot.utils;

import jakarta.inject.Singleton;

import java.util.List;
import java.util.Map;

import net.quarinex.serversystem.core.configs.DefaultConfig;
import net.quarinex.serversystem.core.managers.LanguageManager;
import net.quarinex.serversystem.core.utils.objects.Language;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public abstract class ServerCommand implements TabExecutor {

    @Override
    public final boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // A disabled command matches by the typed label, which may be an alias, or by its
        // registered name, and answers with the no-permission text in the default language; this
        // check runs before the player check, so the console gets it too.
        if(DefaultConfig.getDisabledCommands().contains(label) || DefaultConfig.getDisabledCommands().contains(command.getName())) {
            sender.sendMessage(getTranslation("translations.command.no_perms", true, DefaultConfig.getDefaultLanguage()));
            return true;
        }
        if(!(sender instanceof Player)) {
            sender.sendMessage(getTranslation("translations.player.no_player", true, DefaultConfig.getDefaultLanguage()));
            return true;
        }
        onCommand(sender, (Player) sender, LanguageManager.getPlayerLanguage(((Player) sender).getUniqueId()), command, label, args);
        // Returning true in every case keeps Bukkit from printing the command's usage text.
        return true;
    }

    @Nullable
    @Override
    public final List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Returning null makes Bukkit fall back to its default completion of player names, for
        // non-players and disabled commands alike.
        if(!(sender instanceof Player)) return null;
        if(DefaultConfig.getDisabledCommands().contains(label) || DefaultConfig.getDisabledCommands().contains(command.getName())) return null;
        return onTabComplete(sender, (Player) sender, LanguageManager.getPlayerLanguage(((Player) sender).getUniqueId()), command, label, args);
    }

    public abstract void onCommand(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args);

    @Nullable
    public abstract List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args);

    /**
     * Parameter order differs from LanguageManager's, which takes the language before the prefix
     * flag.
     */
    public final String getTranslation(String key, boolean prefix, Language language, Map<String, ?> replacements, Object... args) {
        return LanguageManager.getTranslation(key, language, prefix, replacements, args);
    }

    public final String getTranslation(String key, boolean prefix, Language language, Object... args) {
        return LanguageManager.getTranslation(key, language, prefix, args);
    }

}
