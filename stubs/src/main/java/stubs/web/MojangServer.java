// Stand-in for Mojang's web API (api.mojang.com name lookup and sessionserver.mojang.com signed profiles)
// on 127.0.0.1: answers from the accounts it holds, 404 for any other. Points the plug-in's MojangAPI at
// itself through the system properties serversystem.mojang.api and serversystem.mojang.session.
package stubs.web;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class MojangServer implements AutoCloseable {

    public static final String API_PROPERTY = "serversystem.mojang.api";
    public static final String SESSION_PROPERTY = "serversystem.mojang.session";

    private record Account(UUID id, String name, String skinUrl) {}

    private final Map<String, Account> byName = new ConcurrentHashMap<>();
    private final Map<String, Account> byId = new ConcurrentHashMap<>();
    private final KeyPair keys;
    private final HttpServer server;

    public MojangServer() throws IOException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        } catch (GeneralSecurityException exception) {
            throw new IllegalStateException(exception);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/users/profiles/minecraft/", exchange -> {
            Account account = byName.get(Exchanges.last(exchange).toLowerCase());
            Exchanges.respond(exchange, account == null ? null : "{\"id\":\"" + plain(account.id) + "\",\"name\":\"" + account.name + "\"}");
        });
        server.createContext("/session/minecraft/profile/", exchange -> {
            Account account = byId.get(Exchanges.last(exchange).replace("-", "").toLowerCase());
            Exchanges.respond(exchange, account == null ? null : profile(account));
        });
        server.start();
        System.setProperty(API_PROPERTY, baseUrl());
        System.setProperty(SESSION_PROPERTY, baseUrl());
    }

    /** An account with Mojang's default skin (its textures name no SKIN). */
    public void addAccount(String name, UUID id) {
        addAccount(name, id, null);
    }

    /** An account whose skin is the texture at skinUrl; replaces an account of that name or id. */
    public void addAccount(String name, UUID id, String skinUrl) {
        Account account = new Account(id, name, skinUrl);
        byName.put(name.toLowerCase(), account);
        byId.put(plain(id), account);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private String profile(Account account) {
        String skin = account.skinUrl == null ? "" : "\"SKIN\":{\"url\":\"" + account.skinUrl + "\"}";
        String textures = "{\"timestamp\":" + System.currentTimeMillis() + ",\"profileId\":\"" + plain(account.id) + "\",\"profileName\":\""
                + account.name + "\",\"signatureRequired\":true,\"textures\":{" + skin + "}}";
        String value = Base64.getEncoder().encodeToString(textures.getBytes(StandardCharsets.UTF_8));
        // The signature is always included, while Mojang's session server adds it only when the
        // request asks with unsigned=false.
        return "{\"id\":\"" + plain(account.id) + "\",\"name\":\"" + account.name + "\",\"properties\":[{\"name\":\"textures\",\"value\":\""
                + value + "\",\"signature\":\"" + sign(value) + "\"}]}";
    }

    private String sign(String value) {
        try {
            // Signed with the key pair made in the constructor, so the signature does not verify
            // against Mojang's published public key.
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(keys.getPrivate());
            signature.update(value.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private static String plain(UUID id) {
        return id.toString().replace("-", "");
    }
}
