/*
 * Serves as the base for proxy commands that only players may run. execute first refuses names
 * listed as disabled in DefaultConfig, then refuses non-player senders, both with a message in the
 * default language. Otherwise it calls onCommand with the player and their stored language. Tab
 * completion follows the same rules: only players get suggestions. The two getTranslation helpers
 * forward to LanguageManager.
 */
package net.quarinex.serversystem.bungeecord.utils;

import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;
import net.quarinex.serversystem.core.configs.DefaultConfig;
import net.quarinex.serversystem.core.managers.LanguageManager;
import net.quarinex.serversystem.core.utils.objects.Language;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public abstract class ServerCommand extends Command implements TabExecutor {
    public ServerCommand(String name) {
        super(name);
    }

    public ServerCommand(String name, String permission, String... aliases) {
        super(name, permission, aliases);
    }

    @Override
    public final void execute(CommandSender sender, String[] args) {
        // The check uses getName(), the primary name, even when the command is typed through an
        // alias, so only primary names in the disabled list have any effect.
        if (DefaultConfig.getDisabledCommands().contains(getName())) {
            sender.sendMessage(getTranslation("translations.command.disabled", true, DefaultConfig.getDefaultLanguage()));
            return;
        }
        // Console and other non-player senders get the no_perms message and onCommand never runs
        // for them.
        if (!(sender instanceof ProxiedPlayer)) {
            sender.sendMessage(getTranslation("translations.command.no_perms", true, DefaultConfig.getDefaultLanguage()));
            return;
        }
        onCommand(sender, (ProxiedPlayer) sender, LanguageManager.getPlayerLanguage(((ProxiedPlayer) sender).getUniqueId()), args);
    }

    @Override
    public final boolean hasPermission(CommandSender sender) {
        // Declared final so no subclass can change the check, which stays tied to the permission
        // given to the constructor.
        return super.hasPermission(sender);
    }

    @Override
    public final Iterable<String> onTabComplete(CommandSender sender, String[] args) {
        // Non-player senders always get an empty suggestion list.
        if(!(sender instanceof ProxiedPlayer)) return new ArrayList<>();
        return Objects.requireNonNullElse(onTabComplete(sender, (ProxiedPlayer) sender, LanguageManager.getPlayerLanguage(((ProxiedPlayer) sender).getUniqueId()), args), new ArrayList<>());
    }

    /**
     * Called only for player senders whose command name is not disabled; the same object arrives
     * as sender and as player.
     */
    public abstract void onCommand(@NotNull CommandSender sender, @NotNull ProxiedPlayer player, Language language, @NotNull String[] args);

    /**
     * Subclasses may return null here; BungeeCord then gets an empty list.
     */
    @Nullable
    public abstract List<String> onTabComplete(@NotNull CommandSender sender, @NotNull ProxiedPlayer player, Language language, @NotNull String[] args);

    /**
     * Java picks this overload when a Map is passed right after the language, so the map is
     * treated as placeholder replacements and not as one of the varargs.
     */
    public final String getTranslation(String key, boolean prefix, Language language, Map<String, ?> replacements, Object... args) {
        return LanguageManager.getTranslation(key, language, prefix, replacements, args);
    }

    public final String getTranslation(String key, boolean prefix, Language language, Object... args) {
        return LanguageManager.getTranslation(key, language, prefix, args);
    }
}
