/*
 * Holds the server's answer to a token request; VSPlugin.onAuthTokenResponse reads
 * authenticationToken and treats a null or empty value as no token, ending the pending auth with
 * an error.
 */
package com.x0.welralio.mictrigger.vstudioplugin;

import com.google.gson.annotations.Expose;

public class VSResponseToken extends VSResponse {

    public static class Data {
        @Expose
        private String authenticationToken;

        public String getAuthenticationToken() { return this.authenticationToken; }

        public void setAuthenticationToken(String authenticationToken) { this.authenticationToken = authenticationToken; }
    }

    @Expose
    private Data data = new Data();

    public Data getData() {
        return this.data;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder("VSResponseToken(");
        buf.append(this.getData().authenticationToken + ")");
        return buf.toString();
    }

}
