package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the update service (not rebuilt): an update check finds no newer version.
 */
public final class c {

    private static Context context;

    /** Remembers the context the check answers on. */
    public static void a(Context context) {
        c.context = context;
        Log.d("Update", "check requested");
    }

    /** Update check in the background: no update is offered. */
    public static void a() {
        Log.d("Update", "no update");
    }
}
