/*
 * Failure counterpart of the send event, with the same argument order: packet first, then handler.
 * Both fields are final, set once and exposed through Lombok getters.
 */
package dev.valmerio.unlegitlibrary.network.system.server.events;

import dev.valmerio.unlegitlibrary.event.impl.Event;
import dev.valmerio.unlegitlibrary.network.system.packets.Packet;
import dev.valmerio.unlegitlibrary.network.system.server.ConnectionHandler;
import lombok.Getter;

@Getter
public final class S_PacketSendFailedEvent extends Event {

    private final Packet packet;
    private final ConnectionHandler connectionHandler;

    public S_PacketSendFailedEvent(Packet packet, ConnectionHandler connectionHandler) {
        this.packet = packet;
        this.connectionHandler = connectionHandler;
    }
}
