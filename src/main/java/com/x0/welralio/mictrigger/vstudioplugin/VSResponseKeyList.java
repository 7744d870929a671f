/*
 * Holds the server's hotkey list for the current model along with its ID, name and loaded state;
 * VSPlugin.onKeyListResponse reads only the hotkeys' names and uses each entry's list position as
 * its key in hotkeyNames.
 */
package com.x0.welralio.mictrigger.vstudioplugin;

import java.util.ArrayList;
import java.util.List;
import com.google.gson.annotations.Expose;

public class VSResponseKeyList extends VSResponse {

    public static class Data {
        /**
         * Defaults to an empty list; entry order matters because the indexes become the positions
         * getHotkeyName looks up.
         */
        @Expose
        private List<AvailableHotKeys> availableHotkeys = new ArrayList<>();
        @Expose
        private String modelID;
        @Expose
        private boolean modelLoaded;
        @Expose
        private String modelName;

        public List<AvailableHotKeys> getAvailableHotkeys() { return this.availableHotkeys; }

        public String getModelID() { return this.modelID; }

        public String getModelName() { return this.modelName; }

        public boolean isModelLoaded() { return this.modelLoaded; }
    }

    /**
     * One hotkey entry; VSPlugin reads only name, keeping it only when char 8 appears after the
     * first character.
     */
    public static class AvailableHotKeys {
        @Expose
        private String description;
        @Expose
        private String file;
        @Expose
        private String hotkeyID;
        @Expose
        private String name;
        @Expose
        private int onScreenButtonID;
        @Expose
        private String type;

        public String getDescription() { return this.description; }

        public String getFile() { return this.file; }

        public String getHotkeyID() { return this.hotkeyID; }

        public String getName() { return this.name; }

        public int getOnScreenButtonID() { return this.onScreenButtonID; }

        public String getType() { return this.type; }
    }

    @Expose
    private Data data = new Data();

    public Data getData() {
        return this.data;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder("VSResponseKeyList(");
        buf.append(this.getData().modelLoaded + ")");
        return buf.toString();
    }

}
