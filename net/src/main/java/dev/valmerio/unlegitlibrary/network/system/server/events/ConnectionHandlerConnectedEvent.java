/*
 * Immutable event holding the ConnectionHandler it was built with. The field is set once in the
 * constructor and read through the Lombok-generated getConnectionHandler.
 */
package dev.valmerio.unlegitlibrary.network.system.server.events;

import dev.valmerio.unlegitlibrary.event.impl.Event;
import dev.valmerio.unlegitlibrary.network.system.server.ConnectionHandler;
import lombok.Getter;

@Getter
public final class ConnectionHandlerConnectedEvent extends Event {

    private final ConnectionHandler connectionHandler;

    public ConnectionHandlerConnectedEvent(ConnectionHandler connectionHandler) {
        this.connectionHandler = connectionHandler;
    }
}
