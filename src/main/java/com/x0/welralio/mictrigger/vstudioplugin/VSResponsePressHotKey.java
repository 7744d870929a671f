package com.x0.welralio.mictrigger.vstudioplugin;

/**
 * Reply to a hotkey press; VSPlugin ignores its content.
 */
public class VSResponsePressHotKey extends VSResponse {

    public static class Data {
        @g6.a_2
        private String hotkeyID;

        public String getHotkeyID() { return this.hotkeyID; }
    }

    @g6.a_2
    private Data data = new Data();

    public Data getData() {
        return this.data;
    }

    @Override
    public String toString() {
        // An absent hotkeyID prints as "VSResponsePressHotKey(null)".
        StringBuilder buf = new StringBuilder("VSResponsePressHotKey(");
        buf.append(this.getData().hotkeyID + ")");
        return buf.toString();
    }

}
