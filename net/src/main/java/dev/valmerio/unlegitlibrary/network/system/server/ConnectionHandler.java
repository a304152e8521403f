package dev.valmerio.unlegitlibrary.network.system.server;

/**
 * The server side of one client connection; the network events only carry it.
 */
public class ConnectionHandler {
}
