package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service (not rebuilt): it logs the sessions and events the app reports
 * and sends nothing.
 */
public final class MobclickAgent {

    private static final String TAG = "Analytics";

    /** Session end of a screen. */
    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    /** Session start of a screen. */
    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    /** An error report. */
    public static void reportError(Context context, String error) {
        Log.d(TAG, "error " + error);
    }

    /** An event with its value. */
    public static void onEvent(Context context, String event, String value) {
        Log.d(TAG, "event " + event + "=" + value);
    }
}
