/*
 * Stand-in for VTube Studio: its plugin API over websocket (apiName "VTubeStudioPublicAPI",
 * apiVersion "1.0", requestID echoed), written from the API description and the app's callers.
 * It issues tokens (the user's "Allow" is the data file's "allowPlugins"), authenticates a
 * session for a token it gave to the same plugin and developer names, lists and triggers the
 * hotkeys of its data file (stubs/hosts/vts-hotkeys.json), and sends ModelConfigChangedEvent to
 * subscribers when that file changes. Every 2 s it broadcasts its API state over UDP to
 * 127.0.0.1 for discovery. Every request is printed as one line, each trigger too.
 * Arguments: port (8001), token accepted for any plugin ("-" for none), data file, UDP port (47779).
 */
package hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class VTubeStudioServer extends HostServer {
    static final String API = "VTubeStudioPublicAPI";
    static final String MODEL_CONFIG_CHANGED = "ModelConfigChangedEvent";

    static final class Session {
        boolean authenticated;
        final Set<String> events = new HashSet<>();
    }

    /** Token to "plugin name\ndeveloper" it was given to; null for the token from the arguments. */
    final Map<String, String> tokens = new HashMap<>();
    final File dataFile;
    final int udpPort;
    final String instanceID = UUID.randomUUID().toString().replace("-", "");
    final Timer timer = new Timer("vts-broadcast", true);
    JsonObject model;
    long modelStamp;

    public VTubeStudioServer(int port, String token, String dataFile, int udpPort) {
        super("VTS", port);
        if (token != null && !token.isEmpty() && !token.equals("-")) {
            tokens.put(token, null);
        }
        this.dataFile = new File(dataFile);
        this.udpPort = udpPort;
        model = readJson(dataFile);
        modelStamp = this.dataFile.lastModified();
    }

    public static void main(String[] args) throws Exception {
        new VTubeStudioServer(port(args, 8001), args.length > 1 ? args[1] : "-",
                args.length > 2 ? args[2] : "stubs/hosts/vts-hotkeys.json",
                args.length > 3 ? Integer.parseInt(args[3]) : 47779).open();
    }

    @Override
    public void onStart() {
        super.onStart();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                broadcast();
                synchronized (VTubeStudioServer.this) {
                    reloadIfChanged();
                }
            }
        }, 0, 2000);
    }

    @Override
    public void stop(int timeout, String closeMessage) throws InterruptedException {
        timer.cancel();
        super.stop(timeout, closeMessage);
    }

    void broadcast() {
        final byte[] b = envelope("VTubeStudioAPIStateBroadcast", "VTubeStudioAPIStateBroadcast",
                obj("active", true, "port", getPort(), "instanceID", instanceID,
                        "windowTitle", model.has("windowTitle") ? str(model, "windowTitle") : "VTube Studio"))
                .toString().getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), udpPort));
        } catch (Exception e) {
            log("UDP broadcast failed: " + e);
        }
    }

    /** A changed hotkey file is the model's hotkey config changing. */
    void reloadIfChanged() {
        if (dataFile.lastModified() == modelStamp) {
            return;
        }
        modelStamp = dataFile.lastModified();
        model = readJson(dataFile.getPath());
        log("hotkey config reloaded");
        final String event = envelope(MODEL_CONFIG_CHANGED, UUID.randomUUID().toString(), obj(
                "modelID", str(model, "modelID"), "modelName", str(model, "modelName"),
                "hotkeyConfigChanged", true)).toString();
        for (WebSocket c : getConnections()) {
            final Session s = c.getAttachment();
            if (s != null && s.events.contains(MODEL_CONFIG_CHANGED) && c.isOpen()) {
                c.send(event);
            }
        }
    }

    static JsonObject envelope(String type, String requestID, JsonObject data) {
        return obj("apiName", API, "apiVersion", "1.0", "timestamp", System.currentTimeMillis(),
                "messageType", type, "requestID", requestID, "data", data);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        super.onOpen(conn, handshake);
        conn.setAttachment(new Session());
    }

    @Override
    void undecodable(WebSocket conn, String text) {
        super.undecodable(conn, text);
        conn.send(envelope("APIError", UUID.randomUUID().toString(),
                obj("errorID", 2, "message", "JSON invalid.")).toString());
    }

    @Override
    void handle(WebSocket conn, JsonObject m) {
        final Session s = conn.getAttachment();
        final String type = str(m, "messageType");
        final String id = m.has("requestID") ? str(m, "requestID") : UUID.randomUUID().toString();
        final JsonObject d = m.has("data") && m.get("data").isJsonObject() ? m.getAsJsonObject("data") : new JsonObject();
        String answer = type == null ? null : type.replace("Request", "Response");
        JsonObject data;
        if (!API.equals(str(m, "apiName"))) {
            data = error(3, "API name invalid.");
        } else if (!"1.0".equals(str(m, "apiVersion"))) {
            data = error(4, "API version invalid.");
        } else if (type == null || type.isEmpty()) {
            data = error(6, "Request type missing.");
        } else if (type.equals("APIStateRequest")) {
            // vTubeStudioVersion is a fixed value in this stub and active is always true, whereas
            // VTube Studio reports its own running version.
            data = obj("active", true, "vTubeStudioVersion", "1.28.0", "currentSessionAuthenticated", s.authenticated);
        } else if (type.equals("AuthenticationTokenRequest")) {
            data = token(d);
        } else if (type.equals("AuthenticationRequest")) {
            data = authenticate(s, d);
        } else if (!type.equals("HotkeysInCurrentModelRequest") && !type.equals("HotkeyTriggerRequest")
                && !type.equals("EventSubscriptionRequest")) {
            // Only the two authentication requests, APIStateRequest and the three request types
            // below are known to this stub; any other VTube Studio request type is answered with
            // error 7 here instead of being served.
            data = error(7, "Request type unknown.");
        } else if (!s.authenticated) {
            data = error(8, "This request requires authentication.");
        } else if (type.equals("HotkeysInCurrentModelRequest")) {
            // The request's data is ignored in this stub, so a modelID asked for is never checked,
            // modelLoaded is always true and each keyCombination is left empty, while VTube Studio
            // reports the keys bound to each hotkey.
            final JsonArray hotkeys = new JsonArray();
            for (JsonElement e : model.getAsJsonArray("hotkeys")) {
                final JsonObject h = e.getAsJsonObject().deepCopy();
                h.add("keyCombination", new JsonArray());
                hotkeys.add(h);
            }
            data = obj("modelLoaded", true, "modelName", str(model, "modelName"), "modelID", str(model, "modelID"),
                    "availableHotkeys", hotkeys);
        } else if (type.equals("HotkeyTriggerRequest")) {
            // A trigger here only logs and answers with the hotkey's ID; no hotkey action runs, as
            // it would in VTube Studio.
            data = trigger(str(d, "hotkeyID"));
        } else {
            final String event = str(d, "eventName");
            final boolean subscribe = d.has("subscribe") && d.get("subscribe").getAsBoolean();
            // Only ModelConfigChangedEvent is known to this stub; the other event types VTube
            // Studio offers are refused with an error here.
            if (event != null && !event.equals(MODEL_CONFIG_CHANGED)) {
                data = error(950, "Event type unknown: " + event);
            } else {
                if (subscribe && event != null) {
                    s.events.add(event);
                } else if (event != null) {
                    s.events.remove(event);
                } else if (!subscribe) {
                    s.events.clear();
                }
                data = obj("subscribedEventCount", s.events.size(), "subscribedEvents", s.events);
            }
        }
        if (data.has("errorID")) {
            answer = "APIError";
        }
        log(type + " " + d + " -> " + answer + (data.has("errorID") ? " " + data : ""));
        conn.send(envelope(answer, id, data).toString());
    }

    static JsonObject error(int id, String message) {
        return obj("errorID", id, "message", message);
    }

    static boolean nameOk(String name) {
        return name != null && name.length() >= 3 && name.length() <= 32;
    }

    JsonObject token(JsonObject d) {
        final String name = str(d, "pluginName"), developer = str(d, "pluginDeveloper");
        if (!nameOk(name)) {
            return error(52, "Plugin name must be 3 to 32 characters long.");
        } else if (!nameOk(developer)) {
            return error(53, "Plugin developer name must be 3 to 32 characters long.");
        } else if (model.has("allowPlugins") && !model.get("allowPlugins").getAsBoolean()) {
            return error(50, "User has denied API access for your plugin.");
        }
        final String token = UUID.randomUUID().toString().replace("-", "")
                + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, name + "\n" + developer);
        log("token given to plugin " + name + " by " + developer);
        return obj("authenticationToken", token);
    }

    JsonObject authenticate(Session s, JsonObject d) {
        final String token = str(d, "authenticationToken"), name = str(d, "pluginName"),
                developer = str(d, "pluginDeveloper");
        if (token == null) {
            return error(100, "Authentication token missing.");
        } else if (name == null) {
            return error(101, "Plugin name missing.");
        } else if (developer == null) {
            return error(102, "Plugin developer missing.");
        }
        final String owner = tokens.get(token);
        s.authenticated = tokens.containsKey(token) && (owner == null || owner.equals(name + "\n" + developer));
        return obj("authenticated", s.authenticated, "reason", s.authenticated
                ? "Token valid. The plugin is authenticated for the duration of this session."
                : "Token invalid. The plugin is not authenticated.");
    }

    /** By hotkey id, or by name ignoring case; the first match counts. */
    JsonObject trigger(String key) {
        for (JsonElement e : model.getAsJsonArray("hotkeys")) {
            final JsonObject h = e.getAsJsonObject();
            if (key != null && (key.equals(str(h, "hotkeyID")) || key.equalsIgnoreCase(str(h, "name")))) {
                log("hotkey triggered: " + str(h, "name") + " (" + str(h, "hotkeyID") + ")");
                return obj("hotkeyID", str(h, "hotkeyID"));
            }
        }
        return error(202, "Hotkey not found in the current model: " + key);
    }
}
