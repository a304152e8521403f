package example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

import stubs.SpigotHost;
import stubs.luckperms.StubLuckPerms;
import stubs.web.VpnServer;

/**
 * What both starts read: the lines of standard input, run one by one, and the lines every host
 * understands (LuckPerms, the VPN-check services, waiting).
 */
final class Input {

    /**
     * The line handler may throw InterruptedException, which the "wait" line can raise.
     */
    interface Line {
        void run(String line) throws InterruptedException;
    }

    private Input() {}

    /** Runs each line; blank lines and "#" comments are skipped, a failing line prints "! line: failure". */
    static void read(Line host) throws IOException, InterruptedException {
        // Reads until standard input ends; an interactive start runs until end of input.
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            // a tab line keeps its trailing space: it asks for the completion of the next, empty argument
            line = line.strip().startsWith("tab ") ? line.stripLeading() : line.strip();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            // Only RuntimeExceptions are caught; an InterruptedException ends the whole read.
            try {
                host.run(line);
            } catch (RuntimeException exception) {
                System.out.println("! " + line + ": " + exception);
            }
        }
    }

    /** perm, group, newgroup, promote, demote, proxy and wait; any other line prints "? line". */
    static void common(StubLuckPerms luckPerms, VpnServer vpn, String line) throws InterruptedException {
        String[] word = line.split(" +");
        // Null when the line has only one word; perm, group, promote and demote then pass null on.
        UUID uuid = word.length > 1 ? SpigotHost.uuid(word[1]) : null;
        switch (word[0]) {
            // A missing permission word throws ArrayIndexOutOfBoundsException, which read prints
            // as "! line: ...".
            case "perm" -> luckPerms.addPermission(uuid, word[2]);
            case "group" -> luckPerms.setGroup(uuid, word[2]);
            // "newgroup <name> <number> [a] [b]": the last two words are optional and passed as
            // null when absent.
            case "newgroup" -> luckPerms.createGroup(word[1], Integer.parseInt(word[2]), word.length > 3 ? word[3] : null, word.length > 4 ? word[4] : null);
            case "promote" -> System.out.println(word[1] + " is now in group " + luckPerms.promote(uuid));
            case "demote" -> System.out.println(word[1] + " is now in group " + luckPerms.demote(uuid));
            case "proxy" -> vpn.addProxy(word[1]);
            // Seconds may be fractional, e.g. "wait 1.5" sleeps 1500 ms.
            case "wait" -> Thread.sleep((long) (Double.parseDouble(word[1]) * 1000));
            default -> System.out.println("? " + line);
        }
    }
}
