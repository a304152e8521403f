package stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for what each player's game client shows: every chat line, kick screen and server
 * change a player receives, from the stand-in Spigot server, the stand-in CloudNet network or the
 * stand-in BungeeCord proxy. Each line is kept per player (for tests) and printed at once (for the
 * example host) as "[name] text".
 */
public final class Inbox {

    private static final Map<String, List<String>> RECEIVED = new ConcurrentHashMap<>();
    private static volatile boolean print = true;

    private Inbox() {}

    public static void deliver(String playerName, String text) {
        RECEIVED.computeIfAbsent(playerName.toLowerCase(), name -> Collections.synchronizedList(new ArrayList<>())).add(text);
        if (print)
            System.out.println("[" + playerName + "] " + text);
    }

    /** Everything the player received so far, oldest first. */
    public static List<String> of(String playerName) {
        return new ArrayList<>(RECEIVED.getOrDefault(playerName.toLowerCase(), List.of()));
    }

    public static void clear() {
        RECEIVED.clear();
    }

    public static void setPrint(boolean print) {
        Inbox.print = print;
    }
}
