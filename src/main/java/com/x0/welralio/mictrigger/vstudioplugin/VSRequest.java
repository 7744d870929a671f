/*
 * Common JSON envelope for outgoing requests: each instance gets a fresh random UUID as requestID
 * plus the fixed API name and version, and subclasses only choose messageType and add a data
 * object.
 */
package com.x0.welralio.mictrigger.vstudioplugin;

import java.util.UUID;
import com.google.gson.annotations.Expose;

public class VSRequest {
    public static final String REQUEST_APINAME = "VTubeStudioPublicAPI";
    public static final String REQUEST_APIVERSION = "1.0";

    @Expose
    public String apiName;
    @Expose
    public String apiVersion;
    @Expose
    public String requestID;
    @Expose
    public String messageType;

    public VSRequest(String messageType) {
        this.requestID = UUID.randomUUID().toString();
        this.messageType = messageType;
        this.apiName = REQUEST_APINAME;
        this.apiVersion = REQUEST_APIVERSION;
    }
}
