// Stand-in for the VPN-check services the plug-in's VPNManager asks (proxycheck.io, IPTrooper,
// IPQualityScore) on 127.0.0.1: each answers in its own format whether an address is one it holds as a
// proxy. Points VPNManager at itself through the system properties serversystem.vpn.proxycheck,
// serversystem.vpn.iptrooper and serversystem.vpn.ipqualityscore.
package stubs.web;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class VpnServer implements AutoCloseable {

    public static final String PROXYCHECK_PROPERTY = "serversystem.vpn.proxycheck";
    public static final String IPTROOPER_PROPERTY = "serversystem.vpn.iptrooper";
    public static final String IPQUALITYSCORE_PROPERTY = "serversystem.vpn.ipqualityscore";

    private final Set<String> proxies = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public VpnServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // proxycheck.io: GET /v2/<address>?vpn=1&risk=1
        server.createContext("/v2/", exchange -> {
            String address = Exchanges.last(exchange);
            boolean proxy = proxies.contains(address);
            Exchanges.respond(exchange, "{\"status\":\"ok\",\"" + address + "\":{\"proxy\":\"" + (proxy ? "yes" : "no") + "\",\"type\":\""
                    + (proxy ? "VPN" : "Business") + "\",\"risk\":" + (proxy ? 100 : 0) + "}}");
        });
        // IPTrooper: GET /check/<address>?full=1
        server.createContext("/check/", exchange -> {
            boolean proxy = proxies.contains(Exchanges.last(exchange));
            Exchanges.respond(exchange, "{\"bad\":" + proxy + ",\"type\":\"" + (proxy ? "proxy" : "isp") + "\"}");
        });
        // IPQualityScore: GET /api/json/ip/<key>/<address>?...
        server.createContext("/api/json/ip/", exchange -> {
            // The key in the path is never checked, unlike IPQualityScore, which answers success
            // false for an unknown key.
            boolean proxy = proxies.contains(Exchanges.last(exchange));
            Exchanges.respond(exchange, "{\"success\":true,\"proxy\":" + proxy + ",\"vpn\":" + proxy + ",\"fraud_score\":" + (proxy ? 100 : 0) + "}");
        });
        server.start();
        System.setProperty(PROXYCHECK_PROPERTY, baseUrl());
        System.setProperty(IPTROOPER_PROPERTY, baseUrl());
        System.setProperty(IPQUALITYSCORE_PROPERTY, baseUrl());
    }

    /** The address (as InetAddress.getHostAddress() writes it, e.g. "10.8.0.1") is a known proxy. */
    public void addProxy(String address) {
        proxies.add(address);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
