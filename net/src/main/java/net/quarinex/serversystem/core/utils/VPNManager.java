/*
 * Checks asynchronously whether an IP address is a VPN or proxy by asking up to three HTTP lookup
 * services in turn and stopping at the first that reports one. Each lookup builds a URL whose base
 * can be overridden by a system property, fetches it through runApiCall with the shared client,
 * parses the body as a JSON object and reads one or two fields.
 */
package net.quarinex.serversystem.core.utils;

import jakarta.inject.Singleton;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

@Singleton
public class VPNManager {

    /**
     * All lookups share this one client, so each request gives up and throws after about four
     * seconds.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .callTimeout(Duration.ofSeconds(4))
            .connectTimeout(Duration.ofSeconds(4))
            .readTimeout(Duration.ofSeconds(4))
            .build();

    // Returns a boolean if the IP is marked as VPN async.
    // Returns true if an error occurs.
    public static CompletableFuture<Boolean> isVpnAsync(InetAddress address, String ipQualityScoreKey) {
        // Without an executor argument, supplyAsync runs the lookups one after another on the
        // common fork-join pool.
        return CompletableFuture.supplyAsync(() -> {
            try {
                if (proxyCheckIo(address)) {
                    return true;
                }

                // If we have an IPQualityScore Key, query their API too!
                if (ipQualityScoreKey != null && ipQualityScore(ipQualityScoreKey, address)) {
                    return true;
                }

                // The third service decides the result only when the first says no and the second
                // says no or is skipped because the key is null.
                return ipTrooper(address);
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        });
    }

    private static boolean proxyCheckIo(InetAddress address) throws IOException, ParseException {
        String result = runApiCall(System.getProperty("serversystem.vpn.proxycheck", "https://proxycheck.io") + "/v2/" + address.getHostAddress() + "?vpn=1&risk=1");

        JSONObject response = parseJson(result);
        // The object sits under the address's host-address string, and a missing object or field
        // reads as not a proxy.
        JSONObject block = (JSONObject) response.get(address.getHostAddress());
        if (block == null || !block.containsKey("proxy")) {
            return false;
        }
        return "yes".equalsIgnoreCase(block.get("proxy").toString());
    }

    private static boolean ipTrooper(InetAddress address) throws IOException, ParseException {
        String result = runApiCall(System.getProperty("serversystem.vpn.iptrooper", "https://api.iptrooper.net") + "/check/" + address.getHostAddress() + "?full=1");

        JSONObject response = parseJson(result);
        Object bad = response.get("bad");
        Object type = response.get("type");
        if (bad == null || type == null) {
            return false;
        }

        // Both fields must be present, and toString lets a JSON boolean true match the string
        // "true".
        return "true".equalsIgnoreCase(bad.toString()) && "proxy".equalsIgnoreCase(type.toString());
    }

    private static boolean ipQualityScore(String license, InetAddress address) throws IOException, ParseException {
        String result = runApiCall(System.getProperty("serversystem.vpn.ipqualityscore", "https://ipqualityscore.com") + "/api/json/ip/" + license + "/" + address.getHostAddress() + "?strictness=0&allow_public_access_points=true&fast=true&lighter_penalties=true&mobile=false");

        JSONObject response = parseJson(result);
        Object proxy = response.get("proxy");
        if (proxy == null) {
            return false;
        }
        return "true".equalsIgnoreCase(proxy.toString());
    }

    private static JSONObject parseJson(String input) throws ParseException {
        return (JSONObject) new JSONParser().parse(input);
    }

    private static String runApiCall(String URL) throws IOException {
        Request request = new Request.Builder()
                .url(URL)
                .get()
                .build();

        try (Response response = client.newCall(request).execute()) {
            // The "{}" parses to an empty object, which each lookup reads as not a proxy.
            if (response.body() == null) return "{}";
            return response.body().string();
        }
    }
}
