// Stand-in for Minecraft's ClientboundPlayerInfoUpdatePacket: (re)adds players' entries, with their profiles, on a client.
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.EntityPlayer;

import java.util.Collection;
import java.util.List;

/**
 * This stub holds profiles only, not Minecraft's actions and entries.
 */
public record ClientboundPlayerInfoUpdatePacket(List<GameProfile> profiles) implements Packet {

    /** The packet that adds these players (the obfuscated name of the "initializing" factory). */
    public static ClientboundPlayerInfoUpdatePacket a(Collection<EntityPlayer> players) {
        return new ClientboundPlayerInfoUpdatePacket(players.stream().map(EntityPlayer::gr).toList());
    }
}
