// Stand-in for Bukkit's Scoreboard: its teams by name (an entry belongs to at most one team).
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Scoreboard {

    private final Map<String, Team> teams = new LinkedHashMap<>();

    public synchronized Team getTeam(String name) {
        return teams.get(name);
    }

    public synchronized Team registerNewTeam(String name) {
        if (teams.containsKey(name))
            throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        Team team = new Team(this, name);
        teams.put(name, team);
        return team;
    }

    /**
     * A List in registration order; Bukkit returns a Set.
     */
    public synchronized List<Team> getTeams() {
        return List.copyOf(teams.values());
    }

    /** The team the entry (a player name) is on, or null. */
    public synchronized Team getEntryTeam(String entry) {
        return teams.values().stream().filter(team -> team.hasEntry(entry)).findFirst().orElse(null);
    }
}
