package com.x0.welralio.mictrigger.vstudioplugin;

public class VSResponseError extends VSResponse {

    /**
     * Until set, errorID is 0 and message is null.
     */
    public static class Data {
        @g6.a_2
        private int errorID;
        @g6.a_2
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

    @g6.a_2
    private Data data = new Data();

    public Data getData() {
        return this.data;
    }

    @Override
    public String toString() {
        // Prints errorID and message separated by a comma.
        return "VSResponseError(" + this.getData().errorID + "," + this.getData().message + ")";
    }
}
