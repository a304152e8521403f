/*
 * Event pairing a received Packet with the ConnectionHandler it came through. Both fields are
 * final, set in the constructor and read through Lombok getters. No argument is checked for null.
 */
package dev.valmerio.unlegitlibrary.network.system.server.events;

import dev.valmerio.unlegitlibrary.event.impl.Event;
import dev.valmerio.unlegitlibrary.network.system.packets.Packet;
import dev.valmerio.unlegitlibrary.network.system.server.ConnectionHandler;
import lombok.Getter;

@Getter
public final class S_PacketReceivedEvent extends Event {

    private final ConnectionHandler connectionHandler;
    private final Packet packet;

    public S_PacketReceivedEvent(ConnectionHandler connectionHandler, Packet packet) {
        this.connectionHandler = connectionHandler;
        this.packet = packet;
    }
}
