/*
 * A SurfaceView that shows the live preview of a Camera handed in by its caller. It registers
 * itself as its own holder callback, so the preview starts when the surface is created, restarts
 * after each size or format change, and stops when the surface is destroyed. The shown code never
 * opens or releases the camera, so the caller keeps ownership of it.
 */
package com.dalvino.live2d.pro.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public final class CameraPreview
        extends SurfaceView
        implements SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private Camera camera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        this.holder = getHolder();
        this.holder.addCallback(this);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.e("Live2DViewerEX Pro", "camera surfaceCreated");

        try {
            this.camera.setPreviewDisplay(this.holder);
            this.camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Log.e("Live2DViewerEX Pro", "camera surfaceChanged");

        // A running preview must be stopped before the display is attached again. Failures from
        // stopPreview, such as when no preview was running, are ignored.
        if (this.holder.getSurface() != null) {
            try {
                this.camera.stopPreview();
            } catch (Exception e) {
            }

            try {
                this.camera.setPreviewDisplay(this.holder);
                this.camera.startPreview();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.e("Live2DViewerEX Pro", "camera surfaceDestroyed");
        try {
            this.camera.stopPreview();
        } catch (Exception e) {
        }
    }
}
