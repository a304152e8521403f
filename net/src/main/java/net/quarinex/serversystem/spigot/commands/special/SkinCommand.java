/*
 * Handles /skin with the subcommands set, reset and status, each with a self form guarded by
 * system.skin and an other-player form with one more argument. The other-player form needs
 * system.skin.other for set and reset, and system.skin.status for status. Targets are found by
 * passing the typed name through NickManager.resolveRealName to the cloud offline-player lookup.
 * Players whose LuckPerms data grants system.skin.bypass cannot be changed or inspected by others.
 * All skin changes go through SkinManager. Any other argument shape ends in sendHelp, and tab
 * completion mirrors the same permission split.
 */
package net.quarinex.serversystem.spigot.commands.special;

import eu.cloudnetservice.modules.bridge.player.CloudOfflinePlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.managers.NickManager;
import net.quarinex.serversystem.core.managers.SkinManager;
import net.quarinex.serversystem.core.utils.objects.Language;
import net.quarinex.serversystem.spigot.utils.ServerCommand;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SkinCommand extends ServerCommand {

    @Override
    public void onCommand(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {

        // A bare "/skin" shows help. A player with none of the three skin permissions gets no
        // reply.
        if (args.length == 0) {
            sendHelp(player, language);
            return;
        }

        // Lowercased with Locale.ROOT, so "Set" and "SET" both match "set" on any server locale.
        String sub = args[0].toLowerCase(Locale.ROOT);

        switch (sub) {
            case "set" -> {

                // Self form, e.g. "/skin set Foo". The skin value goes to SkinManager unchecked;
                // unlike /nick set, there is no empty-after-stripping test.
                if (args.length == 2) {
                    if (!player.hasPermission("system.skin")) {
                        noPerm(player, language);
                        return;
                    }

                    String newSkin = args[1];

                    SkinManager.setSkin(player.getUniqueId(), newSkin);

                    player.sendMessage(
                            getTranslation(
                                    "translations.skin.self.set",
                                    true,
                                    language,
                                    Map.of("%skin%", newSkin)
                            )
                    );
                    return;
                }

                // Without system.skin.other this condition fails and the player gets help rather
                // than a permission error.
                if (args.length == 3 && player.hasPermission("system.skin.other")) {

                    CloudOfflinePlayer target =
                            ServerSystemCore.getPluginAPI()
                                    .getCloudPlayerManager()
                                    .firstOfflinePlayer(NickManager.resolveRealName(args[1]));

                    // A name that matches no registered cloud player yields null. It is reported
                    // here, before SkinManager is called.
                    if (target == null) {
                        player.sendMessage(getTranslation("translations.player.not_registered", true, language));
                        return;
                    }

                    // A target with system.skin.bypass cannot have their skin changed by others.
                    if (ServerSystemCore.getLuckPerms().getUserManager().loadUser(target.uniqueId()).join().getCachedData().getPermissionData().checkPermission("system.skin.bypass").asBoolean()) {
                        player.sendMessage(getTranslation("translations.command.player_not_allowed", true, language));
                        return;
                    }

                    String newSkin = args[2];

                    SkinManager.setSkin(
                            target.uniqueId(),
                            newSkin
                    );

                    // %player% uses getDisplayName with true, the same form as the reset
                    // confirmation. The status view uses false.
                    player.sendMessage(
                            getTranslation(
                                    "translations.skin.other.set",
                                    true,
                                    language,
                                    Map.of(
                                            "%player%", NickManager.getDisplayName(target.uniqueId(), true),
                                            "%skin%", newSkin
                                    )
                            )
                    );
                    return;
                }

                sendHelp(player, language);
            }

            case "reset" -> {

                // "/skin reset" with no further argument resets the sender's own skin through
                // SkinManager.resetSkin.
                if (args.length == 1) {

                    if (!player.hasPermission("system.skin")) {
                        noPerm(player, language);
                        return;
                    }

                    SkinManager.resetSkin(player.getUniqueId());

                    player.sendMessage(
                            getTranslation(
                                    "translations.skin.self.reset",
                                    true,
                                    language
                            )
                    );
                    return;
                }

                // Same permission gate, lookup and bypass refusal as the other-player set,
                // followed by a reset of the target's skin.
                if (args.length == 2 && player.hasPermission("system.skin.other")) {

                    CloudOfflinePlayer target =
                            ServerSystemCore.getPluginAPI()
                                    .getCloudPlayerManager()
                                    .firstOfflinePlayer(NickManager.resolveRealName(args[1]));

                    if (target == null) {
                        player.sendMessage(getTranslation("translations.player.not_registered", true, language));
                        return;
                    }
                    if (ServerSystemCore.getLuckPerms().getUserManager().loadUser(target.uniqueId()).join().getCachedData().getPermissionData().checkPermission("system.skin.bypass").asBoolean()) {
                        player.sendMessage(getTranslation("translations.command.player_not_allowed", true, language));
                        return;
                    }

                    SkinManager.resetSkin(target.uniqueId());

                    player.sendMessage(
                            getTranslation(
                                    "translations.skin.other.reset",
                                    true,
                                    language,
                                    Map.of("%player%", NickManager.getDisplayName(target.uniqueId(), true))
                            )
                    );
                    return;
                }

                sendHelp(player, language);
            }

            case "status" -> {

                // Self status requires system.skin like the other self forms.
                if (args.length == 1) {

                    if (!player.hasPermission("system.skin")) {
                        noPerm(player, language);
                        return;
                    }

                    showStatus(player, player.getUniqueId(), language, false);
                    return;
                }

                // Inspecting another player needs system.skin.status, independent of
                // system.skin.other.
                if (args.length == 2 && player.hasPermission("system.skin.status")) {

                    CloudOfflinePlayer target =
                            ServerSystemCore.getPluginAPI()
                                    .getCloudPlayerManager()
                                    .firstOfflinePlayer(NickManager.resolveRealName(args[1]));

                    // Every missing-target case in this command uses the not_registered message.
                    if (target == null) {
                        player.sendMessage(getTranslation("translations.player.not_registered", true, language));
                        return;
                    }

                    // The bypass refusal for this path happens inside showStatus.
                    showStatus(player, target.uniqueId(), language, true);
                    return;
                }

                sendHelp(player, language);
            }

            default -> sendHelp(player, language);
        }
    }

    /**
     * other selects the message form. For another player it first refuses targets with
     * system.skin.bypass, then shows their display name and the skin value from SkinManager. The
     * self form reads the viewer's own skin directly.
     */
    private void showStatus(Player viewer, UUID target, Language language, boolean other) {

        if (other) {
            if (ServerSystemCore.getLuckPerms().getUserManager().loadUser(target).join().getCachedData().getPermissionData().checkPermission("system.skin.bypass").asBoolean()) {
                viewer.sendMessage(getTranslation("translations.command.player_not_allowed", true, language));
                return;
            }

            viewer.sendMessage(
                    getTranslation(
                            "translations.skin.other.status",
                            true,
                            language,
                            Map.of(
                                    "%player%", NickManager.getDisplayName(target, false),
                                    "%skin%", SkinManager.getSkin(target)
                            )
                    )
            );
        } else {
            viewer.sendMessage(
                    getTranslation(
                            "translations.skin.self.status",
                            true,
                            language,
                            Map.of("%skin%", SkinManager.getSkin(viewer.getUniqueId()))
                    )
            );
        }
    }

    private void noPerm(Player player, Language language) {
        player.sendMessage(getTranslation("translations.command.no_perms", true, language));
    }

    /**
     * Each permission adds its own usage lines. For example, system.skin.status alone yields only
     * "/skin status <player>", and no permissions yields nothing.
     */
    private void sendHelp(Player player, Language language) {

        if (player.hasPermission("system.skin")) {

            player.sendMessage(
                    getTranslation(
                            "translations.command.usage",
                            true,
                            language,
                            Map.of("%command%", "/skin set <skin>")
                    )
            );

            player.sendMessage(
                    getTranslation(
                            "translations.command.usage",
                            true,
                            language,
                            Map.of("%command%", "/skin reset")
                    )
            );

            player.sendMessage(
                    getTranslation(
                            "translations.command.usage",
                            true,
                            language,
                            Map.of("%command%", "/skin status")
                    )
            );
        }

        if (player.hasPermission("system.skin.other")) {

            player.sendMessage(
                    getTranslation(
                            "translations.command.usage",
                            true,
                            language,
                            Map.of("%command%", "/skin set <player> <skin>")
                    )
            );

            player.sendMessage(
                    getTranslation(
                            "translations.command.usage",
                            true,
                            language,
                            Map.of("%command%", "/skin reset <player>")
                    )
            );
        }

        if (player.hasPermission("system.skin.status")) {

            player.sendMessage(
                    getTranslation(
                            "translations.command.usage",
                            true,
                            language,
                            Map.of("%command%", "/skin status <player>")
                    )
            );
        }
    }

    @Override
    @Nullable
    public List<String> onTabComplete(
            @NotNull CommandSender sender,
            @NotNull Player player,
            Language language,
            @NotNull Command command,
            @NotNull String label,
            @NotNull String[] args) {

        // First argument: "set" and "reset" need system.skin or system.skin.other, and "status"
        // needs system.skin.status or system.skin. The list is then filtered by the typed prefix,
        // lowercased with Locale.ROOT.
        if (args.length == 1) {

            List<String> subs = new ArrayList<>();

            if (player.hasPermission("system.skin") || player.hasPermission("system.skin.other")) {
                subs.addAll(List.of("set", "reset"));
            }

            if (player.hasPermission("system.skin.status") || player.hasPermission("system.skin")) {
                subs.add("status");
            }

            return subs.stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase(Locale.ROOT)))
                    .limit(10)
                    .toList();
        }

        // Second argument: suggests the NickManager.getNickname value of every online cloud
        // player, matched case-insensitively by prefix and capped at 20, whichever subcommand was
        // typed.
        if (args.length == 2 && (player.hasPermission("system.skin.other") || player.hasPermission("system.skin.status"))) {

            String input = args[1].toLowerCase(Locale.ROOT);

            return ServerSystemCore.getPluginAPI()
                    .getCloudPlayerManager()
                    .onlinePlayers()
                    .players()
                    .stream()
                    .map(cPlayer -> NickManager.getNickname(cPlayer.uniqueId()))
                    .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(input))
                    .limit(20)
                    .toList();
        }

        // For the skin slot of "set", an empty list is returned instead of null. Every other
        // position also returns null.
        if (args.length == 3 && player.hasPermission("system.skin.other") && args[0].equalsIgnoreCase("set")) {
            return List.of();
        }

        return null;
    }
}
