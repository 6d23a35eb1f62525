package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the update service (not rebuilt): an update check finds no newer version.
 */
public final class c {

    /** An update check on the context: logged. */
    public static void a(Context context) {
        Log.d("Update", "check requested");
    }

    /** Update check in the background: no update is offered. */
    public static void a() {
        Log.d("Update", "no update");
    }
}
