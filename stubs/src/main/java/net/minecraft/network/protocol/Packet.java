// Stand-in for Minecraft's Packet: something the server sends to a client connection.
package net.minecraft.network.protocol;

public interface Packet {
}
