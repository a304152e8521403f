/*
 * Loads the ban reasons in bans.yml into a shared static list, which initialize fills and
 * getBanReasonByID searches. On first use, when the file has no "bans" section, initialize writes
 * one entry per BanReason constant before reading the file back. initialize must run before any
 * lookup, because the list, file and configuration are filled only there.
 */
package net.quarinex.serversystem.core.configs;

import jakarta.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import net.quarinex.serversystem.core.ServerSystemCore;
import net.quarinex.serversystem.core.utils.objects.ban.BanReason;
import net.quarinex.serversystem.core.utils.objects.ban.BanType;
import net.quarinex.serversystem.core.utils.objects.ban.CustomBanReason;

import org.bspfsystems.yamlconfiguration.file.YamlConfiguration;

@Singleton
public class BanConfig {

    /**
     * The static getter generated by Lombok returns this list itself. initialize appends to it
     * without clearing, so each call adds one more copy of every entry.
     */
    @Getter
    private static final List<CustomBanReason> banReasons = new ArrayList<>();

    private static File file;
    private static YamlConfiguration configuration;

    public static void initialize() throws IOException {
        file = new File(ServerSystemCore.getPluginAPI().getFolder(), "bans.yml");
        // An absent file is created empty, so loadConfiguration then reads an empty configuration.
        file.createNewFile();
        configuration = YamlConfiguration.loadConfiguration(file);
        if (!configuration.isConfigurationSection("bans")) {
            // Ids count from 1 in enum declaration order; the third constant, for example, is
            // written under its lowercased name with id 3.
            int i = 0;
            configuration.createSection("bans");
            for (BanReason value : BanReason.values()) {
                i++;
                configuration.set("bans." + value.name().toLowerCase() + ".id", i);
                configuration.set("bans." + value.name().toLowerCase() + ".reason", value.getReason());
                configuration.set("bans." + value.name().toLowerCase() + ".type", value.getBanType().name());
                configuration.set("bans." + value.name().toLowerCase() + ".duration", value.getDisplayTime());
                configuration.set("bans." + value.name().toLowerCase() + ".permission", value.getPermission());
            }
            // Saved only after seeding, so a file that already has a "bans" section is never
            // rewritten here.
            configuration.save(file);
        }
        for (String bans : configuration.getConfigurationSection("bans").getKeys(false)) {
            int id = configuration.getInt("bans." + bans + ".id");
            String reason = configuration.getString("bans." + bans + ".reason");
            // valueOf throws if the stored type matches no BanType constant, ending initialize
            // with earlier entries already added to the list.
            BanType type = BanType.valueOf(configuration.getString("bans." + bans + ".type"));
            String duration = configuration.getString("bans." + bans + ".duration");
            String permission = configuration.getString("bans." + bans + ".permission");
            banReasons.add(new CustomBanReason(reason, permission, type, duration, id));
        }
    }

    /**
     * Linear scan in file key order: with duplicate ids the first entry wins, and an unknown id
     * returns null, which callers must handle.
     */
    public static CustomBanReason getBanReasonByID(int id) {
        for (CustomBanReason banReason : banReasons) {
            if (banReason.id() == id) return banReason;
        }
        return null;
    }

}
