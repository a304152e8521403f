/*
 * Implements the /party subcommands for invitations, invite listings, kicking members and party
 * chat, all working on Party objects fetched from PartyManager. onCommand switches on the
 * lowercased first argument and sends each subcommand to its own handler; a missing or unknown
 * word shows the four usage lines. Handlers resolve player arguments through
 * NickManager.resolveRealName and require an online cloud player, and actions that change a party
 * first check that the caller is its leader. Party chat applies the same chat-ban kick as private
 * messages before sending one formatted line to every member's player executor. Tab completion
 * offers the fixed subcommand words and nicknames of registered players.
 */
package net.quarinex.serversystem.spigot.commands.user;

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
import net.quarinex.serversystem.core.managers.LanguageManager;
import net.quarinex.serversystem.core.managers.NickManager;
import net.quarinex.serversystem.core.managers.PartyManager;
import net.quarinex.serversystem.core.utils.objects.Language;
import net.quarinex.serversystem.core.utils.objects.Party;
import net.quarinex.serversystem.core.utils.objects.ban.BanType;
import net.quarinex.serversystem.core.utils.objects.history.ban.BanHistory;
import net.quarinex.serversystem.spigot.utils.ServerCommand;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PartyCommand extends ServerCommand {
    @Override
    public void onCommand(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (args.length == 0) {
            sendHelp(player, language);
            return;
        }

        // Locale.ROOT lowercasing makes the subcommand case-insensitive, so "INVITE" and "invite"
        // reach the same handler.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "invite" -> handleInvite(player, language, args);
            case "invites" -> handleInvites(player, language, args);
            case "kick" -> handleKick(player, language, args);
            case "message" -> handleMessage(player, language, args);
            default -> sendHelp(player, language);
        }
    }

    /**
     * Expects args as [invite, action, player]. The target is resolved before the action is
     * examined, so an unknown action with an offline name reports the player as offline rather
     * than showing help.
     */
    private void handleInvite(Player player, Language language, String[] args) {
        if (args.length < 3) {
            sendHelp(player, language);
            return;
        }

        String action = args[1].toLowerCase(Locale.ROOT);
        CloudPlayer target = ServerSystemCore.getPluginAPI().getCloudPlayerManager()
                .firstOnlinePlayer(NickManager.resolveRealName(args[2]));

        if (target == null) {
            player.sendMessage(getTranslation("translations.player.offline", true, language));
            return;
        }

        switch (action) {
            // A caller in no party has one created before the lookup; a caller who already belongs
            // to another leader's party fails the leader check below.
            case "send" -> {
                if (!PartyManager.isInParty(player.getUniqueId())) {
                    PartyManager.createParty(player.getUniqueId());
                }
                Party party = PartyManager.getPartyOfPlayer(player.getUniqueId());

                if (!party.getLeaderUUID().equals(player.getUniqueId())) {
                    player.sendMessage(getTranslation("translations.party.no_leader", true, language));
                    return;
                }

                // A target who already belongs to any party cannot be invited.
                if(PartyManager.isInParty(target.uniqueId())) {
                    player.sendMessage(getTranslation("translations.party.player_in_party", true, language));
                    return;
                }

                party.invitePlayer(target.uniqueId());
                player.sendMessage(getTranslation("translations.party.invite.sent", true, language,
                        Map.of("%player%", NickManager.getDisplayName(target.uniqueId(), true))));
            }
            // Unlike send, revoke never creates a party; a caller without a party gets the
            // no-leader message, as a non-leader does.
            case "revoke" -> {
                Party party = PartyManager.getPartyOfPlayer(player.getUniqueId());

                if (party == null || !party.getLeaderUUID().equals(player.getUniqueId())) {
                    player.sendMessage(getTranslation("translations.party.no_leader", true, language));
                    return;
                }

                party.revokeInvite(target.uniqueId());
                player.sendMessage(getTranslation("translations.party.invite.revoked", true, language,
                        Map.of("%player%", NickManager.getDisplayName(target.uniqueId(), true))));
            }
            // For accept and reject, the named player identifies the inviting party, which is
            // looked up by that player's UUID; a player who leads no party has none to join.
            case "accept" -> {
                // Only a caller outside every party may accept; whether this party actually
                // invited the caller is left to acceptPartyInvite.
                if (PartyManager.isInParty(player.getUniqueId())) {
                    player.sendMessage(getTranslation("translations.party.already_in_party", true, language));
                    return;
                }
                // getParty is keyed by the named player's UUID, unlike getPartyOfPlayer used for
                // the caller elsewhere, so naming a plain member rather than the leader finds no
                // party.
                Party party = PartyManager.getParty(target.uniqueId());
                if (party == null) {
                    player.sendMessage(getTranslation("translations.party.invites.none_received", true, language));
                    return;
                }
                party.acceptPartyInvite(player.getUniqueId());
                player.sendMessage(getTranslation("translations.party.invite.accepted", true, language,
                        Map.of("%player%", NickManager.getDisplayName(target.uniqueId(), true))));
            }
            // Reject has no already-in-party check, so a player who is in a party can still
            // decline another party's invite.
            case "reject" -> {
                Party party = PartyManager.getParty(target.uniqueId());
                if (party == null) {
                    player.sendMessage(getTranslation("translations.party.invites.none_received", true, language));
                    return;
                }
                party.declinePartyInvite(player.getUniqueId());
                player.sendMessage(getTranslation("translations.party.invite.rejected", true, language,
                        Map.of("%player%", NickManager.getDisplayName(target.uniqueId(), true))));
            }
            default -> sendHelp(player, language);
        }
    }

    /**
     * Expects args as [invites, action]. "send" lists the players the caller's party has invited
     * and needs only membership, not leadership; "received" lists the leaders of parties that have
     * invited the caller.
     */
    private void handleInvites(Player player, Language language, String[] args) {
        if (args.length < 2) {
            sendHelp(player, language);
            return;
        }

        String action = args[1].toLowerCase(Locale.ROOT);
        switch (action) {
            case "send" -> {
                Party party = PartyManager.getPartyOfPlayer(player.getUniqueId());
                if (party == null) {
                    player.sendMessage(getTranslation("translations.party.not_in_party", true, language));
                    return;
                }

                if (party.getInvitedPlayers().isEmpty()) {
                    player.sendMessage(getTranslation("translations.party.invites.none_sent", true, language));
                    return;
                }

                // Display names are joined with ", ", so two invitees give a single string such as
                // "Alex, Sam" for %players%.
                String invited = party.getInvitedPlayers().stream()
                        .map(uuid -> NickManager.getDisplayName(uuid, true))
                        .collect(Collectors.joining(", "));
                player.sendMessage(getTranslation("translations.party.invites.sent", true, language,
                        Map.of("%players%", invited)));
            }
            case "received" -> {
                List<Party> invites = PartyManager.getInvitesForPlayer(player.getUniqueId());
                if (invites.isEmpty()) {
                    player.sendMessage(getTranslation("translations.party.invites.none_received", true, language));
                    return;
                }

                // Each inviting party is shown by its leader's display name, which is also the
                // name to type for accept or reject.
                String names = invites.stream()
                        .map(p -> NickManager.getDisplayName(p.getLeaderUUID(), true))
                        .collect(Collectors.joining(", "));
                player.sendMessage(getTranslation("translations.party.invites.received", true, language,
                        Map.of("%players%", names)));
            }
            default -> sendHelp(player, language);
        }
    }

    /**
     * Expects args as [kick, player]. The checks run in order: the caller is in a party, the
     * caller leads it, the target is online, and the target is among the members; a member who is
     * offline cannot be named because the lookup only finds online players.
     */
    private void handleKick(Player player, Language language, String[] args) {
        if (args.length < 2) {
            sendHelp(player, language);
            return;
        }

        Party party = PartyManager.getPartyOfPlayer(player.getUniqueId());
        if (party == null) {
            player.sendMessage(getTranslation("translations.party.not_in_party", true, language));
            return;
        }

        if (!party.getLeaderUUID().equals(player.getUniqueId())) {
            player.sendMessage(getTranslation("translations.party.no_leader", true, language));
            return;
        }

        CloudPlayer target = ServerSystemCore.getPluginAPI().getCloudPlayerManager().firstOnlinePlayer(NickManager.resolveRealName(args[1]));

        if (target == null) {
            player.sendMessage(getTranslation("translations.player.offline", true, language));
            return;
        }

        if (!party.getMembers().contains(target.uniqueId())) {
            player.sendMessage(getTranslation("translations.party.member_not_found", true, language));
            return;
        }

        party.removeMember(target.uniqueId());
        player.sendMessage(getTranslation("translations.party.member_kicked", true, language,
                Map.of("%player%", NickManager.getDisplayName(target.uniqueId(), true))));
    }

    /**
     * Party membership is checked before the chat ban, so a chat-banned player who is in no party
     * only gets the not-in-party message and is not kicked.
     */
    private void handleMessage(Player player, Language language, String[] args) {
        if (args.length < 2) {
            sendHelp(player, language);
            return;
        }

        Party party = PartyManager.getPartyOfPlayer(player.getUniqueId());
        if (party == null) {
            player.sendMessage(getTranslation("translations.party.not_in_party", true, language));
            return;
        }

        // Chat-banned players are kicked with the ban screen instead of messaging
        if (BanManager.isBanned(player.getUniqueId())) {
            BanHistory history = BanManager.getCurrentBan(player.getUniqueId());
            if (history.getBanType() == BanType.CHAT) {
                ServerSystemCore.getPluginAPI().getCloudPlayerManager().playerExecutor(player.getUniqueId()).kick(
                        Component.text(LanguageManager.getTranslation("interfaces.ban", LanguageManager.getPlayerLanguage(player.getUniqueId()), true,
                                new HashMap<>() {{
                                    put("%reason%", history.getReason());
                                    put("%staff%", history.getStaffUUID() == null ? DefaultConfig.getSystemName() : history.getStaffUUID().toString());
                                    put("%date%", history.getDate());
                                    put("%expire%", BanManager.calculateTimeString(history.getExpire(), player.getUniqueId()));
                                }}))
                );
                return;
            }
        }

        // Everything after the subcommand word forms the text, so ["message", "hello", "all"]
        // gives "hello all".
        String msg = String.join(" ", Arrays.copyOfRange(args, 1, args.length));

        // A message made only of color codes and whitespace is dropped without any reply.
        if (ChatColor.stripColor(msg).trim().isEmpty())
            return;

        // The line is built once and sent unchanged to every recipient; %message% is replaced
        // last, so placeholder-like text in the message stays as typed.
        String format = DefaultConfig.getChatFormat("party")
                .replace("%player%", NickManager.getDisplayName(player.getUniqueId(), false))
                .replace("%message%", msg);

        // Delivery goes to each UUID returned by getMembers through the cloud player executor, so
        // members on other servers of the network are reached as well.
        for (UUID member : party.getMembers()) {
            PlayerExecutor exec = ServerSystemCore.getPluginAPI().getCloudPlayerManager().playerExecutor(member);
            exec.sendChatMessage(Component.text(format));
        }
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // The first position offers the four subcommand words as they are, without filtering by
        // the typed prefix.
        if (args.length == 1) {
            return List.of("invite", "invites", "kick", "message");
        } else if (args.length == 2 && args[0].equalsIgnoreCase("invite")) {
            return List.of("send", "revoke", "accept", "reject");
        } else if (args.length == 2 && args[0].equalsIgnoreCase("invites")) {
            return List.of("send", "received");
        } else if (args.length == 3 && args[0].equalsIgnoreCase("invite") || args.length == 2 && args[0].equalsIgnoreCase("kick")) {
            String input = args[args.length - 1].toLowerCase(Locale.ROOT);
            // Names come from registered players rather than only online ones, matched by
            // case-insensitive prefix and capped at 20.
            return ServerSystemCore.getPluginAPI().getCloudPlayerManager().registeredPlayers().stream()
                    .map(cPlayer -> NickManager.getNickname(cPlayer.uniqueId()))
                    .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(input))
                    .limit(20)
                    .toList();
        }
        // Every other position, including message text and the arguments after a complete invite,
        // gets an empty list.
        return List.of();
    }

    /**
     * Sends four usage lines, one per subcommand, each through the shared
     * translations.command.usage template.
     */
    private void sendHelp(Player player, Language language) {
        player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/party invite <send | revoke | accept | reject> <player>")));
        player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/party invites <send | received>")));
        player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/party kick <player>")));
        player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/party message <message>")));
    }
}
