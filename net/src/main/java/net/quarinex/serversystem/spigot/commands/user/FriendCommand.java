/*
 * Handles the /friend command for a player: onCommand picks a subcommand from the first argument
 * and passes the whole argument array to one handler, and any missing or unknown input ends in
 * sendHelp. Handlers that take a player name resolve it through NickManager.resolveRealName and
 * CloudNet's offline player lookup, and answer not_registered when nothing is found. They then
 * check friendship or request state in FriendManager before changing it. Replies come from
 * translation keys with placeholders filled in, and names shown back are NickManager display
 * names. onTabComplete follows the same argument positions.
 */
package net.quarinex.serversystem.spigot.commands.user;

import eu.cloudnetservice.modules.bridge.player.CloudOfflinePlayer;
import eu.cloudnetservice.modules.bridge.player.CloudPlayer;
import eu.cloudnetservice.modules.bridge.player.executor.PlayerExecutor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.configs.DefaultConfig;
import net.quarinex.serversystem.core.managers.BanManager;
import net.quarinex.serversystem.core.managers.FriendManager;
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

public class FriendCommand extends ServerCommand {
    @Override
    public void onCommand(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (args.length == 0) {
            sendHelp(player, language);
            return;
        }
        // Matching ignores case, and Locale.ROOT keeps the lowercasing independent of the server's
        // default locale, so "LIST" and "list" reach the same handler. Reading args[0] is safe
        // here because the empty case returned above.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "list" -> handleList(player, language);
            case "info" -> handleInfo(player, language, args);
            case "request" -> handleRequest(player, language, args);
            case "requests" -> handleRequests(player, language, args);
            case "remove" -> handleRemove(player, language, args);
            case "message" -> handleMessage(player, language, args);
            default -> sendHelp(player, language);
        }
    }

    /**
     * Friends are shown as display names joined by ", ", so two friends give "Alice, Bob". An
     * empty list gets no_entries instead of an empty %friends% placeholder.
     */
    private void handleList(Player player, Language language) {
        List<UUID> friends = FriendManager.getFriendList(player.getUniqueId());
        if (friends.isEmpty()) {
            player.sendMessage(getTranslation("translations.no_entries", true, language));
            return;
        }
        String list = friends.stream().map(uuid -> NickManager.getDisplayName(uuid, true)).collect(Collectors.joining(", "));
        player.sendMessage(getTranslation("translations.friend.list", true, language, Map.of("%friends%", list)));
    }

    /**
     * Needs args[1] as the name. Online or offline state is reported only after the friendship
     * check passes.
     */
    private void handleInfo(Player player, Language language, String[] args) {
        if (args.length < 2) {
            sendHelp(player, language);
            return;
        }
        CloudOfflinePlayer target = ServerSystemCore.getPluginAPI().getCloudPlayerManager().firstOfflinePlayer(NickManager.resolveRealName(args[1]));
        if (target == null) {
            player.sendMessage(getTranslation("translations.player.not_registered", true, language));
            return;
        }
        if (!FriendManager.areFriends(player.getUniqueId(), target.uniqueId())) {
            player.sendMessage(getTranslation("translations.friend.not_friends", true, language));
            return;
        }
        // Online state comes from a second lookup by UUID, and a null result is treated as
        // offline. When the friend is online, %player% and %service% are replaced directly in the
        // text rather than through a placeholder map.
        CloudPlayer cTarget = ServerSystemCore.getPluginAPI().getCloudPlayerManager().onlinePlayer(target.uniqueId());
        if (cTarget != null) {
            player.sendMessage(
                    getTranslation("translations.friend.info.on", true, language).replace("%player%",
                            NickManager.getDisplayName(cTarget.uniqueId(), false))
                                    .replace("%service%", cTarget.connectedService().serverName()));
        } else {
            player.sendMessage(getTranslation("translations.friend.info.off", true, language));
        }
    }

    /**
     * Expects /friend request <action> <player>, so three arguments. The target is resolved before
     * the action is checked, so an unknown action with an unregistered name reports not_registered
     * rather than help.
     */
    private void handleRequest(Player player, Language language, String[] args) {
        if (args.length < 3) {
            sendHelp(player, language);
            return;
        }
        String action = args[1].toLowerCase(Locale.ROOT);
        CloudOfflinePlayer target = ServerSystemCore.getPluginAPI().getCloudPlayerManager().firstOfflinePlayer(NickManager.resolveRealName(args[2]));
        if (target == null) {
            player.sendMessage(getTranslation("translations.player.not_registered", true, language));
            return;
        }
        // The argument order to FriendManager encodes direction. send and revoke pass (player,
        // target) because the player owns the outgoing request. accept and reject pass (target,
        // player) because the request being answered came from the target. Swapping them would act
        // on the opposite request.
        switch (action) {
            case "send" -> {
                if (FriendManager.areFriends(player.getUniqueId(), target.uniqueId())) {
                    player.sendMessage(getTranslation("translations.friend.already_friends", true, language));
                    return;
                }
                // Friendship is checked first, so existing friends always get already_friends. A
                // second send to the same player is refused.
                if (FriendManager.hasFriendRequestSend(player.getUniqueId(), target.uniqueId())) {
                    player.sendMessage(getTranslation("translations.friend.request.already_sent", true, language));
                    return;
                }
                FriendManager.sendFriendRequest(player.getUniqueId(), target.uniqueId());
                player.sendMessage(getTranslation("translations.friend.request.sent", true, language, Map.of("%player%", NickManager.getDisplayName(target.uniqueId(), true))));
            }
            case "revoke" -> {
                if (!FriendManager.hasFriendRequestSend(player.getUniqueId(), target.uniqueId())) {
                    player.sendMessage(getTranslation("translations.friend.request.none_sent", true, language));
                    return;
                }
                FriendManager.revokeFriendRequest(player.getUniqueId(), target.uniqueId());
                player.sendMessage(getTranslation("translations.friend.request.revoked", true, language, Map.of("%player%", NickManager.getDisplayName(target.uniqueId(), true))));
            }
            case "accept" -> {
                // Only a request from target to player can be answered. If Alice sent to Bob, Bob
                // runs "request accept Alice" and the check is hasFriendRequestSend(Alice, Bob).
                if (!FriendManager.hasFriendRequestSend(target.uniqueId(), player.getUniqueId())) {
                    player.sendMessage(getTranslation("translations.friend.request.none_received", true, language));
                    return;
                }
                FriendManager.acceptFriendRequest(target.uniqueId(), player.getUniqueId());
                player.sendMessage(getTranslation("translations.friend.request.accepted", true, language, Map.of("%player%", NickManager.getDisplayName(target.uniqueId(), true))));
            }
            case "reject" -> {
                if (!FriendManager.hasFriendRequestSend(target.uniqueId(), player.getUniqueId())) {
                    player.sendMessage(getTranslation("translations.friend.request.none_received", true, language));
                    return;
                }
                FriendManager.declineFriendRequest(target.uniqueId(), player.getUniqueId());
                player.sendMessage(getTranslation("translations.friend.request.rejected", true, language, Map.of("%player%", NickManager.getDisplayName(target.uniqueId(), true))));
            }
            default -> sendHelp(player, language);
        }
    }

    /**
     * A length of 0 cannot arrive here because onCommand already handled it, so only the missing
     * mode needs a check.
     */
    private void handleRequests(Player player, Language language, String[] args) {
        if (args.length == 1) {
            sendHelp(player, language);
            return;
        }
        // "send" shows requests the player sent and "list" shows requests the player received.
        // Each mode walks every registered player and queries FriendManager once per player, so
        // the cost grows with the number of registered players, not with the number of pending
        // requests.
        if (args[1].equalsIgnoreCase("send")) {
            // Both branches keep the registered players with a pending request from or to the
            // sender.
            List<UUID> sent = ServerSystemCore.getPluginAPI().getCloudPlayerManager().registeredPlayers().stream()
                    .map(CloudOfflinePlayer::uniqueId)
                    .filter(uuid -> FriendManager.hasFriendRequestSend(player.getUniqueId(), uuid))
                    .toList();
            if (sent.isEmpty()) {
                player.sendMessage(getTranslation("translations.no_entries", true, language));
                return;
            }
            String names = sent.stream().map(uuid -> NickManager.getDisplayName(uuid, true)).collect(Collectors.joining(", "));
            player.sendMessage(getTranslation("translations.friend.requests.sent", true, language, Map.of("%players%", names)));
        } else if (args[1].equalsIgnoreCase("list")) {
            // The filter arguments are reversed from the send branch: here the other player is the
            // sender and this player is the receiver.
            List<UUID> received = ServerSystemCore.getPluginAPI().getCloudPlayerManager().registeredPlayers().stream()
                    .map(CloudOfflinePlayer::uniqueId)
                    .filter(uuid -> FriendManager.hasFriendRequestSend(uuid, player.getUniqueId()))
                    .toList();
            if (received.isEmpty()) {
                player.sendMessage(getTranslation("translations.no_entries", true, language));
                return;
            }
            String names = received.stream().map(uuid -> NickManager.getDisplayName(uuid, true)).collect(Collectors.joining(", "));
            player.sendMessage(getTranslation("translations.friend.requests.received", true, language, Map.of("%players%", names)));
        } else {
            sendHelp(player, language);
        }
    }

    /**
     * Removal needs an existing friendship. The confirmation names the removed friend by display
     * name.
     */
    private void handleRemove(Player player, Language language, String[] args) {
        if (args.length < 2) {
            sendHelp(player, language);
            return;
        }
        CloudOfflinePlayer target = ServerSystemCore.getPluginAPI().getCloudPlayerManager().firstOfflinePlayer(NickManager.resolveRealName(args[1]));
        if (target == null) {
            player.sendMessage(getTranslation("translations.player.not_registered", true, language));
            return;
        }
        if (!FriendManager.areFriends(player.getUniqueId(), target.uniqueId())) {
            player.sendMessage(getTranslation("translations.friend.not_friends", true, language));
            return;
        }
        FriendManager.deleteFriend(player.getUniqueId(), target.uniqueId());
        player.sendMessage(getTranslation("translations.friend.removed", true, language, Map.of("%player%", NickManager.getDisplayName(target.uniqueId(), true))));
    }

    /**
     * Needs a target and at least one word, for example ["message", "Bob", "hi", "there"].
     */
    private void handleMessage(Player player, Language language, String[] args) {
        if (args.length < 3) {
            sendHelp(player, language);
            return;
        }
        CloudOfflinePlayer target = ServerSystemCore.getPluginAPI().getCloudPlayerManager().firstOfflinePlayer(NickManager.resolveRealName(args[1]));
        if (target == null) {
            player.sendMessage(getTranslation("translations.player.not_registered", true, language));
            return;
        }
        if (!FriendManager.areFriends(player.getUniqueId(), target.uniqueId())) {
            player.sendMessage(getTranslation("translations.friend.not_friends", true, language));
            return;
        }
        // Only a current ban of type CHAT blocks the message. In that case the player is kicked
        // through the cloud player executor with the ban interface text, and nothing is sent.
        // Other ban types fall through, and the message goes out.
        if (BanManager.isBanned(player.getUniqueId())) {
            BanHistory history = BanManager.getCurrentBan(player.getUniqueId());
            if (history.getBanType() == BanType.CHAT) {
                // The kick text uses the language LanguageManager.getPlayerLanguage returns for
                // the player, not the language passed in. %staff% falls back to the configured
                // system name when the ban has no staff UUID and is otherwise the UUID string.
                ServerSystemCore.getPluginAPI().getCloudPlayerManager()
                        .playerExecutor(player.getUniqueId()).kick(Component.text(LanguageManager.getTranslation("interfaces.ban", LanguageManager.getPlayerLanguage(player.getUniqueId()), true,
                                new HashMap<>() {{
                                    put("%reason%", history.getReason());
                                    put("%staff%", history.getStaffUUID() == null ? DefaultConfig.getSystemName() : history.getStaffUUID().toString());
                                    put("%date%", history.getDate());
                                    put("%expire%", BanManager.calculateTimeString(history.getExpire(), player.getUniqueId()));
                                }}
                        )));
                return;
            }
        }
        // Words from index 2 on are rejoined with single spaces, so the example above gives "hi
        // there" and the original spacing is lost.
        String msg = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        // A message that is blank once color codes are removed is dropped without any reply.
        if (ChatColor.stripColor(msg).trim().isEmpty()) {
            return;
        }
        // The same formatted line is echoed to the sender locally and delivered to the target
        // through a player executor obtained by UUID from the cloud player manager.
        String format = DefaultConfig.getChatFormat("friend").replace("%player%", NickManager.getDisplayName(player.getUniqueId(), false)).replace("%message%", msg);
        player.sendMessage(format);
        PlayerExecutor executor = ServerSystemCore.getPluginAPI().getCloudPlayerManager().playerExecutor(target.uniqueId());
        if (executor != null) {
            executor.sendChatMessage(Component.text(format));
        }
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Suggestions depend on the position being typed. Position 1 offers subcommands, and
        // position 2 offers request actions or requests modes.
        if (args.length == 1) {
            return List.of("list", "info", "request", "requests", "remove", "message");
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("request")) {
            return List.of("send", "revoke", "accept", "reject");
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("requests")) {
            return List.of("send", "list");
        }
        // && binds tighter than ||, so this matches the name position of info, remove and message
        // (second argument) and of request (third argument, for any action). Suggestions are
        // NickManager nicknames filtered by case-insensitive prefix and capped at 20. Typing
        // "/friend remove al" gives up to 20 names starting with "al".
        if (args.length == 2 && (args[0].equalsIgnoreCase("info") || args[0].equalsIgnoreCase("remove") || args[0].equalsIgnoreCase("message"))
                || args.length == 3 && args[0].equalsIgnoreCase("request")) {
            String input = args[args.length - 1].toLowerCase(Locale.ROOT);
            return ServerSystemCore.getPluginAPI().getCloudPlayerManager().registeredPlayers().stream()
                    .map(cPlayer -> NickManager.getNickname(cPlayer.uniqueId()))
                    .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(input))
                    .limit(20)
                    .toList();
        }
        // The message text and any extra arguments get no suggestions.
        return List.of();
    }

    /**
     * Sends one usage line per subcommand, each through the command.usage translation with
     * %command% filled in.
     */
    private void sendHelp(Player player, Language language) {
        player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/friend list")));
        player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/friend info <player>")));
        player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/friend request <send | revoke | accept | reject> <player>")));
        player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/friend requests <send | list>")));
        player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/friend remove <player>")));
        player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/friend message <player> <message>")));
    }
}
