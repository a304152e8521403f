/*
 * Delivers a private message from one player to another across the cloud network. onCommand checks
 * the argument count and kicks a sender whose current ban is a chat ban. It then resolves the
 * first argument, which may be a nickname, to an online cloud player and joins the remaining
 * arguments into the message. One formatted line goes back to the sender and another reaches the
 * target through the target's player executor. onTabComplete suggests nicknames of online players
 * for the first argument only.
 */
package net.quarinex.serversystem.spigot.commands.user;

import eu.cloudnetservice.modules.bridge.player.CloudPlayer;
import eu.cloudnetservice.modules.bridge.player.executor.PlayerExecutor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.configs.DefaultConfig;
import net.quarinex.serversystem.core.managers.BanManager;
import net.quarinex.serversystem.core.managers.LanguageManager;
import net.quarinex.serversystem.core.managers.NickManager;
import net.quarinex.serversystem.core.utils.objects.Language;
import net.quarinex.serversystem.core.utils.objects.ban.BanType;
import net.quarinex.serversystem.core.utils.objects.history.ban.BanHistory;
import net.quarinex.serversystem.spigot.utils.ServerCommand;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MsgCommand extends ServerCommand {
    @Override
    public void onCommand(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if(args.length < 2) {
            player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/msg <player> <message>")));
            return;
        }

        // Chat-banned players are kicked with the ban screen instead of messaging
        if(BanManager.isBanned(player.getUniqueId())) {
            // Only a current ban of type CHAT stops the message; a ban of any other type falls
            // through and the message is still sent.
            BanHistory history = BanManager.getCurrentBan(player.getUniqueId());
            if(history.getBanType() == BanType.CHAT) {
                ServerSystemCore.getPluginAPI().getCloudPlayerManager().playerExecutor(player.getUniqueId()).kick(
                        Component.text(LanguageManager.getTranslation("interfaces.ban", LanguageManager.getPlayerLanguage(player.getUniqueId()), true,
                                new HashMap<>() {{
                                    put("%reason%", history.getReason());
                                    // A ban without a staff UUID shows the configured system name
                                    // in the staff slot instead of an ID.
                                    put("%staff%", history.getStaffUUID() == null ? DefaultConfig.getSystemName() : history.getStaffUUID().toString());
                                    put("%date%", history.getDate());
                                    put("%expire%", BanManager.calculateTimeString(history.getExpire(), player.getUniqueId()));
                                }}))
                );
                return;
            }
        }

        // The typed name goes through NickManager.resolveRealName before the lookup, so a player
        // can be addressed by their nickname; only an online player is found.
        CloudPlayer target = ServerSystemCore.getPluginAPI().getCloudPlayerManager().firstOnlinePlayer(NickManager.resolveRealName(args[0]));
        if(target == null) {
            player.sendMessage(getTranslation("translations.player.not_registered", true, language));
            return;
        }

        // Index 0 is the target, so args ["Alex", "hi", "there"] give the message "hi there".
        String msg = String.join(" ", Arrays.copyOfRange(args, 1, args.length));

        // A message made only of color codes and whitespace is dropped without any reply to the
        // sender.
        if(ChatColor.stripColor(msg).trim().isEmpty())
            return;

        // The sender sees the msg.send format and the target sees msg.get; both fill the same
        // placeholders, and %message% is replaced last, so placeholder-like text typed in the
        // message stays as typed.
        String formatSend = DefaultConfig.getChatFormat("msg.send")
                .replace("%senderdisplay%", NickManager.getDisplayName(player.getUniqueId(), false))
                .replace("%targetdisplay%", NickManager.getDisplayName(target.uniqueId(), false))
                .replace("%message%", msg);
        String formatGet = DefaultConfig.getChatFormat("msg.get")
                .replace("%senderdisplay%", NickManager.getDisplayName(player.getUniqueId(), false))
                .replace("%targetdisplay%", NickManager.getDisplayName(target.uniqueId(), false))
                .replace("%message%", msg);
        // The sender's copy is sent before the target's executor is looked up, so it appears even
        // when no executor is returned.
        player.sendMessage(formatSend);
        PlayerExecutor executor = ServerSystemCore.getPluginAPI().getCloudPlayerManager().playerExecutor(target.uniqueId());

        if(executor != null)
            executor.sendChatMessage(Component.text(formatGet));
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if(args.length == 1) {
            // Matching is a case-insensitive prefix test on nicknames, and at most 20 names are
            // suggested.
            String input = args[args.length - 1].toLowerCase(Locale.ROOT);
            return ServerSystemCore.getPluginAPI().getCloudPlayerManager().onlinePlayers().players().stream()
                    .map(cPlayer -> NickManager.getNickname(cPlayer.uniqueId()))
                    .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(input))
                    .limit(20).toList();
        } else if(args.length > 1)
            return List.of();
        // null is returned only for an empty argument array; from the second argument on, an empty
        // list gives no suggestions for message words.
        return null;
    }
}
