/*
 * Lets a player view the available languages or choose one. With no arguments it lists every
 * language name from LanguageManager. With an argument it looks up that name, stores the choice
 * under the player's UUID and confirms it.
 */
package net.quarinex.serversystem.spigot.commands.user;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import net.quarinex.serversystem.core.managers.LanguageManager;
import net.quarinex.serversystem.core.utils.objects.Language;
import net.quarinex.serversystem.spigot.utils.ServerCommand;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LangCommand extends ServerCommand {
    @Override
    public void onCommand(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (args.length == 0) {
            // Each language name is first rendered through the language.list template, then the
            // pieces are joined with ", " and placed into %languages% of the interface text.
            String langs = LanguageManager.getLanguages().stream().map(lang -> getTranslation("translations.language.list", true, language).replace("%language%", lang.getName())).collect(Collectors.joining(", "));
            sender.sendMessage(
                    getTranslation("translations.language.interface", true, language, new HashMap<>() {{
                        put("%languages%", langs);
                    }})
            );
        } else {
            // Only args[0] is used, and further arguments are ignored. An unknown name gets
            // not_found and leaves the stored setting unchanged.
            Language lang = LanguageManager.getLanguage(args[0]);
            if (lang == null) {
                sender.sendMessage(getTranslation("translations.language.not_found", true, language));
                return;
            }
            LanguageManager.setLanguage(player.getUniqueId(), lang);
            // The confirmation is rendered with the language passed to this call, not with lang.
            player.sendMessage(
                    getTranslation("translations.language.changed", true, language, new HashMap<>() {{
                        put("%language%", lang.getName());
                    }})
            );
        }
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Offers every language name for the first argument without prefix filtering. Later
        // positions return null.
        if (args.length == 1) {
            List<String> langs = new ArrayList<>();
            for (Language lang : LanguageManager.getLanguages()) {
                langs.add(lang.getName());
            }
            return langs;
        }

        return null;
    }
}
