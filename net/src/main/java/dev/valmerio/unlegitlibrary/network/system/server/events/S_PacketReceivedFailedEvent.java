/*
 * Same fields as the received-packet event, but a separate class, so listeners can tell a failed
 * receive apart by type. It holds the ConnectionHandler and Packet, fixed at construction.
 */
package dev.valmerio.unlegitlibrary.network.system.server.events;

import dev.valmerio.unlegitlibrary.event.impl.Event;
import dev.valmerio.unlegitlibrary.network.system.packets.Packet;
import dev.valmerio.unlegitlibrary.network.system.server.ConnectionHandler;
import lombok.Getter;

@Getter
public final class S_PacketReceivedFailedEvent extends Event {

    private final ConnectionHandler connectionHandler;
    private final Packet packet;

    public S_PacketReceivedFailedEvent(ConnectionHandler connectionHandler, Packet packet) {
        this.connectionHandler = connectionHandler;
        this.packet = packet;
    }
}
