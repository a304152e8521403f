package example;

import java.io.File;

import net.quarinex.serversystem.bungeecord.ServerSystem;

import stubs.BungeeHost;

/**
 * The start of the BungeeCord plug-in: a stand-in proxy under CloudNet loads it, then players log in
 * and leave as the lines on standard input say ("join <name> [address] [service]", "quit <name>" and
 * the LuckPerms, VPN and wait lines of the Spigot start); everything a player receives is printed as
 * "[name] text". At the end of input the proxy disables the plug-in.
 */
public final class Bungeecord {

    public static void main(String[] args) throws Exception {
        // The first program argument overrides the data folder.
        File dataFolder = new File(args.length > 0 ? args[0] : "run/bungeecord");
        // Closing the host at the end of input disables the plug-in before "ServerSystem disabled"
        // is printed.
        try (BungeeHost host = new BungeeHost(ServerSystem.class, dataFolder)) {
            System.out.println("ServerSystem loaded on " + host.network.serviceName() + ", data folder " + dataFolder.getAbsolutePath());
            Input.read(line -> {
                String[] word = line.split(" +");
                switch (word[0]) {
                    case "join" -> host.join(word[1], word.length > 2 ? word[2] : "127.0.0.1", word.length > 3 ? word[3] : "Lobby-1");
                    case "quit" -> host.quit(word[1]);
                    default -> Input.common(host.luckPerms, host.vpn, line);
                }
            });
        }
        System.out.println("ServerSystem disabled");
    }
}
