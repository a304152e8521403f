// Stand-in for Minecraft's server player entity: its game profile and its connection.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.network.PlayerConnection;

public class EntityPlayer {

    /** The player's connection (obfuscated field name). */
    public final PlayerConnection g = new PlayerConnection();
    private final GameProfile profile;

    public EntityPlayer(GameProfile profile) {
        this.profile = profile;
    }

    /** The player's game profile (obfuscated name of "getGameProfile"). */
    public GameProfile gr() {
        return profile;
    }
}
