// Stand-in for Bukkit's PluginCommand: a command a plug-in declared, run by the executor it sets.
package org.bukkit.command;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

import java.util.ArrayList;
import java.util.List;

public final class PluginCommand extends Command {

    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String usage, List<String> aliases, Plugin owner) {
        super(name, usage, aliases);
        this.owner = owner;
    }

    public Plugin getPlugin() { return owner; }
    public CommandExecutor getExecutor() { return executor; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public TabCompleter getTabCompleter() { return completer; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    /** Runs the executor; a false result shows the usage text, a failure an internal-error line. */
    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        boolean handled;
        try {
            if (!owner.isEnabled())
                throw new IllegalStateException("Cannot execute command '" + label + "' in plugin " + owner.getName() + " - plugin is disabled.");
            // Bukkit first runs testPermission and, when it fails, returns true without running
            // the executor; this stub has no such check.
            handled = executor != null && executor.onCommand(sender, this, label, args);
        } catch (Throwable failure) {
            failure.printStackTrace();
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
        // The usage goes out as one message; Bukkit sends each line separately.
        if (!handled && getUsage() != null && !getUsage().isEmpty())
            sender.sendMessage(getUsage().replace("<command>", label));
        return handled;
    }

    /** The completer's answer; without one, or when it answers null, the visible online names matching the last word. */
    @Override
    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        List<String> result = completer == null ? null : completer.onTabComplete(sender, this, label, args);
        if (result != null)
            return result;
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
        List<String> names = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if ((!(sender instanceof Player viewer) || viewer.canSee(player)) && player.getName().toLowerCase().startsWith(last))
                names.add(player.getName());
        }
        return names;
    }
}
