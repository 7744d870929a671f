package com.welralio.mictrigger;

import android.content.Context;

public class StrNative {

    // Loads the 'mictrigger' native library when this class is initialized.
    static {
        // Class initialization fails with UnsatisfiedLinkError if the library cannot be loaded.
        System.loadLibrary("mictrigger");
    }

    /**
     * A native method that is implemented by the 'mictrigger' native library.
     */
    public static native byte[] ss(Context ctx, byte[] b);
    
}
