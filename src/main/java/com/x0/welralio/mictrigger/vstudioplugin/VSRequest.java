package com.x0.welralio.mictrigger.vstudioplugin;

import java.util.UUID;

/**
 * Every request instance gets a new random requestID; apiName and apiVersion are always the fixed
 * constants.
 */
public class VSRequest {
    public static final String REQUEST_APINAME = "VTubeStudioPublicAPI";
    public static final String REQUEST_APIVERSION = "1.0";

    @g6.a_2
    public String apiName;
    @g6.a_2
    public String apiVersion;
    @g6.a_2
    public String requestID;
    @g6.a_2
    public String messageType;

    public VSRequest(String messageType) {
        this.requestID = UUID.randomUUID().toString();
        this.messageType = messageType;
        this.apiName = REQUEST_APINAME;
        this.apiVersion = REQUEST_APIVERSION;
    }
}
