package com.x0.welralio.mictrigger.vstudioplugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Hotkey list reply; VSPlugin rebuilds its name table from it, indexing entries by their position
 * in this list.
 */
public class VSResponseKeyList extends VSResponse {

    public static class Data {
        @g6.a_2
        private List<AvailableHotKeys> availableHotkeys = new ArrayList<>();
        @g6.a_2
        private String modelID;
        @g6.a_2
        private boolean modelLoaded;
        @g6.a_2
        private String modelName;

        public List<AvailableHotKeys> getAvailableHotkeys() { return this.availableHotkeys; }

        public String getModelID() { return this.modelID; }

        public String getModelName() { return this.modelName; }

        public boolean isModelLoaded() { return this.modelLoaded; }
    }

    public static class AvailableHotKeys {
        @g6.a_2
        private String description;
        @g6.a_2
        private String file;
        @g6.a_2
        private String hotkeyID;
        @g6.a_2
        private String name;
        @g6.a_2
        private int onScreenButtonID;
        @g6.a_2
        private String type;

        public String getDescription() { return this.description; }

        public String getFile() { return this.file; }

        public String getHotkeyID() { return this.hotkeyID; }

        public String getName() { return this.name; }

        public int getOnScreenButtonID() { return this.onScreenButtonID; }

        public String getType() { return this.type; }
    }

    @g6.a_2
    private Data data = new Data();

    public Data getData() {
        return this.data;
    }

    @Override
    public String toString() {
        // Prints only the load flag, e.g. "VSResponseKeyList(true)"; callers still check getData()
        // for null.
        StringBuilder buf = new StringBuilder("VSResponseKeyList(");
        buf.append(this.getData().modelLoaded + ")");
        return buf.toString();
    }

}
