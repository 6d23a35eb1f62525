package com.umeng.message;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the push service (not rebuilt): it receives no messages.
 */
public final class PushAgent {

    private static PushAgent instance;

    private boolean enabled;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent();
        return instance;
    }

    public void enable() {
        enabled = true;
    }

    public void onAppStart() {
        Log.d("Push", "app start, enabled " + enabled);
    }
}
