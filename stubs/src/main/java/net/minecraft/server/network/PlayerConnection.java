// Stand-in for Minecraft's server-side player connection: records every packet sent to the client.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;

import java.util.ArrayList;
import java.util.List;

public class PlayerConnection {

    private final List<Packet> sent = new ArrayList<>();

    /** Sends a packet to the client (obfuscated name of "send"). */
    public synchronized void a(Packet packet) {
        sent.add(packet);
    }

    /** Every packet sent so far, oldest first. */
    public synchronized List<Packet> sentPackets() {
        return List.copyOf(sent);
    }
}
