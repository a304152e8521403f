// Stand-in for Bukkit's Command: a command's name, aliases and usage text.
package org.bukkit.command;

import java.util.List;

public abstract class Command {

    private final String name;
    private final List<String> aliases;
    private final String usage;

    protected Command(String name, String usage, List<String> aliases) {
        this.name = name;
        this.usage = usage;
        this.aliases = List.copyOf(aliases);
    }

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public String getUsage() {
        return usage;
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    /**
     * This method is abstract here, whereas Bukkit's Command has a default that completes online
     * player names.
     */
    public abstract List<String> tabComplete(CommandSender sender, String label, String[] args);
}
