package com.umeng.a;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service (not rebuilt): it logs the sessions and events the app reports
 * and sends nothing.
 */
public final class g {

    private static final String TAG = "Analytics";

    /** Session end of a screen. */
    public static void a(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    /** Session start of a screen. */
    public static void b(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    /** An error report. */
    public static void a(Context context, String error) {
        Log.d(TAG, "error " + error);
    }

    /** An event with its value. */
    public static void a(Context context, String event, String value) {
        Log.d(TAG, "event " + event + "=" + value);
    }
}
