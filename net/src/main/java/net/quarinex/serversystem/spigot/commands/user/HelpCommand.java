/*
 * Builds a command reference filtered by the player's permissions. onCommand fills a list by
 * calling addSection once per group of Entry values, each pairing a permission node with a usage
 * string. It then sends every collected line through the command.usage translation. addSection
 * uses the shared predicate both to decide whether a section appears and to pick its entries, so
 * headers and entries follow the same rule.
 */
package net.quarinex.serversystem.spigot.commands.user;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.quarinex.serversystem.core.utils.objects.Language;
import net.quarinex.serversystem.spigot.utils.ServerCommand;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HelpCommand extends ServerCommand {
    @Override
    public void onCommand(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        List<String> lines = new ArrayList<>();
        // Each entry's permission node is tested through a single predicate.
        Predicate<String> has = player::hasPermission;
        // Sections appear in call order, and entries keep their listed order within a section. A
        // permission node can repeat across entries, as system.teleport does.
        addSection(lines, language, "Moderation / Teleport", List.of(
                new Entry("system.teleport",        "/tp player <player>"),
                new Entry("system.teleport.other",  "/tp player <player> <other>"),
                new Entry("system.teleport",        "/tp coords <x> <y> <z>"),
                new Entry("system.teleport.other",  "/tp coords <player> <x> <y> <z>"),
                new Entry("system.teleport",        "/tp world <world>"),
                new Entry("system.teleport.other",  "/tp world <player> <world>"),
                new Entry("system.kill",            "/kill"),
                new Entry("system.kill.other",      "/kill <player>"),
                new Entry("system.gamemode",        "/gamemode <gamemode>"),
                new Entry("system.gamemode.other",  "/gamemode <gamemode> <player>"),
                new Entry("system.clear",           "/clear <player>"),
                new Entry("system.clearchat",       "/clearchat")
        ), has);
        // Entries with a null permission, like the three /report lines, are shown to everyone, so
        // this section's header is always added.
        addSection(lines, language, "Punishments", List.of(
                new Entry("system.ban",          "/ban <player> <id>"),
                new Entry("system.kick",         "/kick <player> <reason>"),
                new Entry("system.warn",         "/warn <player> <reason>"),
                new Entry("system.unban",        "/unban <player>"),
                new Entry("system.punishments",  "/punishments <bans|kicks|warns> <player>"),
                new Entry("system.reports",      "/reports <players|clans|parties> <open|closed>"),
                new Entry(null,                   "/report player <name> <reason>"),
                new Entry(null,                   "/report clan <name> <reason>"),
                new Entry(null,                   "/report party <leaderName> <reason>")
        ), has);
        addSection(lines, language, "Coins", List.of(
                new Entry(null,                     "/coins"),
                new Entry("system.coins.see",       "/coins see <player>"),
                new Entry("system.coins.manage",    "/coins <set|add|remove> <player> <coins>"),
                new Entry(null,                     "/pay <player> <coins>")
        ), has);
        addSection(lines, language, "Social", List.of(
                new Entry(null, "/msg <player> <message>"),
                new Entry(null, "/friend list"),
                new Entry(null, "/friend info <player>"),
                new Entry(null, "/friend request <send|revoke|accept|reject> <player>"),
                new Entry(null, "/friend requests <send|list>"),
                new Entry(null, "/friend remove <player>"),
                new Entry(null, "/friend message <player> <message>"),
                new Entry(null, "/party invite <send|revoke|accept|reject> <player>"),
                new Entry(null, "/party invites <send|received>"),
                new Entry(null, "/party kick <player>"),
                new Entry(null, "/party message <message>")
        ), has);
        addSection(lines, language, "Identity", List.of(
                new Entry("system.nick",        "/nick set <name>"),
                new Entry("system.nick",        "/nick reset"),
                new Entry("system.nick",        "/nick status"),
                new Entry("system.nick.other",  "/nick set <player> <name>"),
                new Entry("system.nick.other",  "/nick reset <player>"),
                new Entry("system.nick.status", "/nick status <player>"),
                new Entry("system.skin",        "/skin set <skin>"),
                new Entry("system.skin",        "/skin reset"),
                new Entry("system.skin",        "/skin status"),
                new Entry("system.skin.other",  "/skin set <player> <skin>"),
                new Entry("system.skin.other",  "/skin reset <player>"),
                new Entry("system.skin.status", "/skin status <player>")
        ), has);
        addSection(lines, language, "Utility", List.of(
                new Entry("system.teamchat", "/teamchat <message>"),
                new Entry("system.joinme",   "/joinme"),
                new Entry(null,              "/lang [language]"),
                new Entry(null,              "/info")
        ), has);
        // Lines are sent one by one, headers included, and each is wrapped in the usage
        // translation.
        if (lines.isEmpty()) {
            player.sendMessage(getTranslation("translations.command.no_perms", true, language));
            return;
        }
        lines.forEach(line -> player.sendMessage(getTranslation("translations.command.usage", true, language,
                Map.of("%command%", line))));
    }

    /**
     * Adds either a header with the visible usages of one section or nothing at all. The anyMatch
     * pass keeps a section whose entries are all hidden from leaving a bare header behind. A
     * player holding only system.kill gets the Moderation header followed by " /kill". Usages are
     * indented by one space, and the header carries § color codes.
     */
    private void addSection(List<String> out, Language lang, String title,
                            List<Entry> entries, Predicate<String> has) {
        boolean sectionHasVisible = entries.stream().anyMatch(e -> e.perm == null || has.test(e.perm));
        if (!sectionHasVisible) {
            return;
        }
        out.add("§8── §7" + title + " §8──");
        for (Entry e : entries) {
            // This is the same visibility test as above: a null permission means the entry is
            // always visible.
            if (e.perm != null && !has.test(e.perm)) {
                continue;
            }
            out.add(" " + e.usage);
        }
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Player player, Language language, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        return List.of();
    }

    /**
     * perm is the permission node needed to see usage, or null when none is needed.
     */
    private record Entry(String perm, String usage) {}
}
