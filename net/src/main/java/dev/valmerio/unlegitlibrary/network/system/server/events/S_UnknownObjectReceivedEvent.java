/*
 * Event holding a received value typed only as Object, together with its ConnectionHandler.
 * Listeners must check the value's runtime type themselves. Both fields are set once in the
 * constructor.
 */
package dev.valmerio.unlegitlibrary.network.system.server.events;

import dev.valmerio.unlegitlibrary.event.impl.Event;
import dev.valmerio.unlegitlibrary.network.system.server.ConnectionHandler;
import lombok.Getter;

@Getter
public final class S_UnknownObjectReceivedEvent extends Event {

    private final Object received;
    private final ConnectionHandler connectionHandler;

    public S_UnknownObjectReceivedEvent(Object received, ConnectionHandler connectionHandler) {
        this.received = received;
        this.connectionHandler = connectionHandler;
    }
}
