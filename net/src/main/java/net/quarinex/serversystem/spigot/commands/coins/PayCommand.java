/*
 * Moves coins from the sender to another registered player and suggests names and amounts while
 * the command is typed. onCommand resolves the target, parses and checks the amount against the
 * sender's balance and sign, then removes the coins from the sender before adding them to the
 * target. The sender is confirmed with a local chat message, and the target through the cloud
 * player executor in the target's own language. onTabComplete suggests up to 20 registered names
 * for the first argument and a stepped ladder of amounts, capped by the balance, for the second.
 */
package net.quarinex.serversystem.spigot.commands.coins;

import eu.cloudnetservice.modules.bridge.player.CloudOfflinePlayer;
import eu.cloudnetservice.modules.bridge.player.executor.PlayerExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.managers.LanguageManager;
import net.quarinex.serversystem.core.managers.NickManager;
import net.quarinex.serversystem.core.managers.PlayerCoinsManager;
import net.quarinex.serversystem.core.utils.objects.Language;
import net.quarinex.serversystem.spigot.utils.ServerCommand;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This command allows the user to pay another player from his own account.
 * System permission: /
 * Command: /pay
 * Usage: /pay <target> <amount>
 * This it the general command, the user pays from his own account.
 */
public class PayCommand extends ServerCommand {

    @Override
    public void onCommand(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Arguments after the amount are ignored, so "/pay Steve 5 extra" still pays 5.
        if(args.length >= 2) {
            // The typed name goes through NickManager.resolveRealName first, so a nickname finds
            // the real account.
            CloudOfflinePlayer target = ServerSystemCore.getPluginAPI().getCloudPlayerManager().firstOfflinePlayer(NickManager.resolveRealName(args[0]));
            long coins = 0;

            // The target is checked before the amount, so an unknown name is reported even when
            // the number is also bad.
            if(target == null || !PlayerCoinsManager.isRegistered(target.uniqueId())) {
                player.sendMessage(getTranslation("translations.player.not_registered", true, LanguageManager.getPlayerLanguage(player.getUniqueId())));
                return;
            }

            try {
                coins = Long.parseLong(args[1]);
            } catch(NumberFormatException exception) {
                player.sendMessage(getTranslation("translations.command.invalid_number", true, LanguageManager.getPlayerLanguage(player.getUniqueId())));
                return;
            }

            // The balance check comes before the sign check; a zero or negative amount that passes
            // it is still stopped by the next check.
            if(!PlayerCoinsManager.hasEnoughCoins(player.getUniqueId(), coins)) {
                player.sendMessage(getTranslation("translations.coins.more_money_required", true, LanguageManager.getPlayerLanguage(player.getUniqueId())));
                return;
            }

            // Long.parseLong accepts "-5", so this check is what stops zero and negative payments.
            if(coins <= 0) {
                player.sendMessage(getTranslation("translations.command.invalid_number", true, language));
                return;
            }

            PlayerCoinsManager.removeCoins(player.getUniqueId(), coins);
            PlayerCoinsManager.addCoins(target.uniqueId(), coins);

            // The anonymous HashMap subclasses can only capture an effectively final variable, and
            // coins is reassigned in the try block.
            long finalCoins = coins;
            player.sendMessage(getTranslation("translations.coins.pay.self", true, LanguageManager.getPlayerLanguage(player.getUniqueId()), new HashMap<>() {{
                put("%coins%", String.valueOf(finalCoins));
                put("%player%", NickManager.getDisplayName(target.uniqueId(), true));
            }}));

            // The target is a cloud offline player, so the notice goes through the cloud player
            // executor rather than the Bukkit player object.
            PlayerExecutor executor = ServerSystemCore.getPluginAPI().getCloudPlayerManager().playerExecutor(target.uniqueId());
            executor.sendChatMessage(Component.text(getTranslation("translations.coins.pay.target", true, LanguageManager.getPlayerLanguage(target.uniqueId()), new HashMap<>() {{
                put("%coins%", String.valueOf(finalCoins));
                put("%player%", NickManager.getDisplayName(player.getUniqueId(), false));
            }})));
        } else {
            player.sendMessage(getTranslation("translations.command.usage", true, LanguageManager.getPlayerLanguage(player.getUniqueId()), new HashMap<>() {{
                put("%command%", "/pay <player> <coins>");
            }}));
        }
    }

    @Override
    @Nullable
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Fills the name with registered players whose nickname, or real name when no nickname is
        // set, starts with the typed text, ignoring case.
        if (args.length == 1) {
            String input = args[0].toLowerCase();
            List<String> names = new ArrayList<>();

            for (CloudOfflinePlayer playerData : ServerSystemCore.getPluginAPI().getCloudPlayerManager().registeredPlayers()) {
                String name = NickManager.getNickname(playerData.uniqueId());
                if (name == null || name.isBlank()) {
                    name = playerData.name();
                }
                if (name.toLowerCase().startsWith(input)) {
                    names.add(name);
                }

                // no performance overkill: max 20 player suggestions as response
                if(names.size() >= 20) {
                    break;
                }
            }

            // If the exact typed text is not among the suggestions but is a known player name, it
            // is appended, for example the real name of a player who now shows a nickname.
            if(!names.contains(args[0])) {
                if(ServerSystemCore.getPluginAPI().getCloudPlayerManager().firstOfflinePlayer(args[0]) != null) {
                    names.add(args[0]);
                }
            }

            return names;
        }

        if(args.length == 2) {

            List<String> coins = new ArrayList<>();
            long balance = PlayerCoinsManager.getCoins(player.getUniqueId());

            // Ladders of 10 to 100 by 10, 200 to 1000 by 100, 2000 to 10000 by 500 and 15000 to
            // 100000 by 5000, each bounded by the balance; a balance of 250 gives 10 through 100,
            // then 200.
            for (long i = 10; i <= Math.min(balance, 100); i += 10) {
                if (PlayerCoinsManager.hasEnoughCoins(player.getUniqueId(), i)) {
                    coins.add(String.valueOf(i));
                }
            }

            for (long i = 200; i <= Math.min(balance, 1000); i += 100) {
                if (PlayerCoinsManager.hasEnoughCoins(player.getUniqueId(), i)) {
                    coins.add(String.valueOf(i));
                }
            }

            for (long i = 2000; i <= Math.min(balance, 10000); i += 500) {
                if (PlayerCoinsManager.hasEnoughCoins(player.getUniqueId(), i)) {
                    coins.add(String.valueOf(i));
                }
            }

            for (long i = 15000; i <= Math.min(balance, 100000); i += 5000) {
                if (PlayerCoinsManager.hasEnoughCoins(player.getUniqueId(), i)) {
                    coins.add(String.valueOf(i));
                }
            }

            // This last ladder has no upper bound other than the balance, so large balances add
            // many entries.
            for (long i = 200000; i <= balance; i += 10000) {
                coins.add(String.valueOf(i));
            }

            // The exact balance is appended after the ladder; a balance of 250 ends the list with
            // 250, and a balance of 100 lists "100" twice.
            if (balance > 0) coins.add(String.valueOf(balance));

            // max 50 amount suggestions as response
            if(coins.size() > 50) {
                // The ladders below 200000 alone give 54 entries, so any balance of at least
                // 100000 is cut here, dropping the highest steps and the appended balance.
                coins = coins.subList(0, 50);
            }

            return coins;
        }

        return null;
    }
}
