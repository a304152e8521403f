/*
 * Starts repeating broadcast timers from the configured map of message key to interval in seconds;
 * each run sends that key's message to online players, translated for each player.
 */
package net.quarinex.serversystem.spigot.utils;

import java.util.HashMap;
import java.util.Map;

import net.quarinex.serversystem.core.configs.DefaultConfig;
import net.quarinex.serversystem.core.managers.LanguageManager;
import net.quarinex.serversystem.core.utils.objects.Language;
import net.quarinex.serversystem.spigot.ServerSystem;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public final class AutoBroadcast {

	public static void initialize() {
		HashMap<String, Integer> broadcasts = DefaultConfig.getBroadcasts();

		for(Map.Entry<String, Integer> entry : broadcasts.entrySet()) {
			String key = entry.getKey();
			int intervalSeconds = entry.getValue();

			// Intervals of zero or less start no timer for that key.
			if (intervalSeconds <= 0) continue;

			// Delay and period are both the interval times 20 ticks, so 300 seconds gives a first
			// send after 6000 ticks and then one every 6000, run off the main thread.
			new BukkitRunnable() {
				@Override
				public void run() {
					sendBroadcast(key);
				}
			}.runTaskTimerAsynchronously(ServerSystem.getInstance().getJavaPlugin(), intervalSeconds * 20L, intervalSeconds * 20L);
		}
	}

	private static void sendBroadcast(String key) {
		for(Player player : Bukkit.getOnlinePlayers()) {
			Language language = LanguageManager.getPlayerLanguage(player.getUniqueId());
			// Players whose language lacks this broadcast key, or whose text for it is empty, get
			// nothing.
			if(!language.getTranslations().containsKey("broadcasts." + key)) continue;
			String lines = language.getTranslation("broadcasts." + key, true);
			if(lines.isEmpty()) continue;
			player.sendMessage(lines);
		}
	}

}
