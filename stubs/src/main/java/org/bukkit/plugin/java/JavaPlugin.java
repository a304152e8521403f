// Stand-in for Bukkit's JavaPlugin: the plug-in object the server creates, with its commands and data folder.
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JavaPlugin implements Plugin {

    private final Server server;
    private final String name;
    private final File dataFolder;
    private final List<PluginCommand> commands = new CopyOnWriteArrayList<>();
    private volatile boolean enabled = true;
    private volatile Runnable disableHook;

    public JavaPlugin(Server server, String name, File dataFolder) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
    }

    /** Declares a command as the plug-in's description (plugin.yml) would. */
    public PluginCommand declareCommand(String name, String usage, List<String> aliases) {
        PluginCommand command = new PluginCommand(name.toLowerCase(), usage, aliases, this);
        commands.add(command);
        return command;
    }

    /** The declared commands, in declaration order. */
    public List<PluginCommand> getCommands() {
        return List.copyOf(commands);
    }

    /** The declared command of this name (or else alias), null for an undeclared name. */
    public PluginCommand getCommand(String name) {
        // Unlike Bukkit, a "plugin:command" name is not looked up.
        String label = name.toLowerCase();
        for (PluginCommand command : commands)
            if (command.getName().equals(label))
                return command;
        for (PluginCommand command : commands)
            if (command.getAliases().stream().anyMatch(alias -> alias.equalsIgnoreCase(label)))
                return command;
        return null;
    }

    @Override public String getName() { return name; }
    @Override public Server getServer() { return server; }
    @Override public File getDataFolder() { return dataFolder; }
    @Override public boolean isEnabled() { return enabled; }

    /**
     * Only sets the flag; Bukkit also calls onEnable or onDisable on a change.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** What onDisable runs (the host's plug-in main: CloudNet's generated one calls the entry point's onDisable). */
    public void setDisableHook(Runnable disableHook) {
        this.disableHook = disableHook;
    }

    @Override
    public void onDisable() {
        Runnable hook = disableHook;
        if (hook != null)
            hook.run();
    }

    @Override
    public String toString() {
        return name;
    }
}
