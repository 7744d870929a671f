package com.x0.welralio.mictrigger.vstudioplugin;

import f6.i_2;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;

public class VSResponse {
    @g6.a_2
    public String requestID;
    @g6.a_2
    public String messageType;

    /**
     * Returns null for null or empty JSON, or when no known messageType was found. Otherwise the
     * JSON is parsed a second time into the class that type maps to.
     */
    public static VSResponse fromJson(i_2 gson, String json) {
        if (json == null || json.length() <= 0) return null;
        Type outType = null;
        try (n6.a_2 jr = new n6.a_2(new StringReader(json))) {
            String name;
            jr.c();
            while (jr.A()) {
                name = jr.Q();
                if ("messageType".equals(name)) outType = responseType(jr.V());
                else jr.e0();
            }
            jr.m();
        } catch (IOException ioe) {
            // keep the type found before the failure
        }
        // A messageType that maps to no class also ends here.
        if (outType == null) return null;
        return gson.c(
                json,
                new m6.a_2<>(outType)
        );
    }

    /**
     * Exact, case-sensitive names; null, empty or unknown names give null. ModelConfigChangedEvent
     * is an event and answers no request.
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
