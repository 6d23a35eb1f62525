/*
 * Logs debug and error messages under one fixed tag when the DEBUG constant is true.
 */
package com.dalvino.live2d.util;

import android.util.Log;

public final class LogUtil {

    private static final String TAG = "LogUtil";
    /**
     * Compile-time constant; setting it to false drops both log calls.
     */
    private static final boolean DEBUG = true; 
    
    private static void logDebug(String msg) {
        if (DEBUG)
            Log.d("Live2DViewerEX Pro", msg);
    }

    private static void logError(String msg) {
        if (DEBUG)
            Log.e("Live2DViewerEX Pro", msg);
    }

}
