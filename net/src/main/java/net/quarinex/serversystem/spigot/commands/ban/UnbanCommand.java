/*
 * Implements /unban. It resolves the named player through NickManager and the cloud player
 * manager, then asks BanManager to lift the ban by UUID, reporting success with the display name
 * or failure with the UUID. Tab completion lists up to twenty registered players whose nickname or
 * name starts with the typed text.
 */
package net.quarinex.serversystem.spigot.commands.ban;

import eu.cloudnetservice.modules.bridge.player.CloudOfflinePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.managers.BanManager;
import net.quarinex.serversystem.core.managers.NickManager;
import net.quarinex.serversystem.core.utils.objects.Language;
import net.quarinex.serversystem.spigot.utils.ServerCommand;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UnbanCommand extends ServerCommand {
    @Override
    public void onCommand(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Only the first argument is used; any further arguments are ignored.
        if (args.length >= 1) {
            if (!player.hasPermission("system.unban")) {
                player.sendMessage(getTranslation("translations.command.no_perms", true, language));
                return;
            }

            // The argument goes through resolveRealName before the lookup; a null result means no
            // offline player record was found, and the player is told so.
            CloudOfflinePlayer target = ServerSystemCore.getPluginAPI().getCloudPlayerManager().firstOfflinePlayer(NickManager.resolveRealName(args[0]));
            if (target == null) {
                player.sendMessage(getTranslation("translations.player.not_registered", true, language));
                return;
            }

            // A false return from unban sends the failure message with the target's UUID and stops
            // before the success message.
            if (!BanManager.unban(target.uniqueId())) {
                player.sendMessage(getTranslation("translations.unban.failed", true, language, new HashMap<>() {{
                    put("%uuid%", target.uniqueId().toString());
                }}));
                return;
            }

            player.sendMessage(getTranslation("translations.unban.success", true, language, new HashMap<>() {{
                put("%player%", NickManager.getDisplayName(target.uniqueId(), true));
            }}));
        } else {
            // The permission is also checked here, so the usage line is shown only to players
            // allowed to use the command.
            if (!player.hasPermission("system.unban")) {
                player.sendMessage(getTranslation("translations.command.no_perms", true, language));
                return;
            }

            player.sendMessage(getTranslation("translations.command.usage", true, language,
                    Map.of("%command%", "/unban <player>")));
        }
    }

    @Override
    @Nullable
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (args.length == 1) {
            // Matching is a case-insensitive prefix test, since both the input and each candidate
            // name are lower-cased.
            String input = args[0].toLowerCase();
            List<String> names = new ArrayList<>();
            for (CloudOfflinePlayer playerData : ServerSystemCore.getPluginAPI().getCloudPlayerManager().registeredPlayers()) {
                // A non-blank nickname is preferred over the account name, so nicked players are
                // suggested under their nickname.
                String name = NickManager.getNickname(playerData.uniqueId());
                if (name == null || name.isBlank())
                    name = playerData.name();

                if (name.toLowerCase().startsWith(input))
                    names.add(name);

                // Stops after the twentieth match, so at most twenty names come from this loop.
                if (names.size() >= 20)
                    break;
            }

            // If the exact typed text is a registered name but was not added, it is appended, so
            // the list can reach 21 entries; e.g. typing "Alex" for a player shown as "Shadow"
            // adds "Alex".
            if (!names.contains(args[0]) &&
                    ServerSystemCore.getPluginAPI().getCloudPlayerManager().firstOfflinePlayer(args[0]) != null)
                names.add(args[0]);

            return names;
        }

        // Only the first argument gets suggestions; every other position returns null.
        return null;
    }
}
