/*
 * Cancellable event carrying the NetworkServer and the SSLSocket of one connection. Both are
 * final, set in the constructor and read through the Lombok-generated getServer and getSocket.
 */
package dev.valmerio.unlegitlibrary.network.system.server.events;

import dev.valmerio.unlegitlibrary.event.impl.CancellableEvent;
import dev.valmerio.unlegitlibrary.network.system.server.NetworkServer;
import lombok.Getter;

import javax.net.ssl.SSLSocket;

@Getter
public final class IncomingConnectionEvent extends CancellableEvent {

    private final NetworkServer server;
    private final SSLSocket socket;

    public IncomingConnectionEvent(NetworkServer server, SSLSocket socket) {
        this.server = server;
        this.socket = socket;
    }
}
