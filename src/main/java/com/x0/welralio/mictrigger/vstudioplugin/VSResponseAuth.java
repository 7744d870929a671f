/*
 * Parsed AuthenticationResponse: data tells whether the token was accepted and, when the server
 * sends one, gives a reason text.
 */
package com.x0.welralio.mictrigger.vstudioplugin;

import com.google.gson.annotations.Expose;

public class VSResponseAuth extends VSResponse {

    public static class Data {
        @Expose
        private boolean authenticated;
        @Expose
        private String reason;

        public String getReason() { return this.reason; }

        public boolean isAuthenticated() {
            return this.authenticated;
        }

        public void setAuthenticated(boolean authenticated) {
            this.authenticated = authenticated;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

    }

    /**
     * Starts as an empty Data (authenticated false, reason null), so getData has an object when
     * the JSON has no data field.
     */
    @Expose
    private Data data = new Data();

    public Data getData() {
        return this.data;
    }

    @Override
    public String toString() {
        return "VSResponseAuth(" + this.getData().authenticated + " " + this.getData().reason + ")";
    }
}
