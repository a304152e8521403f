/*
 * Bukkit plugin entrypoint that CloudNet's platform injection builds and drives. The annotation
 * supplies the descriptor data: platform, dependencies and 28 command names with aliases. The
 * constructor packs the injected CloudNet services into a PluginAPIImpl. onLoad publishes the
 * static instance, hands that API to ServerSystemCore, registers five listeners, binds an executor
 * for each command and then starts AutoBroadcast. onDisable shuts the core down before disabling
 * the plugin API.
 */
package net.quarinex.serversystem.spigot;

import eu.cloudnetservice.driver.event.EventManager;
import eu.cloudnetservice.ext.platforminject.api.PlatformEntrypoint;
import eu.cloudnetservice.ext.platforminject.api.stereotype.Command;
import eu.cloudnetservice.ext.platforminject.api.stereotype.Dependency;
import eu.cloudnetservice.ext.platforminject.api.stereotype.PlatformPlugin;
import eu.cloudnetservice.driver.registry.injection.Service;
import eu.cloudnetservice.modules.bridge.BridgeServiceHelper;
import eu.cloudnetservice.modules.bridge.player.PlayerManager;
import eu.cloudnetservice.wrapper.configuration.WrapperConfiguration;
import eu.cloudnetservice.wrapper.holder.ServiceInfoHolder;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import lombok.Getter;

import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.api.PluginAPI;
import net.quarinex.serversystem.spigot.commands.ban.BanCommand;
import net.quarinex.serversystem.spigot.commands.ban.KickCommand;
import net.quarinex.serversystem.spigot.commands.ban.PunishmentCommand;
import net.quarinex.serversystem.spigot.commands.ban.ReportCommand;
import net.quarinex.serversystem.spigot.commands.ban.ReportsCommand;
import net.quarinex.serversystem.spigot.commands.ban.UnbanCommand;
import net.quarinex.serversystem.spigot.commands.ban.WarnCommand;
import net.quarinex.serversystem.spigot.commands.coins.CoinCommand;
import net.quarinex.serversystem.spigot.commands.coins.PayCommand;
import net.quarinex.serversystem.spigot.commands.special.ClearChatCommand;
import net.quarinex.serversystem.spigot.commands.special.JoinmeCommand;
import net.quarinex.serversystem.spigot.commands.special.NickCommand;
import net.quarinex.serversystem.spigot.commands.special.SkinCommand;
import net.quarinex.serversystem.spigot.commands.special.TeamChatCommand;
import net.quarinex.serversystem.spigot.commands.special.VanishCommand;
import net.quarinex.serversystem.spigot.commands.user.ClanCommand;
import net.quarinex.serversystem.spigot.commands.user.FriendCommand;
import net.quarinex.serversystem.spigot.commands.user.HelpCommand;
import net.quarinex.serversystem.spigot.commands.user.InfoCommand;
import net.quarinex.serversystem.spigot.commands.user.LangCommand;
import net.quarinex.serversystem.spigot.commands.user.MsgCommand;
import net.quarinex.serversystem.spigot.commands.user.PartyCommand;
import net.quarinex.serversystem.spigot.commands.vanilla.ClearCommand;
import net.quarinex.serversystem.spigot.commands.vanilla.DeopCommand;
import net.quarinex.serversystem.spigot.commands.vanilla.GamemodeCommand;
import net.quarinex.serversystem.spigot.commands.vanilla.KillCommand;
import net.quarinex.serversystem.spigot.commands.vanilla.OpCommand;
import net.quarinex.serversystem.spigot.commands.vanilla.TeleportCommand;
import net.quarinex.serversystem.spigot.listeners.ChatListener;
import net.quarinex.serversystem.spigot.listeners.CommandsListener;
import net.quarinex.serversystem.spigot.listeners.JoinListener;
import net.quarinex.serversystem.spigot.listeners.KickListener;
import net.quarinex.serversystem.spigot.listeners.QuitListener;
import net.quarinex.serversystem.spigot.utils.AutoBroadcast;
import net.quarinex.serversystem.spigot.utils.PluginAPIImpl;
import net.quarinex.serversystem.spigot.utils.ServerCommand;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Every name passed to registerCommand must appear in commands here, because registerCommand skips
 * any name getCommand cannot find. Aliases reach the same executor, so /gm is handled by the
 * GamemodeCommand bound to gamemode.
 */
@Singleton
@PlatformPlugin(
        platform = "bukkit", name = "ServerSystem", version = "1.0", description = "ServerSystem", authors = "ExampleStudio", pluginFileNames = "plugin.yml",
        dependencies = {
                @Dependency(name = "CloudNet-Bridge"),
                @Dependency(name = "LuckPerms"),
                @Dependency(name = "CloudNet-LuckPerms")
        },
        commands = {
                @Command(name = "coins", aliases = {"coin", "money"}),
                @Command(name = "pay"),
                @Command(name = "tp", aliases = "teleport"),
                @Command(name = "kill"),
                @Command(name = "joinme"),
                @Command(name = "op"),
                @Command(name = "deop"),
                @Command(name = "skin"),
                @Command(name = "report"),
                @Command(name = "clear"),
                @Command(name = "ban", aliases = {"banip", "ipban", "ban-ip", "ip-ban"}),
                @Command(name = "unban", aliases = {"pardon", "pardonip", "pardon-ip", "ippardon", "ip-pardon", "unbanip", "ipunban"}),
                @Command(name = "kick"),
                @Command(name = "warn"),
                @Command(name = "reports"),
                @Command(name = "nick"),
                @Command(name = "clan"),
                @Command(name = "friend"),
                @Command(name = "help", aliases = "?"),
                @Command(name = "msg"),
                @Command(name = "info", aliases = {"?", "about", "information", "discord", "web", "website", "dc", "teamspeak", "ts", "spigot", "bungee", "bungeecord", "version", "ver"}),
                @Command(name = "party"),
                @Command(name = "lang", aliases = {"langs", "language", "languages"}),
                @Command(name = "punishment", aliases = {"punishments", "kicks", "warns", "mutes", "bans", "punishmentlist"}),
                @Command(name = "vanish", aliases = "v"),
                @Command(name = "teamchat", aliases = {"tc", "ct", "chatteam"}),
                @Command(name = "clearchat", aliases = {"cc", "chatclear"}),
                @Command(name = "gamemode", aliases = "gm"),
        }
)
public final class ServerSystem implements PlatformEntrypoint {

    // Static handle assigned at the start of onLoad, so code that reads it earlier sees null.
    @Getter
    private static ServerSystem instance;
    // Bukkit plugin object injected by the platform. It is used to reach the server's plugin
    // manager and the declared commands, and it is passed as the owner of every listener.
    @Getter
    private final JavaPlugin javaPlugin;
    // Built once in the constructor and handed to ServerSystemCore.initialize; nothing in this
    // class reads it after that.
    private final PluginAPI api;

    // Called by the injection layer, which resolves each parameter; PlayerManager is looked up as
    // a registered service through @Service. Nothing here touches the core, which is initialized
    // only in onLoad.
    @Inject
    public ServerSystem(JavaPlugin javaPlugin, @Service PlayerManager cloudPlayerManager, EventManager cloudEventManager, BridgeServiceHelper bridgeServiceHelper, WrapperConfiguration config, ServiceInfoHolder holder)
    {
        this.javaPlugin = javaPlugin;
        // The five CloudNet objects are kept only inside PluginAPIImpl; the constructor stores no
        // separate reference to them.
        this.api = new PluginAPIImpl(cloudPlayerManager, cloudEventManager, bridgeServiceHelper, config, holder);
    }

    @Override
    public void onLoad()
    {
        // The instance is set first, since initialize reads the data folder through it; the core is
        // initialized before the listeners, commands and auto broadcast created below reach it.
        instance = this;
        ServerSystemCore.initialize(api);

        // Each listener is registered with javaPlugin as its owning plugin, so Bukkit attributes
        // its handlers to this plugin.
        this.javaPlugin.getServer().getPluginManager().registerEvents(new ChatListener(), this.javaPlugin);
        this.javaPlugin.getServer().getPluginManager().registerEvents(new KickListener(), this.javaPlugin);
        this.javaPlugin.getServer().getPluginManager().registerEvents(new JoinListener(), this.javaPlugin);
        this.javaPlugin.getServer().getPluginManager().registerEvents(new QuitListener(), this.javaPlugin);
        this.javaPlugin.getServer().getPluginManager().registerEvents(new CommandsListener(), this.javaPlugin);

        // Each call binds one command on its own, so the order of these lines does not matter.
        // Aliases such as ipban for ban or pardon for unban reach these same objects.
        this.registerCommand("ban", new BanCommand());
        this.registerCommand("kick", new KickCommand());
        this.registerCommand("punishment", new PunishmentCommand());
        this.registerCommand("report", new ReportCommand());
        this.registerCommand("reports", new ReportsCommand());
        this.registerCommand("unban", new UnbanCommand());
        this.registerCommand("warn", new WarnCommand());
        this.registerCommand("coins", new CoinCommand());
        this.registerCommand("pay", new PayCommand());
        this.registerCommand("clearchat", new ClearChatCommand());
        this.registerCommand("joinme", new JoinmeCommand());
        this.registerCommand("nick", new NickCommand());
        this.registerCommand("skin", new SkinCommand());
        this.registerCommand("teamchat", new TeamChatCommand());
        this.registerCommand("vanish", new VanishCommand());
        this.registerCommand("clan", new ClanCommand());
        this.registerCommand("friend", new FriendCommand());
        this.registerCommand("help", new HelpCommand());
        this.registerCommand("info", new InfoCommand());
        this.registerCommand("lang", new LangCommand());
        this.registerCommand("msg", new MsgCommand());
        this.registerCommand("party", new PartyCommand());
        this.registerCommand("clear", new ClearCommand());
        this.registerCommand("deop", new DeopCommand());
        this.registerCommand("gamemode", new GamemodeCommand());
        this.registerCommand("kill", new KillCommand());
        this.registerCommand("op", new OpCommand());
        this.registerCommand("tp", new TeleportCommand());

        // Started last in this method's own setup, after the core is initialized and every command
        // is bound.
        AutoBroadcast.initialize();

        // The interface's default onLoad runs only after all of the setup above has finished.
        PlatformEntrypoint.super.onLoad();
    }

    // Bukkit calls this when the plugin is disabled. The listeners registered in onLoad belong to
    // javaPlugin, and this method does not unregister them itself.
    @Override
    public void onDisable()
    {
        // The core is disabled first. The plugin API is then reached through the core, not through
        // the api field, and disabled.
        ServerSystemCore.disable();
        ServerSystemCore.getPluginAPI().disablePlugin();

        PlatformEntrypoint.super.onDisable();
    }

    private void registerCommand(String name, ServerCommand command)
    {
        // getCommand returns null for a name the plugin does not declare. The command is then
        // skipped silently, where calling setExecutor on null would throw during onLoad.
        if(this.javaPlugin.getCommand(name) == null)
            return;

        // The same ServerCommand object serves as executor and tab completer, so one class both
        // runs the command and suggests its arguments.
        this.javaPlugin.getCommand(name).setExecutor(command);
        this.javaPlugin.getCommand(name).setTabCompleter(command);
    }
}
