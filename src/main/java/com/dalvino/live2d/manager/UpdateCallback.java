/*
 * Callback interface with one no-argument method for update notifications.
 */
package com.dalvino.live2d.manager;

public interface UpdateCallback {
   void onUpdate();
}
