// Stand-in for Bukkit's Team: a scoreboard team with prefix, suffix, options and entries (player names).
package org.bukkit.scoreboard;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Has no unregister, so no method throws the IllegalStateException that Bukkit gives for an
 * unregistered team.
 */
public class Team {

    public enum Option { NAME_TAG_VISIBILITY, DEATH_MESSAGE_VISIBILITY, COLLISION_RULE }

    public enum OptionStatus { ALWAYS, NEVER, FOR_OTHER_TEAMS, FOR_OWN_TEAM }

    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> entries = new LinkedHashSet<>();
    private final Map<Option, OptionStatus> options = new EnumMap<>(Option.class);
    private String prefix = "";
    private String suffix = "";

    Team(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    public String getName() { return name; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public synchronized String getPrefix() { return prefix; }
    /**
     * Unlike Spigot, which rejects a null prefix or suffix with IllegalArgumentException, this
     * stub stores the null.
     */
    public synchronized void setPrefix(String prefix) { this.prefix = prefix; }
    public synchronized String getSuffix() { return suffix; }
    public synchronized void setSuffix(String suffix) { this.suffix = suffix; }

    public synchronized OptionStatus getOption(Option option) {
        return options.getOrDefault(option, OptionStatus.ALWAYS);
    }

    public synchronized void setOption(Option option, OptionStatus status) {
        options.put(option, status);
    }

    /** Adds the entry, taking it off any other team of the same scoreboard. */
    public void addEntry(String entry) {
        synchronized (scoreboard) {
            Team previous = scoreboard.getEntryTeam(entry);
            if (previous != null)
                previous.removeEntry(entry);
            synchronized (this) {
                entries.add(entry);
            }
        }
    }

    public synchronized boolean removeEntry(String entry) {
        return entries.remove(entry);
    }

    public synchronized boolean hasEntry(String entry) {
        return entries.contains(entry);
    }

    public synchronized Set<String> getEntries() {
        return Set.copyOf(entries);
    }
}
