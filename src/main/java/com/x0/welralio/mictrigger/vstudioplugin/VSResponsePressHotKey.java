/*
 * Holds the server's answer to a hotkey press request, carrying the pressed hotkey's ID;
 * PressKeyTask's callback passes it to VSPlugin.onPressKeyResponse.
 */
package com.x0.welralio.mictrigger.vstudioplugin;

import com.google.gson.annotations.Expose;

public class VSResponsePressHotKey extends VSResponse {

    public static class Data {
        @Expose
        private String hotkeyID;

        public String getHotkeyID() { return this.hotkeyID; }
    }

    @Expose
    private Data data = new Data();

    public Data getData() {
        return this.data;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder("VSResponsePressHotKey(");
        buf.append(this.getData().hotkeyID + ")");
        return buf.toString();
    }

}
