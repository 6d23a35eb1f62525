package com.dalvino.live2d.manager;

/**
 * Receives true when the preferences loaded without error and the selected package is readable,
 * otherwise false.
 */
public interface ResultCallback {
   void onResult(boolean result);
}
