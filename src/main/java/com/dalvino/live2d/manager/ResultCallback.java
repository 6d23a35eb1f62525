package com.dalvino.live2d.manager;

/**
 * Receives true when preferences loaded with error code -1, otherwise false.
 */
public interface ResultCallback {
   void onResult(boolean result);
}
