/*
 * Callback SimpleAsyncTask invokes on the UI thread after its background work ends.
 */
package com.dalvino.live2d.util;

public interface OnTaskComplete {
    void onComplete();
}
