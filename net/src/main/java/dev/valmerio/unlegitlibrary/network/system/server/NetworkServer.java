package dev.valmerio.unlegitlibrary.network.system.server;

/**
 * A network server accepting client connections; the network events only carry it.
 */
public class NetworkServer {
}
