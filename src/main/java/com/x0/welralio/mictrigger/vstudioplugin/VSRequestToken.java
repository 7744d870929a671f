/*
 * Builds an AuthenticationTokenRequest whose data carries the plugin name, the developer and an
 * optional icon.
 */
package com.x0.welralio.mictrigger.vstudioplugin;

import com.google.gson.annotations.Expose;

public class VSRequestToken extends VSRequest {

    public static class Data {
        @Expose
        private String pluginName;
        @Expose
        private String pluginDeveloper;
        @Expose
        private String pluginIcon;
        public Data(String pluginName, String pluginDeveloper, String pluginIcon) {
            this.pluginName = pluginName;
            this.pluginDeveloper = pluginDeveloper;
            this.pluginIcon = pluginIcon;
        }

        public String getPluginDeveloper() { return this.pluginDeveloper; }
        public String getPluginIcon() { return this.pluginIcon; }
        public String getPluginName() { return this.pluginName; }
    }

    @Expose
    private final Data data;

    private VSRequestToken(String pluginName, String pluginDeveloper, String pluginIcon) {
        super("AuthenticationTokenRequest");
        this.data = new VSRequestToken.Data(pluginName, pluginDeveloper, pluginIcon);
    }

    public static VSRequestToken create(String pluginName, String pluginDeveloper, String pluginIcon) {
        // Name and developer must be non-null or null is returned; pluginIcon may be null and is
        // passed on as it is.
        if (pluginName != null && pluginDeveloper != null) {
            return new VSRequestToken(pluginName, pluginDeveloper, pluginIcon);
        }
        return null;
    }

    public Data getData() { return this.data; }

    @Override
    public String toString() {
        // Data has no toString of its own, so this prints Object's default class-and-hash form,
        // not the field values.
        return "VSRequestToken(messageData=" + this.getData() + ")";
    }
}
