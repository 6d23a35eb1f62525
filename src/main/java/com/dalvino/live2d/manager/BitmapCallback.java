/*
 * Receives the frame bitmap that Live2DManager captures after a screenshot request.
 */
package com.dalvino.live2d.manager;

import android.graphics.Bitmap;

public interface BitmapCallback {
   void onBitmapReady(Bitmap bitmap);
}
