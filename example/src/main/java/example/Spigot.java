package example;

import java.io.File;
import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

import net.quarinex.serversystem.spigot.ServerSystem;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

import stubs.SpigotHost;
import stubs.bukkit.ClickCallbacks;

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
            Input.read(line -> run(host, line));
        }
    }

    /**
     * Runs one input line on the Spigot host; chat and command lines are checked before the
     * keyword lines.
     */
    private static void run(SpigotHost host, String line) throws InterruptedException {
        String[] word = line.split(" +");
        int colon = line.indexOf(": ");
        // The text before ": " must contain no space. "Alex: hi" is chat from Alex, while "perm
        // Alex: x" falls through to the keywords.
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
            // Without a service word the player joins this host's own service.
            case "join" -> host.join(word[1], word.length > 2 ? word[2] : "127.0.0.1", word.length > 3 ? word[3] : host.network.serviceName());
            case "quit" -> host.quit(word[1]);
            // Everything from the first '/' is completed, including a trailing space that read
            // keeps on tab lines.
            case "tab" -> System.out.println("tab " + host.server.tabComplete(SpigotHost.uuid(word[1]), line.substring(line.indexOf('/'))));
            case "give" -> {
                PlayerInventory items = host.server.getPlayer(SpigotHost.uuid(word[1])).getInventory();
                // Puts the item in the first empty slot, with an amount of 1 unless a third word
                // gives one.
                items.setItem(Arrays.asList(items.getContents()).indexOf(null), new ItemStack(word[2], word.length > 3 ? Integer.parseInt(word[3]) : 1));
            }
            // Prints the online player, or a note when the name is not on this server.
            case "state" -> System.out.println(Objects.requireNonNullElse(host.server.getPlayer(SpigotHost.uuid(word[1])), word[1] + " is not on this server"));
            // The click runs on the server's main thread; its result decides which text is
            // printed.
            case "click" -> System.out.println(word[1] + (host.server.getScheduler().runOnMainThread(() -> ClickCallbacks.click(word[1])) ? " clicked" : " has nothing to click"));
            default -> Input.common(host.luckPerms, host.vpn, line);
        }
    }
}
