package net.quarinex.serversystem.spigot.commands.vanilla;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.quarinex.serversystem.core.managers.NickManager;
import net.quarinex.serversystem.core.utils.objects.Language;
import net.quarinex.serversystem.spigot.utils.ServerCommand;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TeleportCommand extends ServerCommand {

    /**
     * Usage:
     * /tp player <player>
     * /tp coords <x> <y> <z>
     * /tp world <world>
     * /tp player <player> <target>
     * /tp coords <player> <x> <y> <z>
     * /tp world <player> <world>
     */

    private static Double parseDouble(String input) {
        // A malformed number yields null instead of throwing, so callers reject the whole command
        // when any of x, y or z is null. Inputs such as "NaN" or "Infinity" yield null as well.
        try {
            double value = Double.parseDouble(input);
            return Double.isFinite(value) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Values within 1e-9 of a whole number print without a decimal point, for example
     * 64.0000000001 prints as "64" and 64.5 prints as "64.50". Locale.ROOT keeps the decimal
     * separator a dot whatever the server locale.
     */
    private static String fmt(double v) {
        // Show no decimals if it's basically an integer, else 2 decimals
        if (Math.abs(v - Math.rint(v)) < 1e-9) {
            return String.valueOf((long) Math.rint(v));
        }
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static void filterAdd(List<String> out, String inputLc, String... candidates) {
        for (String c : candidates) {
            if (c.toLowerCase(Locale.ROOT).startsWith(inputLc)) out.add(c);
        }
    }

    /**
     * Suggest online player names (cap to keep output sane)
     */
    private static void suggestOnlinePlayers(List<String> out, String inputLc, int cap) {
        // Stops after cap names; the cap counts only names added here, not entries already in out.
        int added = 0;
        for (Player p : Bukkit.getOnlinePlayers()) {
            String n = p.getName();
            if (n == null) continue;
            if (!n.toLowerCase(Locale.ROOT).startsWith(inputLc)) continue;
            out.add(n);
            if (++added >= cap) break;
        }
    }

    /**
     * Suggest rounded numbers around a current coordinate, in steps of 5.
     */
    private static void addNearbyNumbers(List<String> out, double current, String inputLc, int count) {
        // Candidates are centred on the rounded coordinate, not snapped to a multiple of five. For
        // current = 103.6 and count = 5, base is 104 and the candidates run 79, 84, ... 129 (11
        // values), kept only if their text starts with the typed prefix.
        long base = Math.round(current);
        long step = 5L;

        for (int k = -count; k <= count; k++) {
            long candidate = base + k * step;
            String s = String.valueOf(candidate);
            // The prefix test is on the digits as typed, so a typed "-" matches only negative
            // candidates.
            if (s.startsWith(inputLc)) out.add(s);
        }
    }

    /**
     * Add the raw user input if it is not empty and not already present
     */
    private static void safeAddInputEcho(List<String> out, String inputRaw) {
        // Skips empty input so an empty string is never suggested, and skips duplicates so a name
        // that already matched is not listed twice.
        if (inputRaw == null || inputRaw.isEmpty()) return;
        if (!out.contains(inputRaw)) out.add(inputRaw);
    }

    /**
     * Simple cap to avoid blasting the UI
     */
    private static List<String> limit(List<String> list, int max) {
        // Returns the same list when it is already small enough; otherwise a copy of the first max
        // entries, so later changes to the result do not reach the original.
        if (list.size() <= max) return list;
        return new ArrayList<>(list.subList(0, max));
    }

    @Override
    public void onCommand(@NotNull CommandSender clientSender, @NotNull Player player, Language language, @NotNull Command bukkitCommand, @NotNull String commandLabel, @NotNull String[] args) {
        if (args.length == 0) {
            sendUsage(player, language);
            return;
        }

        // The mode word is matched case-insensitively, so "Player" and "PLAYER" select the same
        // handler; any other word, or too few arguments for a mode, shows only the usage lines the
        // executor is allowed to run.
        String mode = args[0].toLowerCase(Locale.ROOT);
        switch (mode) {
            case "player" -> handlePlayerMode(player, language, args);
            case "coords" -> handleCoordsMode(player, language, args);
            case "world" -> handleWorldMode(player, language, args);
            default -> sendUsage(player, language);
        }
    }

    /**
     * /tp player <player>           -> teleport executor to player
     * /tp player <player> <target>  -> teleport player to target
     */
    private void handlePlayerMode(@NotNull Player executor, Language language, String[] args) {
        // Two arguments teleport the executor and need system.teleport; three arguments move
        // someone else and need system.teleport.other. Any other count falls through to the usage
        // text.
        if (args.length == 2) {
            if (!executor.hasPermission("system.teleport")) {
                executor.sendMessage(getTranslation("translations.command.no_perms", true, language));
                return;
            }
            // Names are passed through NickManager first so a player can be found by a nickname as
            // well as by the real name; Bukkit.getPlayerExact returns null when nobody matching is
            // online.
            Player target = Bukkit.getPlayerExact(NickManager.resolveRealName(args[1]));
            if (target == null) {
                executor.sendMessage(getTranslation("translations.player.offline", true, language));
                return;
            }
            // Players holding the bypass permission cannot be teleported to by others in this
            // form.
            if (target.hasPermission("system.teleport.bypass")) {
                executor.sendMessage(getTranslation("translations.command.player_not_allowed", true, language));
                return;
            }

            executor.teleport(target.getLocation());
            executor.sendMessage(getTranslation("translations.teleport.self.other", true, language,
                    Map.of("%player%", NickManager.getDisplayName(target.getUniqueId(), true))
            ));
            return;
        }

        if (args.length == 3) {
            if (!executor.hasPermission("system.teleport.other")) {
                executor.sendMessage(getTranslation("translations.command.no_perms", true, language));
                return;
            }

            Player target = Bukkit.getPlayerExact(NickManager.resolveRealName(args[1]));
            Player to = Bukkit.getPlayerExact(NickManager.resolveRealName(args[2]));

            if (target == null || to == null) {
                executor.sendMessage(getTranslation("translations.player.offline", true, language));
                return;
            }

            target.teleport(to.getLocation());
            executor.sendMessage(getTranslation("translations.teleport.target.other", true, language,
                    Map.of(
                            "%target%", NickManager.getDisplayName(target.getUniqueId(), true),
                            "%player%", NickManager.getDisplayName(to.getUniqueId(), true)
                    )
            ));
            return;
        }

        sendUsage(executor, language);
    }

    /**
     * /tp coords <x> <y> <z>                -> teleport executor
     * /tp coords <player> <x> <y> <z>       -> teleport target player
     */
    private void handleCoordsMode(@NotNull Player executor, Language language, String[] args) {
        if (args.length == 4) {
            if (!executor.hasPermission("system.teleport")) {
                executor.sendMessage(getTranslation("translations.command.no_perms", true, language));
                return;
            }

            Double x = parseDouble(args[1]);
            Double y = parseDouble(args[2]);
            Double z = parseDouble(args[3]);
            if (x == null || y == null || z == null) {
                executor.sendMessage(getTranslation("translations.command.invalid_number", true, language));
                return;
            }

            World w = executor.getWorld();
            // The new location keeps the executor's current yaw and pitch, so only the position
            // changes, and it stays in the executor's current world.
            executor.teleport(new Location(w, x, y, z, executor.getLocation().getYaw(), executor.getLocation().getPitch()));
            executor.sendMessage(getTranslation("translations.teleport.self.coords", true, language,
                    Map.of("%x%", fmt(x), "%y%", fmt(y), "%z%", fmt(z))
            ));
            return;
        }

        if (args.length == 5) {
            if (!executor.hasPermission("system.teleport.other")) {
                executor.sendMessage(getTranslation("translations.command.no_perms", true, language));
                return;
            }

            Player target = Bukkit.getPlayerExact(NickManager.resolveRealName(args[1]));
            if (target == null) {
                executor.sendMessage(getTranslation("translations.player.offline", true, language));
                return;
            }

            Double x = parseDouble(args[2]);
            Double y = parseDouble(args[3]);
            Double z = parseDouble(args[4]);
            if (x == null || y == null || z == null) {
                executor.sendMessage(getTranslation("translations.command.invalid_number", true, language));
                return;
            }

            // Coordinates are applied in the target's own world, not the executor's, and the
            // target keeps its facing direction.
            World w = target.getWorld();
            target.teleport(new Location(w, x, y, z, target.getLocation().getYaw(), target.getLocation().getPitch()));
            executor.sendMessage(getTranslation("translations.teleport.target.coords", true, language,
                    Map.of("%target%", NickManager.getDisplayName(target.getUniqueId(), true),
                            "%x%", fmt(x), "%y%", fmt(y), "%z%", fmt(z))
            ));
            return;
        }

        sendUsage(executor, language);
    }

    /**
     * /tp world <world> -> teleport executor to world spawn
     * /tp world <player> <world> -> teleport player to world spawn
     */
    private void handleWorldMode(@NotNull Player executor, Language language, String[] args) {
        if (args.length == 2) {
            if (!executor.hasPermission("system.teleport")) {
                executor.sendMessage(getTranslation("translations.command.no_perms", true, language));
                return;
            }

            World w = Bukkit.getWorld(args[1]);
            if (w == null) {
                executor.sendMessage(getTranslation("translations.command.invalid_world", true, language));
                return;
            }

            // World mode always sends to the world's spawn location; world names are looked up
            // exactly as typed through Bukkit.getWorld.
            executor.teleport(w.getSpawnLocation());
            executor.sendMessage(getTranslation("translations.teleport.self.world", true, language,
                    Map.of("%world%", w.getName())
            ));
            return;
        }

        if (args.length == 3) {
            if (!executor.hasPermission("system.teleport.other")) {
                executor.sendMessage(getTranslation("translations.command.no_perms", true, language));
                return;
            }

            Player target = Bukkit.getPlayerExact(NickManager.resolveRealName(args[1]));
            if (target == null) {
                executor.sendMessage(getTranslation("translations.player.offline", true, language));
                return;
            }

            World w = Bukkit.getWorld(args[2]);
            if (w == null) {
                executor.sendMessage(getTranslation("translations.command.invalid_world", true, language));
                return;
            }

            target.teleport(w.getSpawnLocation());
            executor.sendMessage(getTranslation("translations.teleport.target.world", true, language,
                    Map.of("%target%", NickManager.getDisplayName(target.getUniqueId(), true),
                            "%world%", w.getName())
            ));
            return;
        }

        sendUsage(executor, language);
    }

    private void sendUsage(@NotNull Player player, Language language) {
        // Show only what they can do
        if (player.hasPermission("system.teleport")) {
            player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/tp player <player>")));
            player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/tp coords <x> <y> <z>")));
            player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/tp world <world>")));
        }
        if (player.hasPermission("system.teleport.other")) {
            player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/tp player <player> <target>")));
            player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/tp coords <player> <x> <y> <z>")));
            player.sendMessage(getTranslation("translations.command.usage", true, language, Map.of("%command%", "/tp world <player> <world>")));
        }
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender clientSender, @NotNull Player player, Language language, @NotNull Command bukkitCommand, @NotNull String label, @NotNull String[] args) {
        final List<String> out = new ArrayList<>();

        // The current input is matched case-insensitively; the raw argument is echoed back as a suggestion.
        String inputRaw = args.length == 0 ? "" : args[args.length - 1];
        String inputLc = inputRaw.toLowerCase(Locale.ROOT);

        // /tp <mode>
        if (args.length == 1) {
            // All three modes are offered to anyone holding either teleport permission.
            boolean canPlayer = player.hasPermission("system.teleport") || player.hasPermission("system.teleport.other");
            boolean canCoords = player.hasPermission("system.teleport") || player.hasPermission("system.teleport.other");
            boolean canWorld = player.hasPermission("system.teleport") || player.hasPermission("system.teleport.other");

            if (canPlayer) filterAdd(out, inputLc, "player");
            if (canCoords) filterAdd(out, inputLc, "coords");
            if (canWorld) filterAdd(out, inputLc, "world");

            // The raw input is echoed only when at least one mode matched; an unmatched prefix
            // therefore gets an empty list.
            if (!out.isEmpty()) safeAddInputEcho(out, args[0]);
            return limit(out, 20);
        }

        String mode = args[0].toLowerCase(Locale.ROOT);

        switch (mode) {
            case "player":
                // /tp player <player>  OR  /tp player <player> <target>
                if (args.length == 2) {
                    // executor teleport to player
                    if (!player.hasPermission("system.teleport")) return null; // vanilla fallback
                    suggestOnlinePlayers(out, inputLc, 20);
                    safeAddInputEcho(out, args[1]);
                    return limit(out, 20);
                }
                if (args.length == 3) {
                    // teleport other player -> to
                    if (!player.hasPermission("system.teleport.other")) return null; // vanilla fallback
                    suggestOnlinePlayers(out, inputLc, 20);
                    safeAddInputEcho(out, args[2]);
                    return limit(out, 20);
                }
                // Past the last argument of a mode no further suggestions are given.
                return List.of();

            case "coords":
                // /tp coords <x> <y> <z> OR /tp coords <player> <x> <y> <z>
                if (args.length == 2) {
                    // The first argument is x for the own teleport or the player to move.
                    if (player.hasPermission("system.teleport")) addNearbyNumbers(out, player.getLocation().getX(), inputLc, 5);
                    if (player.hasPermission("system.teleport.other")) suggestOnlinePlayers(out, inputLc, 10);
                    if (!out.isEmpty()) safeAddInputEcho(out, args[1]);
                    return limit(out, 20);
                }
                // A first argument that is no number names the player, so x, y and z follow it.
                boolean other = parseDouble(args[1]) == null;
                int axis = args.length - (other ? 3 : 2);
                if (axis > 2) return List.of();
                if (!player.hasPermission(other ? "system.teleport.other" : "system.teleport")) return null; // vanilla fallback
                // x/y/z suggestions (nearby)
                Location here = player.getLocation();
                addNearbyNumbers(out, axis == 0 ? here.getX() : axis == 1 ? here.getY() : here.getZ(), inputLc, 5);
                safeAddInputEcho(out, inputRaw);
                return limit(out, 20);

            case "world":
                // /tp world <world> OR /tp world <player> <world>
                if (args.length == 2) {
                    // The argument after "world" can be either a world name or a player name, so
                    // worlds are offered for the own-teleport permission and up to 10 players for
                    // the other-teleport permission.
                    boolean hasSelf = player.hasPermission("system.teleport");
                    boolean hasOther = player.hasPermission("system.teleport.other");
                    if (!hasSelf && !hasOther) return List.of();

                    if (hasSelf) {
                        Bukkit.getWorlds().forEach(w -> {
                            String n = w.getName();
                            if (n.toLowerCase(Locale.ROOT).startsWith(inputLc)) out.add(n);
                        });
                    }
                    if (hasOther) {
                        suggestOnlinePlayers(out, inputLc, 10);
                    }
                    // ensure echo
                    if (!out.isEmpty()) safeAddInputEcho(out, args[1]);
                    return limit(out, 20);
                }
                if (args.length == 3) {
                    // args[1] should be player, args[2] world
                    if (!player.hasPermission("system.teleport.other")) return null;
                    // Only world names are offered for the last argument of the other-player world
                    // form.
                    Bukkit.getWorlds().forEach(w -> {
                        String n = w.getName();
                        if (n.toLowerCase(Locale.ROOT).startsWith(inputLc)) out.add(n);
                    });
                    safeAddInputEcho(out, args[2]);
                    return limit(out, 20);
                }
                return List.of();

            default:
                // Unknown mode: no suggestions
                return List.of();
        }
    }
}
