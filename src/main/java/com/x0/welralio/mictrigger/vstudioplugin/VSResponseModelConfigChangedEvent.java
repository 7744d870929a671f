package com.x0.welralio.mictrigger.vstudioplugin;

/**
 * Event with no matching request: the listener handles it directly and refetches hotkeys only when
 * hotkeyConfigChanged is true.
 */
public class VSResponseModelConfigChangedEvent extends VSResponse {

    public static class Data {
        @g6.a_2
        private String modelID;

        @g6.a_2
        private String modelName;

        @g6.a_2
        private boolean hotkeyConfigChanged;

        public String getModelID() { return this.modelID; }

        public String getModelName() { return this.modelName; }

        public boolean isHotkeyConfigChanged() { return this.hotkeyConfigChanged; }
    }

    @g6.a_2
    private Data data = new Data();

    public Data getData() {
        return this.data;
    }

    @Override
    public String toString() {
        // E.g. "VSResponseModelConfigChangedEvent(true Avatar)".
        StringBuilder buf = new StringBuilder("VSResponseModelConfigChangedEvent(");
        buf.append(this.getData().hotkeyConfigChanged + " ");
        buf.append(this.getData().modelName + ")");
        return buf.toString();
    }


}
