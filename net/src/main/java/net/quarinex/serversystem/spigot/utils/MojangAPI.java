/*
 * Both lookups go through get. It sends a blocking GET with the one shared HttpClient, rejects any
 * status other than 200, and parses the body as a JSON object, so every network, status or parse
 * failure reaches the caller as an IOException. getGameProfileFromMojang turns a player name into
 * a GameProfile, with the id rewritten into dashed UUID form and the name as the response spells
 * it. getSkinProperty accepts a UUID with or without dashes and returns its signed textures
 * property.
 */
package net.quarinex.serversystem.spigot.utils;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.UUID;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Looks up accounts and their signed skins at Mojang's web API. The base addresses come from the
 * system properties serversystem.mojang.api and serversystem.mojang.session, defaulting to Mojang's.
 */
public class MojangAPI {

    private static final HttpClient client = HttpClient.newHttpClient();

    // An unknown name is answered with an error status, which ends in an IOException
    public static GameProfile getGameProfileFromMojang(String name) throws IOException, InterruptedException {
        // The system property is read on every call, so the base address can be changed while the
        // program runs.
        JSONObject profile = get(System.getProperty("serversystem.mojang.api", "https://api.mojang.com") + "/users/profiles/minecraft/" + name);
        // Mojang writes the id without dashes
        UUID id = UUID.fromString(((String) profile.get("id")).replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5"));
        // The name is taken from the response, not from the argument, so its capitalization is
        // Mojang's.
        return new GameProfile(id, (String) profile.get("name"));
    }

    public static Property getSkinProperty(String uuid) throws IOException, InterruptedException {
        // Dashes are removed from the UUID before the request, and unsigned=false asks the session
        // server to include the signature.
        JSONObject profile = get(System.getProperty("serversystem.mojang.session", "https://sessionserver.mojang.com") + "/session/minecraft/profile/" + uuid.replace("-", "") + "?unsigned=false");
        // Scans the profile's properties in order and returns the first entry named "textures";
        // any other entries are skipped.
        for (Object entry : (JSONArray) profile.get("properties")) {
            JSONObject property = (JSONObject) entry;
            if ("textures".equals(property.get("name")))
                return new Property("textures", (String) property.get("value"), (String) property.get("signature"));
        }
        // Reached when the properties list holds no textures entry.
        throw new IOException("No textures in the profile of " + uuid);
    }

    private static JSONObject get(String url) throws IOException, InterruptedException {
        HttpResponse<String> response = client.send(HttpRequest.newBuilder(URI.create(url)).GET().build(), HttpResponse.BodyHandlers.ofString());
        // Any status other than 200 is an error here, including success codes that carry no
        // profile body.
        if (response.statusCode() != 200)
            throw new IOException("HTTP " + response.statusCode() + " from " + url);
        try {
            return (JSONObject) new JSONParser().parse(response.body());
        } catch (ParseException exception) {
            // Wrapping the ParseException keeps IOException as the only checked failure besides
            // InterruptedException.
            throw new IOException(exception);
        }
    }
}
