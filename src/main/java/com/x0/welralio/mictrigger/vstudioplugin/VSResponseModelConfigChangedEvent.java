/*
 * Holds a model config change event pushed by the server; the connection's text handler asks for a
 * new hotkey list only when data is present and hotkeyConfigChanged is true.
 */
package com.x0.welralio.mictrigger.vstudioplugin;

import com.google.gson.annotations.Expose;

public class VSResponseModelConfigChangedEvent extends VSResponse {

    public static class Data {
        @Expose
        private String modelID;

        @Expose
        private String modelName;

        /**
         * Stays false when absent from the JSON, so such an event causes no hotkey refresh.
         */
        @Expose
        private boolean hotkeyConfigChanged;

        public String getModelID() { return this.modelID; }

        public String getModelName() { return this.modelName; }

        public boolean isHotkeyConfigChanged() { return this.hotkeyConfigChanged; }
    }

    @Expose
    private Data data = new Data();

    public Data getData() {
        return this.data;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder("VSResponseModelConfigChangedEvent(");
        buf.append(this.getData().hotkeyConfigChanged + " ");
        buf.append(this.getData().modelName + ")");
        return buf.toString();
    }


}
