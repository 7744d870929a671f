/*
 * Builds an EventSubscriptionRequest that subscribes to or unsubscribes from one named event, with
 * the selector sent as the only entry of the config list.
 */
package com.x0.welralio.mictrigger.vstudioplugin;

import java.util.ArrayList;
import com.google.gson.annotations.Expose;

public class VSRequestEventSub extends VSRequest {

    public static class Data {
        @Expose
        private String eventName;
        @Expose
        private boolean subscribe;
        @Expose
        private ArrayList<String> config;

        public Data(String eventName, boolean subscribe, String selector) {
            this.eventName = eventName;
            this.subscribe = subscribe;
            this.config = new ArrayList<>();
            // A null selector is still added, which gives a one-element list that holds null.
            this.config.add(selector);
        }
    }

    @Expose
    private final Data data;

    private VSRequestEventSub(String eventName, boolean subscribe, String selector) {
        super("EventSubscriptionRequest");
        this.data = new VSRequestEventSub.Data(eventName, subscribe, selector);
    }

    public static VSRequestEventSub create(String eventName, boolean subscribe, String selector) {
        // A null event name gives null instead of a request, so callers must check the result.
        if (eventName == null) {
            return null;
        }
        return new VSRequestEventSub(eventName, subscribe, selector);
    }

    public Data getData() {
        return this.data;
    }

    @Override
    public String toString() {
        return "VSRequestEventSub(" + this.getData().subscribe + "," + this.getData().config + ")";
    }
}
