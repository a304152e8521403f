// Stand-in for Minecraft's ClientboundPlayerInfoRemovePacket: tells a client to drop these players' tab-list entries.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

import java.util.List;
import java.util.UUID;

public record ClientboundPlayerInfoRemovePacket(List<UUID> profileIds) implements Packet {

    public ClientboundPlayerInfoRemovePacket {
        profileIds = List.copyOf(profileIds);
    }
}
