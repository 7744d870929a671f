/*
 * Stand-in for Animaze: its websocket API as the app's AnimazeClient speaks it (JSON with
 * "action" and "id", answered with the same action and id, and "error" when refused), written
 * from the app's request and response classes. Quick scenes, emotes, special actions, poses and
 * idles come from a JSON file (stubs/hosts/animaze-items.json), indexed by their position. Item
 * icons are solid PNGs drawn here. Every request is printed as one line, each trigger too.
 * Arguments: port (9000), data file.
 */
package hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

public class AnimazeServer extends HostServer {
    final JsonObject items;

    public AnimazeServer(int port, String dataFile) {
        super("Animaze", port);
        items = readJson(dataFile);
    }

    public static void main(String[] args) throws Exception {
        new AnimazeServer(port(args, 9000), args.length > 1 ? args[1] : "stubs/hosts/animaze-items.json").open();
    }

    /** The names of one list as objects {index, nameField}. */
    JsonArray indexed(String list, String nameField) {
        final JsonArray out = new JsonArray();
        for (JsonElement e : items.getAsJsonArray(list)) {
            out.add(obj("index", out.size(), nameField, e.getAsString()));
        }
        return out;
    }

    /** The name at index in a list, or null. */
    String at(String list, JsonObject m) {
        final JsonArray a = items.getAsJsonArray(list);
        final int i = m.has("index") ? m.get("index").getAsInt() : -1;
        return i >= 0 && i < a.size() ? a.get(i).getAsString() : null;
    }

    boolean isEmote(String name) {
        for (JsonElement e : items.getAsJsonArray("emotes")) {
            if (e.getAsJsonObject().get("itemName").getAsString().equals(name)) {
                return true;
            }
        }
        return false;
    }

    boolean isItem(String name) {
        for (String list : new String[] {"quickscenes", "specialActions", "poses", "idles"}) {
            for (JsonElement e : items.getAsJsonArray(list)) {
                if (e.getAsString().equals(name)) {
                    return true;
                }
            }
        }
        return isEmote(name);
    }

    @Override
    void handle(WebSocket conn, JsonObject m) {
        final String action = str(m, "action");
        final JsonObject r = obj("action", action, "id", str(m, "id"));
        String error = null, done = null;
        switch (action == null ? "" : action) {
            case "GetQuickscenes":
                r.add("quickslots", indexed("quickscenes", "name"));
                break;
            case "GetEmotes":
                r.add("emotes", items.getAsJsonArray("emotes"));
                break;
            case "GetSpecialActions":
                r.add("specialActions", indexed("specialActions", "animName"));
                break;
            case "GetPoses":
                r.add("poseList", indexed("poses", "animName"));
                break;
            case "GetIdleAnims":
                r.add("idleList", indexed("idles", "animName"));
                break;
            case "GetItemIcon": {
                final String name = str(m, "name");
                if (name != null && isItem(name)) {
                    r.addProperty("image", image64(name, 64, 64, "png"));
                } else {
                    error = "Item not found: " + name;
                }
                break;
            }
            case "LoadQuickscene":
                done = at("quickscenes", m);
                break;
            case "TriggerEmote": {
                final String name = str(m, "itemName");
                done = name != null && isEmote(name) ? name : null;
                r.addProperty("itemName", name);
                break;
            }
            case "TriggerSpecialAction":
                done = at("specialActions", m);
                break;
            case "TriggerPose":
                done = at("poses", m);
                break;
            case "TriggerIdle": {
                // Idles count without the "emotion_" ones, as the app's idle list does.
                final JsonArray idles = new JsonArray();
                items.getAsJsonArray("idles").forEach(e -> {
                    if (!e.getAsString().startsWith("emotion_")) {
                        idles.add(e);
                    }
                });
                final int i = m.has("index") ? m.get("index").getAsInt() : -1;
                done = i >= 0 && i < idles.size() ? idles.get(i).getAsString() : null;
                break;
            }
            default:
                error = "Unknown action: " + action;
        }
        if (action != null && (action.startsWith("Trigger") || action.equals("LoadQuickscene"))) {
            if (done == null) {
                error = "Item not found";
            } else {
                log(action + " triggered: " + done);
            }
        }
        if (error != null) {
            r.addProperty("error", error);
        }
        final JsonObject request = m.deepCopy();
        request.remove("action");
        request.remove("id");
        log(action + " " + request + " -> " + (error == null ? "ok" : error));
        conn.send(r.toString());
    }
}
