package example;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.UUID;

import net.quarinex.serversystem.spigot.ServerSystem;

import stubs.SpigotHost;

/**
 * The start of the Spigot plug-in: a stand-in Spigot server under CloudNet loads it, then players act
 * as the lines on standard input say, and everything a player receives is printed as "[name] text".
 * At the end of input the server disables the plug-in.
 */
public final class Spigot {

    public static void main(String[] args) throws Exception {
        File dataFolder = new File(args.length > 0 ? args[0] : "run/spigot");
        try (SpigotHost host = new SpigotHost(ServerSystem.class, dataFolder)) {
            System.out.println("ServerSystem loaded on " + host.network.serviceName() + ", data folder " + dataFolder.getAbsolutePath());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.strip();
                if (line.isEmpty() || line.startsWith("#"))
                    continue;
                try {
                    run(host, line);
                } catch (RuntimeException exception) {
                    System.out.println("! " + line + ": " + exception);
                }
            }
        }
    }

    private static void run(SpigotHost host, String line) throws InterruptedException {
        String[] word = line.split(" +");
        int colon = line.indexOf(": ");
        if (colon > 0 && !line.substring(0, colon).contains(" ")) {
            // "<name>: /command args" types a command, "<name>: text" chats
            String text = line.substring(colon + 2);
            UUID uuid = SpigotHost.uuid(line.substring(0, colon));
            if (text.startsWith("/"))
                host.server.command(uuid, text);
            else
                host.server.chat(uuid, text);
            return;
        }
        switch (word[0]) {
            case "join" -> host.join(word[1], word.length > 2 ? word[2] : "127.0.0.1", word.length > 3 ? word[3] : host.network.serviceName());
            case "quit" -> host.quit(word[1]);
            case "tab" -> System.out.println("tab " + host.server.tabComplete(SpigotHost.uuid(word[1]), line.substring(line.indexOf('/'))));
            case "perm" -> host.luckPerms.addPermission(SpigotHost.uuid(word[1]), word[2]);
            case "group" -> host.luckPerms.setGroup(SpigotHost.uuid(word[1]), word[2]);
            case "newgroup" -> host.luckPerms.createGroup(word[1], Integer.parseInt(word[2]), word.length > 3 ? word[3] : null, word.length > 4 ? word[4] : null);
            case "promote" -> System.out.println(word[1] + " is now in group " + host.luckPerms.promote(SpigotHost.uuid(word[1])));
            case "demote" -> System.out.println(word[1] + " is now in group " + host.luckPerms.demote(SpigotHost.uuid(word[1])));
            case "proxy" -> host.vpn.addProxy(word[1]);
            case "wait" -> Thread.sleep((long) (Double.parseDouble(word[1]) * 1000));
            default -> System.out.println("? " + line);
        }
    }
}
