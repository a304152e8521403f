package dev.valmerio.unlegitlibrary.network.system.packets;

/**
 * A packet sent between a network server and its clients; the network events only carry it.
 */
public abstract class Packet {
}
