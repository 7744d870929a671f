/*
 * Holds the server's reply to an event subscription request; only @Expose fields are filled,
 * matching the connection's Gson setup, and VSPlugin.onEventSubResponse only checks that data is
 * present.
 */
package com.x0.welralio.mictrigger.vstudioplugin;

import java.util.ArrayList;
import java.util.List;
import com.google.gson.annotations.Expose;

public class VSResponseEventSub extends VSResponse {

    public static class Data {
        @Expose
        private int subscribedEventCount;
        @Expose
        private List<String> subscribedEvents = new ArrayList<String>();

        public int getSubscribedEventCount() { return this.subscribedEventCount; }

        public List<String> getSubscribedEvents() { return this.subscribedEvents; }

        /**
         * True only when the list exists and names ModelConfigChangedEvent exactly.
         */
        public boolean hasModelConfigChangedEvent() {
            return this.subscribedEvents != null && this.subscribedEvents.contains("ModelConfigChangedEvent");
        }
    }

    @Expose
    private Data data = new Data();

    public Data getData() {
        return this.data;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder("VSResponseEventSub(");
        buf.append(this.getData().subscribedEventCount + " ");
        buf.append(this.getData().subscribedEvents + ")");
        return buf.toString();
    }

}
