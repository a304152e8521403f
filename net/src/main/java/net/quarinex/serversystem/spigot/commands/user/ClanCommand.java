/*
 * Implements the clan command. onCommand lowercases the first argument and routes it to one
 * handler per subcommand, and unknown subcommands or bad argument counts end in sendHelp. Clan
 * state lives in ClanManager and the Clan objects it returns, and the handlers only read that
 * state or call methods on those objects. Coins come from PlayerCoinsManager, and chat-ban state
 * comes from BanManager. Player names pass through NickManager in both directions: resolveRealName
 * maps typed names to accounts, and getDisplayName or getNickname maps UUIDs back to names.
 * onTabComplete mirrors the same subcommand tree to suggest words, clan names and nicknames.
 */
package net.quarinex.serversystem.spigot.commands.user;

import eu.cloudnetservice.modules.bridge.player.CloudOfflinePlayer;
import eu.cloudnetservice.modules.bridge.player.executor.PlayerExecutor;

import java.util.ArrayList;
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
import net.quarinex.serversystem.core.managers.ClanManager;
import net.quarinex.serversystem.core.managers.LanguageManager;
import net.quarinex.serversystem.core.managers.NickManager;
import net.quarinex.serversystem.core.managers.PlayerCoinsManager;
import net.quarinex.serversystem.core.utils.objects.Clan;
import net.quarinex.serversystem.core.utils.objects.Language;
import net.quarinex.serversystem.core.utils.objects.ban.BanType;
import net.quarinex.serversystem.core.utils.objects.history.ban.BanHistory;
import net.quarinex.serversystem.spigot.listeners.ChatListener;
import net.quarinex.serversystem.spigot.utils.ServerCommand;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClanCommand extends ServerCommand {

    @Override
    public void onCommand(@NotNull CommandSender sender,
                          @NotNull Player player,
                          Language language,
                          @NotNull Command command,
                          @NotNull String label,
                          @NotNull String @NotNull [] args) {

        if (args.length == 0) {
            sendHelp(player, language);
            return;
        }

        // The Locale.ROOT lowercasing keeps subcommand matching independent of the server's
        // default locale. "stats" and "chat", as the help names them, are info and message.
        String sub = args[0].toLowerCase(Locale.ROOT);

        switch (sub) {
            case "create" -> handleCreate(player, language, args);
            case "info", "stats" -> handleInfo(player, language, args);
            case "delete" -> handleDelete(player, language);
            case "invites" -> handleInvites(player, language, args);
            case "invite" -> handleInvite(player, language, args);
            case "message", "chat" -> handleChat(player, language, args);
            case "kick" -> handleKick(player, language, args);
            default -> sendHelp(player, language);
        }
    }

    /**
     * The checks run in order: the sender is not already in a clan, the arguments are present, the
     * lengths are valid, the name and tag are not blank, the name and tag are unused, and the sender
     * has enough coins. The 500 coins are only deducted after all of these pass.
     */
    private void handleCreate(Player player, Language language, String[] args) {
        if (ClanManager.getPlayerClan(player.getUniqueId()) != null) {
            player.sendMessage(getTranslation("translations.clan.already_in_clan", true, language));
            return;
        }
        if (args.length < 3) {
            player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/clan create <name> <tag>")));
            return;
        }
        String name = args[1], tag = args[2];
        // The limits count raw characters, including any '&' color codes. For example, "&aAB" is 4
        // characters and passes the 2–5 tag range, although only "AB" is visible.
        if (name.length() < 3 || name.length() > 16 || tag.length() < 2 || tag.length() > 5) {
            player.sendMessage(getTranslation("translations.clan.create.invalid_length", true, language));
            return;
        }
        // Each value is color-translated and then stripped. A name such as "&a&l&r" passes the
        // length check but leaves nothing visible, so it is rejected here.
        if (ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', name)).trim().isEmpty() || ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', tag)).trim().isEmpty()) {
            player.sendMessage(getTranslation("translations.clan.create.invalid_chars", true, language));
            return;
        }
        // ClanManager.getClan is asked with both the name and the tag. If either one already
        // resolves to a clan, creation is refused.
        if (ClanManager.getClan(name) != null || ClanManager.getClan(tag) != null) {
            player.sendMessage(getTranslation("translations.clan.create.already_exists", true, language));
            return;
        }
        if (!PlayerCoinsManager.hasEnoughCoins(player.getUniqueId(), 500)) {
            // This reply takes the player's stored language from LanguageManager rather than the
            // language parameter the other replies use.
            player.sendMessage(getTranslation("translations.coins.more_money_required", true, LanguageManager.getPlayerLanguage(player.getUniqueId())));
            return;
        }
        // The coins are removed before createClan runs, and nothing here refunds them if creation
        // does not take effect.
        PlayerCoinsManager.removeCoins(player.getUniqueId(), 500);
        ClanManager.createClan(name, tag, player.getUniqueId());
        player.sendMessage(getTranslation("translations.clan.create.success", true, language, Map.of("%clan%", name, "%tag%", tag)));
    }

    private void handleInfo(Player player, Language language, String[] args) {
        // With no second argument the sender's own clan is shown. Otherwise args[1] is looked up,
        // so "/clan info" and "/clan info X" fail with different messages: not_in_clan or invalid.
        Clan clan = args.length == 1 ? ClanManager.getPlayerClan(player.getUniqueId()) : ClanManager.getClan(args[1]);
        if (clan == null && args.length == 1) {
            player.sendMessage(getTranslation("translations.clan.not_in_clan", true, language));
            return;
        }
        if (clan == null) {
            player.sendMessage(getTranslation("translations.clan.invalid", true, language));
            return;
        }
        player.sendMessage(getTranslation("translations.clan.info.header", true, language, Map.of("%clan%", clan.name())));
        player.sendMessage(getTranslation("translations.clan.info.owner", true, language, Map.of("%owner%", NickManager.getDisplayName(clan.getLeaderUUID(), true))));
        // Every member UUID is turned into a display name and joined with ", ". An empty member
        // set yields an empty %members% value.
        player.sendMessage(getTranslation("translations.clan.info.members", true, language, Map.of("%members%", clan.getMembers().stream().map(uuid -> NickManager.getDisplayName(uuid, true)).collect(Collectors.joining(", ")))));
        player.sendMessage(getTranslation("translations.clan.info.coins", true, language, Map.of("%coins%", String.valueOf(clan.getCoins()))));
    }

    private void handleDelete(Player player, Language language) {
        Clan clan = ClanManager.getPlayerClan(player.getUniqueId());
        if (clan == null) {
            player.sendMessage(getTranslation("translations.clan.not_in_clan", true, language));
            return;
        }
        // Only the leader may delete, and the check compares the UUID strings without regard to
        // case. The reply after deletion reads the name from the Clan object still held locally.
        if (!clan.getLeaderUUID().toString().equalsIgnoreCase(player.getUniqueId().toString())) {
            player.sendMessage(getTranslation("translations.clan.no_owner", true, language));
            return;
        }
        clan.deleteClan();
        player.sendMessage(getTranslation("translations.clan.deleted", true, language, Map.of("%clan%", clan.name())));
    }

    private void handleInvites(Player player, Language language, String[] args) {
        if (args.length == 1) {
            sendHelp(player, language);
            return;
        }
        // "send" shows the pending invites of the sender's own clan and is limited to the leader.
        // "clans" shows which clans have invited the sender. Any other word shows help.
        if (args[1].equalsIgnoreCase("send")) {
            Clan clan = ClanManager.getPlayerClan(player.getUniqueId());
            if (clan == null) {
                player.sendMessage(getTranslation("translations.clan.not_in_clan", true, language));
                return;
            }
            if (!clan.getLeaderUUID().equals(player.getUniqueId())) {
                player.sendMessage(getTranslation("translations.clan.no_admin", true, language));
                return;
            }
            // The names of invited players come from the cloud offline-player record for each
            // UUID. With no invites, %players% is filled with an empty string rather than a
            // no_entries message.
            player.sendMessage(getTranslation("translations.clan.invites.send", true, language, Map.of("%players%", clan.getInvitedPlayers().isEmpty() ? "" : clan.getInvitedPlayers().stream().map(uuid -> ServerSystemCore.getPluginAPI().getCloudPlayerManager().offlinePlayer(uuid).name()).collect(Collectors.joining(", ")))));
        } else if (args[1].equalsIgnoreCase("clans")) {
            List<Clan> invites = new ArrayList<>();
            // Every clan is scanned for the sender's UUID in its invite list. The cost therefore
            // grows with the total number of clans.
            for (Clan clan : ClanManager.getClans()) {
                if (clan.getInvitedPlayers().contains(player.getUniqueId())) {
                    invites.add(clan);
                }
            }
            if (invites.isEmpty()) {
                player.sendMessage(getTranslation("translations.no_entries", true, language));
                return;
            }
            player.sendMessage(getTranslation("translations.clan.invites.received", true, language, Map.of("%clans%", String.join(", ", invites.stream().map(Clan::name).toList()))));
        } else {
            sendHelp(player, language);
        }
    }

    private void handleInvite(Player player, Language language, String[] args) {
        // Every invite action needs both an action and a target, so "/clan invite send" with no
        // name shows help.
        if (args.length < 3) {
            sendHelp(player, language);
            return;
        }
        String action = args[1].toLowerCase(Locale.ROOT);
        switch (action) {
            case "send", "revoke" -> {
                // Sending and revoking act on the sender's own clan and require the leader. The
                // target is found through resolveRealName, so a nickname also works.
                Clan clan = ClanManager.getPlayerClan(player.getUniqueId());
                if (clan == null) {
                    player.sendMessage(getTranslation("translations.clan.not_in_clan", true, language));
                    return;
                }
                if (!clan.getLeaderUUID().equals(player.getUniqueId())) {
                    player.sendMessage(getTranslation("translations.clan.no_admin", true, language));
                    return;
                }
                CloudOfflinePlayer target = ServerSystemCore.getPluginAPI().getCloudPlayerManager().firstOfflinePlayer(NickManager.resolveRealName(args[2]));
                if (target == null) {
                    player.sendMessage(getTranslation("translations.player.not_registered", true, language));
                    return;
                }
                if (action.equals("send")) {
                    clan.invitePlayer(target.uniqueId());
                    player.sendMessage(getTranslation("translations.clan.invite.sent", true, language, Map.of("%player%", NickManager.getDisplayName(target.uniqueId(), true))));
                } else {
                    clan.revokeInvite(target.uniqueId());
                    player.sendMessage(getTranslation("translations.clan.invite.revoked", true, language, Map.of("%player%", NickManager.getDisplayName(target.uniqueId(), true))));
                }
            }
            case "accept", "reject" -> {
                // Accepting or rejecting names the clan directly, so the sender need not be in a
                // clan. Whether an invite actually exists is left to acceptClanInvite and
                // rejectClanInvite.
                Clan clan = ClanManager.getClan(args[2]);
                if (clan == null) {
                    player.sendMessage(getTranslation("translations.clan.invalid", true, language));
                    return;
                }
                if (action.equals("accept")) {
                    clan.acceptClanInvite(player.getUniqueId());
                    player.sendMessage(getTranslation("translations.clan.invite.accepted", true, language, Map.of("%clan%", clan.name())));
                } else {
                    clan.rejectClanInvite(player.getUniqueId());
                    player.sendMessage(getTranslation("translations.clan.invite.rejected", true, language, Map.of("%clan%", clan.name())));
                }
            }
            default -> sendHelp(player, language);
        }
    }

    private void handleChat(Player player, Language language, String[] args) {
        if (args.length < 2) {
            sendHelp(player, language);
            return;
        }
        Clan clan = ClanManager.getPlayerClan(player.getUniqueId());
        if (clan == null) {
            player.sendMessage(getTranslation("translations.clan.not_in_clan", true, language));
            return;
        }
        // A player whose current ban is of type CHAT is kicked across the network through the
        // cloud player executor, with the ban interface text. Other ban types do not stop clan
        // chat here.
        if (BanManager.isBanned(player.getUniqueId())) {
            BanHistory history = BanManager.getCurrentBan(player.getUniqueId());
            if (history.getBanType() == BanType.CHAT) {
                ServerSystemCore.getPluginAPI().getCloudPlayerManager().playerExecutor(player.getUniqueId()).kick(Component.text(LanguageManager.getTranslation("interfaces.ban", LanguageManager.getPlayerLanguage(player.getUniqueId()), true, new HashMap<String, String>() {{
                    put("%reason%", history.getReason());
                    // If the ban has no staff UUID, the configured system name is shown instead.
                    // Otherwise the raw UUID string is shown rather than a display name.
                    put("%staff%", history.getStaffUUID() == null ? DefaultConfig.getSystemName() : history.getStaffUUID().toString());
                    put("%date%", history.getDate());
                    put("%expire%", BanManager.calculateTimeString(history.getExpire(), player.getUniqueId()));
                }})));
                return;
            }
        }
        // Everything after the subcommand word is rejoined with single spaces. For example, "/clan
        // chat hi all" gives "hi all".
        String msg = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        String format = DefaultConfig.getChatFormat("clan").replace("%display%", NickManager.getDisplayName(player.getUniqueId(), false));
        // Color handling depends on the sender's permissions: codes, hex RGB, both, or neither.
        format = format.replace("%message%", (player.hasPermission("system.chat.color.codes") && player.hasPermission("system.chat.color.rgb")) ? ChatListener.colorize(ChatListener.translateHexColorCodes(msg)) : player.hasPermission("system.chat.color.codes") ? ChatListener.colorize(msg) : player.hasPermission("system.chat.color.rgb") ? ChatListener.translateHexColorCodes(msg) : msg);
        // A message with no visible characters left after stripping is dropped without any reply,
        // after the format has already been built.
        if (ChatColor.stripColor(msg).trim().isEmpty()) return;
        // One cloud executor call is made per member UUID. This reaches members through the cloud
        // network regardless of which server they are on.
        for (UUID member : clan.getMembers()) {
            PlayerExecutor executor = ServerSystemCore.getPluginAPI().getCloudPlayerManager().playerExecutor(member);
            executor.sendChatMessage(Component.text(format));
        }
    }

    private void handleKick(Player player, Language language, String[] args) {
        if (args.length < 2) {
            sendHelp(player, language);
            return;
        }
        Clan clan = ClanManager.getPlayerClan(player.getUniqueId());
        if (clan == null) {
            player.sendMessage(getTranslation("translations.clan.not_in_clan", true, language));
            return;
        }
        if (!clan.getLeaderUUID().equals(player.getUniqueId())) {
            player.sendMessage(getTranslation("translations.clan.no_admin", true, language));
            return;
        }
        // A target that cannot be resolved gets the player.offline message here, while the invite
        // command uses not_registered for the same case.
        CloudOfflinePlayer target = ServerSystemCore.getPluginAPI().getCloudPlayerManager().firstOfflinePlayer(NickManager.resolveRealName(args[1]));
        if (target == null) {
            player.sendMessage(getTranslation("translations.player.offline", true, language));
            return;
        }
        // The leader cannot be kicked, even by themselves. This check runs before the membership
        // check, so kicking the leader always answers player_not_allowed.
        if (clan.getLeaderUUID().toString().equalsIgnoreCase(target.uniqueId().toString())) {
            player.sendMessage(getTranslation("translations.command.player_not_allowed", true, language));
            return;
        }
        if (!clan.getMembers().contains(target.uniqueId())) {
            player.sendMessage(getTranslation("translations.clan.member_not_found", true, language));
            return;
        }
        // The member is removed only after three conditions hold: the sender leads the clan, the
        // target resolved, and the target is a member.
        clan.removePlayer(target.uniqueId());
        player.sendMessage(getTranslation("translations.clan.member_kicked", true, language, Map.of("%player%", NickManager.getDisplayName(target.uniqueId(), true))));
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender,
                                                @NotNull Player player,
                                                Language language,
                                                @NotNull Command command,
                                                @NotNull String alias,
                                                @NotNull String[] args) {

        if (args.length == 1) {
            // Subcommands are offered without filtering by the typed prefix.
            return List.of("create", "info", "stats", "delete", "invites", "invite", "message", "kick");
        }

        // The action words for the second argument are returned unfiltered, like the subcommand
        // list.
        if (args.length == 2 && args[0].equalsIgnoreCase("invite")) {
            return List.of("send", "revoke", "accept", "reject");
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("invites")) {
            return List.of("send", "clans");
        }

        if (args.length == 2 && (args[0].equalsIgnoreCase("info") || args[0].equalsIgnoreCase("stats"))) {
            String input = args[1].toLowerCase(Locale.ROOT);
            return ClanManager.getClans().stream()
                    .map(Clan::name)
                    .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(input))
                    .limit(20)
                    .toList();
        }

        // The candidates are every registered player mapped to their nickname, filtered by a
        // case-insensitive prefix and capped at 20.
        if (args.length == 3 && args[0].equalsIgnoreCase("invite") && args[1].equalsIgnoreCase("send")) {
            String input = args[2].toLowerCase(Locale.ROOT);
            return ServerSystemCore.getPluginAPI().getCloudPlayerManager().registeredPlayers()
                    .stream()
                    .map(cPlayer -> NickManager.getNickname(cPlayer.uniqueId()))
                    .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(input))
                    .limit(20)
                    .toList();
        }

        // Being in a clan is the only condition. The suggestions come from all registered players,
        // not from this clan's invite list.
        if (args.length == 3 && args[0].equalsIgnoreCase("invite") && args[1].equalsIgnoreCase("revoke")) {
            Clan clan = ClanManager.getPlayerClan(player.getUniqueId());
            if (clan == null) return List.of();
            String input = args[2].toLowerCase(Locale.ROOT);
            return ServerSystemCore.getPluginAPI().getCloudPlayerManager().registeredPlayers()
                    .stream()
                    .map(cPlayer -> NickManager.getNickname(cPlayer.uniqueId()))
                    .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(input))
                    .limit(20)
                    .toList();
        }

        // Only clans whose invite list holds the sender are offered, so these suggestions match
        // the clans "/clan invites clans" would list.
        if (args.length == 3 && args[0].equalsIgnoreCase("invite") && (args[1].equalsIgnoreCase("accept") || args[1].equalsIgnoreCase("reject"))) {
            String input = args[2].toLowerCase(Locale.ROOT);
            return ClanManager.getClans().stream()
                    .filter(clan -> clan.getInvitedPlayers().contains(player.getUniqueId()))
                    .map(Clan::name)
                    .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(input))
                    .limit(20)
                    .toList();
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("kick")) {
            Clan clan = ClanManager.getPlayerClan(player.getUniqueId());
            if (clan == null) return List.of();
            String input = args[1].toLowerCase(Locale.ROOT);
            // Members are shown by the name they go by, which the nick resolver maps back to the
            // player when the kick runs.
            return clan.getMembers().stream()
                    .map(NickManager::getNickname)
                    .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(input))
                    .limit(20)
                    .toList();
        }

        // This null covers every other argument shape, including the third argument of "invites"
        // and any argument after "kick".
        return null;
    }

    /**
     * Every usage line is sent without a permission check. It lists "stats" and "chat", which
     * onCommand routes to the info and message handlers.
     */
    private void sendHelp(Player player, Language language) {
        player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/clan create <name> <tag>")));
        player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/clan info [clan]")));
        player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/clan stats [clan]")));
        player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/clan delete")));
        player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/clan invites <send | clans>")));
        player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/clan invite <send | revoke> <player>")));
        player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/clan invite <accept | reject> <clan>")));
        player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/clan chat <message>")));
        player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/clan kick <player>")));
    }
}
