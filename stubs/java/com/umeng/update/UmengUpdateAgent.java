package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the update service (not rebuilt): an update check finds no newer version.
 */
public final class UmengUpdateAgent {

    /** An update check on the context: logged. */
    public static void update(Context context) {
        Log.d("Update", "check requested");
    }

    /** Update check in the background: no update is offered. */
    public static void backgroundCheck() {
        Log.d("Update", "no update");
    }
}
