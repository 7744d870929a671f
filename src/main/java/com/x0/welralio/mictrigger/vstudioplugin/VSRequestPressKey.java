/*
 * Builds a HotkeyTriggerRequest that carries one hotkey ID in its data.
 */
package com.x0.welralio.mictrigger.vstudioplugin;

import com.google.gson.annotations.Expose;

public class VSRequestPressKey extends VSRequest {
    public static class Data {
        @Expose
        private String hotkeyID;
        public Data(String hotkeyID) { this.hotkeyID = hotkeyID; }
        public String getHotkeyID() { return this.hotkeyID; }
    }

    @Expose
    private final Data data;

    private VSRequestPressKey(String hotkeyID) {
        super("HotkeyTriggerRequest");
        this.data = new Data(hotkeyID);
    }

    public static VSRequestPressKey create(String hotkeyID) {
        // A null or empty ID gives null instead of a request, so an empty hotkeyID is never sent.
        if (hotkeyID != null && hotkeyID.length() > 0) {
            return new VSRequestPressKey(hotkeyID);
        }
        return null;
    }

    public Data getData() {
        return this.data;
    }

    @Override
    public String toString() {
        return "VSRequestPressKey(hotkeyID=" + this.getData().hotkeyID + ")";
    }
}
