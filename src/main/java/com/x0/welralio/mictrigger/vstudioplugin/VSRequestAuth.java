/*
 * Builds an AuthenticationRequest whose data carries the plugin name, the developer and a
 * previously obtained token. Instances come only from create, which passes all three values
 * through without checks.
 */
package com.x0.welralio.mictrigger.vstudioplugin;

import com.google.gson.annotations.Expose;

public class VSRequestAuth extends VSRequest {

    public static class Data {
        @Expose
        private String pluginName;
        @Expose
        private String pluginDeveloper;
        @Expose
        private String authenticationToken;

        public Data(String pluginName, String pluginDeveloper, String authenticationToken) {
            this.pluginName = pluginName;
            this.pluginDeveloper = pluginDeveloper;
            this.authenticationToken = authenticationToken;
        }

        public String getAuthenticationToken() {
            return this.authenticationToken;
        }

        public String getPluginDeveloper() {
            return this.pluginDeveloper;
        }

        public String getPluginName() {
            return this.pluginName;
        }

    }

    @Expose
    private final Data data;

    /**
     * Private, so every instance goes through create.
     */
    private VSRequestAuth(String pluginName, String pluginDeveloper, String authenticationToken) {
        super("AuthenticationRequest");
        this.data = new VSRequestAuth.Data(pluginName, pluginDeveloper, authenticationToken);
    }

    public static VSRequestAuth create(
            String pluginName, String pluginDeveloper, String authenticationToken
    ) {
        return new VSRequestAuth(pluginName, pluginDeveloper, authenticationToken);
    }

    public Data getData() {
        return this.data;
    }

    @Override
    public String toString() {
        // Shows only the token held in data, not the plugin name or developer.
        return "VSRequestAuth(messageData=" + this.getData().getAuthenticationToken() + ")";
    }
}
