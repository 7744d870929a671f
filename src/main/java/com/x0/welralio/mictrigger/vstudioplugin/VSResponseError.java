/*
 * Parsed APIError message that holds the numeric error ID and the message text from its data.
 */
package com.x0.welralio.mictrigger.vstudioplugin;

import com.google.gson.annotations.Expose;

public class VSResponseError extends VSResponse {

    public static class Data {
        @Expose
        private int errorID;
        @Expose
        private String message;

        public int getErrorID() {
            return this.errorID;
        }

        public String getMessage() {
            return this.message;
        }

        public void setErrorID(int errorID) {
            this.errorID = errorID;
        }

        public void setMessage(String message) {
            this.message = message;
        }

    }

    /**
     * An empty Data (errorID 0, message null) stays in place when the JSON has no data field.
     */
    @Expose
    private Data data = new Data();

    public Data getData() {
        return this.data;
    }

    @Override
    public String toString() {
        return "VSResponseError(" + this.getData().errorID + "," + this.getData().message + ")";
    }
}
