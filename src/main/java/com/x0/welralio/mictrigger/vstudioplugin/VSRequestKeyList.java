/*
 * Builds a HotkeysInCurrentModelRequest, which has only the common request fields and no data
 * object.
 */
package com.x0.welralio.mictrigger.vstudioplugin;

public class VSRequestKeyList extends VSRequest {

    private VSRequestKeyList() {
        super("HotkeysInCurrentModelRequest");
    }

    public static VSRequestKeyList create() {
        return new VSRequestKeyList();
    }

}
