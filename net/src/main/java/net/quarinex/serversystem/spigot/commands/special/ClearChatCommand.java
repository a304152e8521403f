/*
 * Clears chat for online players on this server by sending each player 1000 blank lines. Players
 * with system.clearchat.bypass are skipped for the blank lines. Every online player, bypass or
 * not, then gets a notice framed by single blank lines that names the issuer. Only an issuer with
 * system.clearchat can run it.
 */
package net.quarinex.serversystem.spigot.commands.special;

import java.util.HashMap;
import java.util.List;

import net.quarinex.serversystem.core.managers.NickManager;
import net.quarinex.serversystem.core.utils.objects.Language;
import net.quarinex.serversystem.spigot.utils.ServerCommand;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClearChatCommand extends ServerCommand {
    @Override
    public void onCommand(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if(!player.hasPermission("system.clearchat")) {
            player.sendMessage(getTranslation("translations.command.no_perms", true, language));
            return;
        }

        for(Player onlinePlayer : Bukkit.getOnlinePlayers()) {
            if(!onlinePlayer.hasPermission("system.clearchat.bypass")) {
                // Bypass holders keep their chat history but still reach the notice below, so they
                // still see who cleared the chat.
                int i = 0;
                while(i < 1000) {
                    onlinePlayer.sendMessage("§c ");
                    i++;
                }
            }
            onlinePlayer.sendMessage("§c ");
            // Every recipient gets the notice in the issuer's language, not their own, with the
            // issuer's display name looked up once per recipient.
            onlinePlayer.sendMessage(getTranslation("translations.clear.chat", true, language, new HashMap<>() {{
                put("%player%", NickManager.getDisplayName(player.getUniqueId(), false));
            }}));
            onlinePlayer.sendMessage("§c ");
        }
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        return null;
    }
}
