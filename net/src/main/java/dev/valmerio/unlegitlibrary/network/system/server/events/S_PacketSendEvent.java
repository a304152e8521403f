/*
 * Event for a sent Packet and its ConnectionHandler. Unlike the receive events, the constructor
 * takes the packet first. Both fields are final and read through Lombok getters.
 */
package dev.valmerio.unlegitlibrary.network.system.server.events;

import dev.valmerio.unlegitlibrary.event.impl.Event;
import dev.valmerio.unlegitlibrary.network.system.packets.Packet;
import dev.valmerio.unlegitlibrary.network.system.server.ConnectionHandler;
import lombok.Getter;

@Getter
public final class S_PacketSendEvent extends Event {

    private final Packet packet;
    private final ConnectionHandler connectionHandler;

    public S_PacketSendEvent(Packet packet, ConnectionHandler connectionHandler) {
        this.packet = packet;
        this.connectionHandler = connectionHandler;
    }
}
