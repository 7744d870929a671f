/*
 * Stand-in for OBS Studio: a small obs-websocket v5 server (Hello, Identify with the password
 * challenge, Identified, requests and events), written from the protocol description and the
 * app's callers. Scenes, sources, scene collections and hotkey names come from a JSON file
 * (stubs/hosts/obs-scenes.json); program scene, item visibility, stream and record state change
 * with the requests, and the matching events go to each identified client that subscribed to
 * them. Screenshots are solid images drawn here. Every request is printed as one line.
 * Arguments: port (4455), password ("" or "-" for none), data file.
 */
package hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers obs-websocket v5 messages: handle checks the Identify handshake against each
 * connection's Session, then sends op 6 requests through respond and request, which read and
 * change the current Collection. Changes reach subscribed, identified clients through emit. A
 * request fails by throwing Failure, which respond turns into a status code and comment.
 */
public class ObsStudioServer extends HostServer {
    static final List<String> FORMATS = List.of("png", "jpg", "jpeg", "bmp");
    static final int CONFIG = 2, SCENES = 4, OUTPUTS = 64, SCENE_ITEMS = 128, ALL_EVENTS = 2047;

    static final class Item {
        final int id;
        final String source;
        boolean enabled;

        Item(int id, String source, boolean enabled) {
            this.id = id;
            this.source = source;
            this.enabled = enabled;
        }
    }

    static final class Collection {
        String program;
        final Map<String, List<Item>> scenes = new LinkedHashMap<>();
    }

    /** Per-connection state. */
    static final class Session {
        String challenge, salt;
        boolean identified;
        int events = ALL_EVENTS;
    }

    static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String comment) {
            super(comment);
            this.code = code;
        }
    }

    final String password;
    final String obsVersion;
    final List<String> hotkeys = new ArrayList<>();
    final Map<String, Collection> collections = new LinkedHashMap<>();
    String collection;
    boolean streaming, recording, paused;
    long streamStart, recordStart;

    public ObsStudioServer(int port, String password, String dataFile) {
        super("OBS", port);
        this.password = password == null || password.equals("-") ? "" : password;
        final JsonObject data = readJson(dataFile);
        obsVersion = str(data, "obsVersion");
        data.getAsJsonArray("hotkeys").forEach(h -> hotkeys.add(h.getAsString()));
        for (Map.Entry<String, JsonElement> c : data.getAsJsonObject("sceneCollections").entrySet()) {
            final Collection coll = new Collection();
            coll.program = str(c.getValue().getAsJsonObject(), "currentProgramScene");
            for (Map.Entry<String, JsonElement> s : c.getValue().getAsJsonObject().getAsJsonObject("scenes").entrySet()) {
                final List<Item> items = new ArrayList<>();
                for (JsonElement i : s.getValue().getAsJsonArray()) {
                    final JsonObject item = i.getAsJsonObject();
                    items.add(new Item(items.size() + 1, str(item, "source"),
                            !item.has("enabled") || item.get("enabled").getAsBoolean()));
                }
                coll.scenes.put(s.getKey(), items);
            }
            collections.put(c.getKey(), coll);
        }
        collection = str(data, "currentSceneCollection");
    }

    public static void main(String[] args) throws Exception {
        new ObsStudioServer(port(args, 4455), args.length > 1 ? args[1] : "",
                args.length > 2 ? args[2] : "stubs/hosts/obs-scenes.json").open();
    }

    static String sha256Base64(String text) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
                    .digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String random64() {
        final byte[] b = new byte[32];
        new SecureRandom().nextBytes(b);
        return Base64.getEncoder().encodeToString(b);
    }

    static String message(int op, JsonObject d) {
        return obj("op", op, "d", d).toString();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        super.onOpen(conn, handshake);
        final Session s = new Session();
        conn.setAttachment(s);
        final JsonObject hello = obj("obsWebSocketVersion", "5.5.0", "rpcVersion", 1);
        if (!password.isEmpty()) {
            s.challenge = random64();
            s.salt = random64();
            hello.add("authentication", obj("challenge", s.challenge, "salt", s.salt));
        }
        conn.send(message(0, hello));
    }

    @Override
    void undecodable(WebSocket conn, String text) {
        super.undecodable(conn, text);
        conn.close(4002, "Unable to decode the message.");
    }

    @Override
    void handle(WebSocket conn, JsonObject m) {
        final Session s = conn.getAttachment();
        final int op = m.has("op") ? m.get("op").getAsInt() : -1;
        final JsonObject d = m.has("d") && m.get("d").isJsonObject() ? m.getAsJsonObject("d") : new JsonObject();
        if (op == 1 && !s.identified) {
            final String auth = str(d, "authentication");
            if (!password.isEmpty() && (auth == null
                    || !auth.equals(sha256Base64(sha256Base64(password + s.salt) + s.challenge)))) {
                log("Identify refused: authentication failed");
                conn.close(4009, "Authentication failed.");
                return;
            }
            if (d.has("rpcVersion") && d.get("rpcVersion").getAsInt() != 1) {
                conn.close(4010, "Requested an rpcVersion that the server does not support.");
                return;
            }
            identify(conn, s, d);
        } else if (!s.identified) {
            conn.close(4007, "The client sent a message before Identify.");
        } else if (op == 1) {
            conn.close(4008, "The client sent Identify while already identified.");
        } else if (op == 3) {
            identify(conn, s, d);
        } else if (op == 6) {
            conn.send(message(7, respond(str(d, "requestType"), str(d, "requestId"),
                    d.has("requestData") ? d.getAsJsonObject("requestData") : new JsonObject())));
        } else {
            conn.close(4006, "Unknown op code.");
        }
    }

    void identify(WebSocket conn, Session s, JsonObject d) {
        s.identified = true;
        if (d.has("eventSubscriptions")) {
            s.events = d.get("eventSubscriptions").getAsInt();
        }
        log("Identified, event subscriptions " + s.events);
        conn.send(message(2, obj("negotiatedRpcVersion", 1)));
    }

    JsonObject respond(String type, String id, JsonObject data) {
        final JsonObject response = obj("requestType", type, "requestId", id);
        int code = 100;
        String comment = null;
        try {
            final JsonObject result = request(type, data);
            if (result != null) {
                response.add("responseData", result);
            }
        } catch (Failure f) {
            code = f.code;
            comment = f.getMessage();
        } catch (RuntimeException e) {
            code = 400;
            comment = "Invalid request field: " + e;
        }
        response.add("requestStatus", obj("result", code == 100, "code", code));
        if (comment != null) {
            response.getAsJsonObject("requestStatus").addProperty("comment", comment);
        }
        log(type + " " + data + " -> " + code + (comment != null ? " " + comment : ""));
        return response;
    }

    void emit(String type, int intent, JsonObject data) {
        final String event = message(5, obj("eventType", type, "eventIntent", intent, "eventData", data));
        for (WebSocket c : getConnections()) {
            final Session s = c.getAttachment();
            if (s != null && s.identified && (s.events & intent) != 0 && c.isOpen()) {
                c.send(event);
            }
        }
    }

    static JsonElement need(JsonObject d, String field) {
        if (!d.has(field) || d.get(field).isJsonNull()) {
            throw new Failure(300, "Your request is missing the `" + field + "` field.");
        }
        return d.get(field);
    }

    Collection current() {
        return collections.get(collection);
    }

    List<Item> scene(String name) {
        final List<Item> items = current().scenes.get(name);
        if (items == null) {
            throw new Failure(600, "No scene was found by the name of `" + name + "`.");
        }
        return items;
    }

    Item item(List<Item> scene, int id) {
        for (Item i : scene) {
            if (i.id == id) {
                return i;
            }
        }
        throw new Failure(600, "No scene items were found in the specified scene by that ID.");
    }

    boolean isSource(String name) {
        return current().scenes.containsKey(name) || current().scenes.values().stream()
                .anyMatch(items -> items.stream().anyMatch(i -> i.source.equals(name)));
    }

    static String timecode(long ms) {
        return String.format("%02d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }

    JsonObject request(String type, JsonObject d) {
        final long now = System.currentTimeMillis();
        switch (type == null ? "" : type) {
            case "GetVersion":
                // The platform fields and websocket version are fixed here. Real OBS reports its
                // own build and platform, and also lists availableRequests, which this reply
                // leaves out.
                return obj("obsVersion", obsVersion, "obsWebSocketVersion", "5.5.0", "rpcVersion", 1,
                        "supportedImageFormats", FORMATS, "platform", "linux", "platformDescription", "stand-in");
            case "GetCurrentProgramScene":
                return obj("currentProgramSceneName", current().program, "sceneName", current().program);
            case "SetCurrentProgramScene": {
                final String name = need(d, "sceneName").getAsString();
                scene(name);
                if (!name.equals(current().program)) {
                    current().program = name;
                    emit("CurrentProgramSceneChanged", SCENES, obj("sceneName", name));
                }
                return null;
            }
            case "GetSceneList": {
                final JsonArray scenes = new JsonArray();
                for (String name : current().scenes.keySet()) {
                    scenes.add(obj("sceneName", name, "sceneIndex", scenes.size()));
                }
                return obj("currentProgramSceneName", current().program, "currentPreviewSceneName", null,
                        "scenes", scenes);
            }
            case "GetSceneItemList": {
                final JsonArray items = new JsonArray();
                for (Item i : scene(need(d, "sceneName").getAsString())) {
                    // Every item is reported as an unlocked colour-source input that is not a
                    // group, with no transform. Real OBS reports each source's actual type and
                    // kind and adds sceneItemTransform.
                    items.add(obj("sceneItemId", i.id, "sceneItemIndex", items.size(), "sourceName", i.source,
                            "sourceType", "OBS_SOURCE_TYPE_INPUT", "inputKind", "color_source_v3",
                            "isGroup", false, "sceneItemEnabled", i.enabled, "sceneItemLocked", false));
                }
                return obj("sceneItems", items);
            }
            case "GetSceneItemEnabled":
                return obj("sceneItemEnabled",
                        item(scene(need(d, "sceneName").getAsString()), need(d, "sceneItemId").getAsInt()).enabled);
            case "SetSceneItemEnabled": {
                final String name = need(d, "sceneName").getAsString();
                final Item item = item(scene(name), need(d, "sceneItemId").getAsInt());
                final boolean enabled = need(d, "sceneItemEnabled").getAsBoolean();
                if (item.enabled != enabled) {
                    item.enabled = enabled;
                    emit("SceneItemEnableStateChanged", SCENE_ITEMS,
                            obj("sceneName", name, "sceneItemId", item.id, "sceneItemEnabled", enabled));
                }
                return null;
            }
            case "CreateSceneItem": {
                final String name = need(d, "sceneName").getAsString(), source = need(d, "sourceName").getAsString();
                final List<Item> items = scene(name);
                if (!isSource(source)) {
                    throw new Failure(600, "No source was found by the name of `" + source + "`.");
                }
                // A new id is one above the highest id left in the scene, so removing the top item
                // lets its id be used again. Real OBS takes ids from a per-scene counter that
                // never reuses them.
                final Item item = new Item(items.stream().mapToInt(i -> i.id).max().orElse(0) + 1, source,
                        !d.has("sceneItemEnabled") || d.get("sceneItemEnabled").getAsBoolean());
                items.add(item);
                emit("SceneItemCreated", SCENE_ITEMS, obj("sceneName", name, "sourceName", source,
                        "sceneItemId", item.id, "sceneItemIndex", items.size() - 1));
                return obj("sceneItemId", item.id);
            }
            case "RemoveSceneItem": {
                final String name = need(d, "sceneName").getAsString();
                final Item item = item(scene(name), need(d, "sceneItemId").getAsInt());
                scene(name).remove(item);
                emit("SceneItemRemoved", SCENE_ITEMS,
                        obj("sceneName", name, "sourceName", item.source, "sceneItemId", item.id));
                return null;
            }
            case "TriggerHotkeyByName": {
                final String name = need(d, "hotkeyName").getAsString();
                if (!hotkeys.contains(name)) {
                    throw new Failure(600, "No hotkeys were found by that name.");
                }
                log("hotkey triggered: " + name);
                return null;
            }
            case "TriggerHotkeyByKeySequence": {
                final String key = str(d, "keyId");
                if (key != null && !key.matches("OBS_KEY_[A-Z0-9_]+")) {
                    throw new Failure(400, "Invalid keyId.");
                }
                // This stub only logs the key. Real OBS presses the key sequence in its hotkey
                // system.
                log("key sequence pressed: " + key + " " + (d.has("keyModifiers") ? d.get("keyModifiers") : "{}"));
                return null;
            }
            case "StartStream":
            case "StopStream":
            case "ToggleStream": {
                final boolean on = type.equals("ToggleStream") ? !streaming : type.equals("StartStream");
                if (on == streaming) {
                    throw new Failure(on ? 500 : 501, on ? "The stream output is running." : "The stream output is not running.");
                }
                streaming = on;
                streamStart = now;
                // The stream goes straight to started or stopped in one event. Real OBS first
                // sends a starting or stopping state, then the final one.
                emit("StreamStateChanged", OUTPUTS, obj("outputActive", on,
                        "outputState", on ? "OBS_WEBSOCKET_OUTPUT_STARTED" : "OBS_WEBSOCKET_OUTPUT_STOPPED"));
                return type.equals("ToggleStream") ? obj("outputActive", on) : null;
            }
            case "StartRecord":
            case "StopRecord":
            case "ToggleRecord": {
                final boolean on = type.equals("ToggleRecord") ? !recording : type.equals("StartRecord");
                if (on == recording) {
                    throw new Failure(on ? 500 : 501, on ? "The record output is running." : "The record output is not running.");
                }
                // This path is made up, and no file is written. Real OBS reports the file it
                // recorded to.
                final String path = System.getProperty("java.io.tmpdir") + "/obs-stand-in-" + recordStart + ".mkv";
                recording = on;
                paused = false;
                recordStart = on ? now : recordStart;
                emit("RecordStateChanged", OUTPUTS, obj("outputActive", on,
                        "outputState", on ? "OBS_WEBSOCKET_OUTPUT_STARTED" : "OBS_WEBSOCKET_OUTPUT_STOPPED",
                        "outputPath", on ? null : path));
                return type.equals("StopRecord") ? obj("outputPath", path) : null;
            }
            case "ToggleRecordPause":
                if (!recording) {
                    throw new Failure(501, "The record output is not running.");
                }
                paused = !paused;
                emit("RecordStateChanged", OUTPUTS, obj("outputActive", true,
                        "outputState", paused ? "OBS_WEBSOCKET_OUTPUT_PAUSED" : "OBS_WEBSOCKET_OUTPUT_RESUMED",
                        "outputPath", null));
                return null;
            case "GetStreamStatus": {
                final long ms = streaming ? now - streamStart : 0;
                // Bytes and frames come from elapsed time at 750 bytes per millisecond and 30
                // frames per second, so 2000 ms gives 1500000 bytes and 60 frames. Real OBS
                // reports measured figures.
                return obj("outputActive", streaming, "outputReconnecting", false, "outputTimecode", timecode(ms),
                        "outputDuration", ms, "outputCongestion", 0, "outputBytes", ms * 750,
                        "outputSkippedFrames", 0, "outputTotalFrames", ms * 30 / 1000);
            }
            case "GetRecordStatus": {
                final long ms = recording ? now - recordStart : 0;
                return obj("outputActive", recording, "outputPaused", paused, "outputTimecode", timecode(ms),
                        "outputDuration", ms, "outputBytes", ms * 750);
            }
            case "GetSourceScreenshot": {
                final String source = need(d, "sourceName").getAsString(), format = need(d, "imageFormat").getAsString();
                if (!isSource(source)) {
                    throw new Failure(600, "No source was found by the name of `" + source + "`.");
                }
                if (!FORMATS.contains(format)) {
                    throw new Failure(400, "Your specified image format is invalid or not supported by this system.");
                }
                int w = d.has("imageWidth") ? d.get("imageWidth").getAsInt() : 0;
                int h = d.has("imageHeight") ? d.get("imageHeight").getAsInt() : 0;
                if (d.has("imageWidth") && (w < 8 || w > 4096) || d.has("imageHeight") && (h < 8 || h > 4096)) {
                    throw new Failure(402, "The image width and height must be between 8 and 4096.");
                }
                // The image is a solid colour, not a capture of the source. With no size given it
                // is 320 by 180, and a height of 90 alone gives a width of 160. Real OBS uses the
                // source's own size here.
                w = w > 0 ? w : h > 0 ? Math.max(8, h * 16 / 9) : 320;
                h = h > 0 ? h : Math.max(8, w * 9 / 16);
                return obj("imageData", "data:image/" + (format.equals("jpg") ? "jpeg" : format) + ";base64,"
                        + image64(source, w, h, format));
            }
            case "GetSceneCollectionList":
                return obj("currentSceneCollectionName", collection, "sceneCollections", collections.keySet());
            case "SetCurrentSceneCollection": {
                final String name = need(d, "sceneCollectionName").getAsString();
                if (!collections.containsKey(name)) {
                    throw new Failure(600, "No scene collection was found by that name.");
                }
                if (!name.equals(collection)) {
                    emit("CurrentSceneCollectionChanging", CONFIG, obj("sceneCollectionName", collection));
                    collection = name;
                    emit("CurrentSceneCollectionChanged", CONFIG, obj("sceneCollectionName", name));
                }
                return null;
            }
            default:
                throw new Failure(204, "Your request type is not valid.");
        }
    }
}
