/*
 * Base type for incoming messages. fromJson first scans the JSON for messageType, responseType
 * maps that name to a subclass, and Gson then parses the whole string again into that subclass. An
 * unknown or missing message type gives null, so callers must handle null from fromJson.
 */
package com.x0.welralio.mictrigger.vstudioplugin;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;

public class VSResponse {
    @Expose
    public String requestID;
    @Expose
    public String messageType;

    public static VSResponse fromJson(Gson gson, String json) {
        if (json == null || json.length() <= 0) return null;
        Type outType = null;
        // The first pass reads only top-level names and skips every value, so nested objects are
        // not parsed here.
        try (JsonReader jr = new JsonReader(new StringReader(json))) {
            String name;
            jr.beginObject();
            while (jr.hasNext()) {
                name = jr.nextName();
                // If messageType appears more than once, the last value wins.
                if ("messageType".equals(name)) outType = responseType(jr.nextString());
                else jr.skipValue();
            }
            jr.endObject();
        } catch (IOException ioe) {
            // keep the type found before the failure
        }
        // A failed scan, an unknown type and a missing messageType all end here with null.
        if (outType == null) return null;
        return gson.fromJson(
                json,
                outType
        );
    }

    /**
     * Exact, case-sensitive match on seven known names; null, empty or any other name gives null.
     */
    public static Type responseType(String messageType) {
        if (messageType != null && messageType.length() > 0) {
            if (messageType.equals("APIError"))
                return VSResponseError.class;
            else if (messageType.equals("AuthenticationResponse"))
                return VSResponseAuth.class;
            else if (messageType.equals("AuthenticationTokenResponse"))
                return VSResponseToken.class;
            else if (messageType.equals("HotkeysInCurrentModelResponse"))
                return VSResponseKeyList.class;
            else if (messageType.equals("HotkeyTriggerResponse"))
                return VSResponsePressHotKey.class;
            else if (messageType.equals("EventSubscriptionResponse"))
                return VSResponseEventSub.class;
            else if (messageType.equals("ModelConfigChangedEvent"))
                return VSResponseModelConfigChangedEvent.class;
        }
        return null;
    }

    public String getMessageType() {
        return this.messageType;
    }

    public String getRequestID() {
        return this.requestID;
    }
}
