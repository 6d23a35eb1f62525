/*
 * Wraps the legacy android.hardware.Camera for a portrait capture screen as one shared instance.
 * openCamera opens the device once and applies fixed settings, and setAspectRatio stores a new
 * ratio and reapplies them, so picture and preview sizes become the largest ones that match that
 * ratio. getSurfaceSize turns the chosen preview size into a view size that fits the screen, and
 * the ratio dialog feeds choices back through RatioDialogListener. captureFrame reads the current
 * GL frame into a Bitmap and does not depend on the camera state.
 */
package com.dalvino.live2d.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.opengl.GLException;
import android.util.Log;

import com.dalvino.live2d.pro.Live2DApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.IntBuffer;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public final class CameraHelper
{

    /**
     * Null until openCamera succeeds, and null again after release.
     */
    private Camera camera;
    private Context context;
    private static CameraHelper instance;
    public static final float RATIO_4_3 = 1.3333334F;
    public static final float RATIO_16_9 = 1.7777778F;
    public static final String RATIO_LABELS[] = {
        "4:3", "16:9"
    };
    /**
     * Target width-to-height ratio. chooseBestSize and getRatioLabel compare it with == against
     * exact float values.
     */
    private float aspectRatio;
    /**
     * Guards the lazy creation in getInstance.
     */
    private static Object LOCK = new Object();

    public CameraHelper() {
        aspectRatio = RATIO_4_3;
        context = Live2DApplication.getInstance().getApplicationContext();
    }

    public static CameraHelper getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new CameraHelper();
            }
            return instance;
        }
    }

    /**
     * Opens the default camera only when none is held, so repeated calls return the same object.
     * An exception from Camera.open leaves camera null and returns null; an exception from
     * applyParameters still keeps the camera that was opened.
     */
    public Camera openCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
                applyParameters();
            } catch (Exception ex) {}
        }
        return camera;
    }

    private void applyParameters() {
        // Any exception from stopPreview is ignored so that the settings can still be applied.
        try {
            camera.stopPreview();
        } catch (Exception exception) {}
        // The preview is turned 90 degrees for portrait display, which is why getSurfaceSize pairs
        // preview width with screen height.
        camera.setDisplayOrientation(90);
        android.hardware.Camera.Parameters parameters = camera.getParameters();
        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.setFocusMode("continuous-picture");
        // Picture and preview sizes are picked separately. If no size matches the ratio, that
        // setting keeps its current value.
        android.hardware.Camera.Size picture = chooseBestSize(camera.getParameters().getSupportedPictureSizes());
        android.hardware.Camera.Size preview = chooseBestSize(camera.getParameters().getSupportedPreviewSizes());
        if (picture != null) {
            parameters.setPictureSize(picture.width, picture.height);
        }
        if (preview != null) {
            parameters.setPreviewSize(preview.width, preview.height);
        }
        camera.setParameters(parameters);
    }

    // Returns the largest size whose ratio equals the selected aspect ratio, or null if none does.
    private android.hardware.Camera.Size chooseBestSize(List<android.hardware.Camera.Size> list) {
        if (list.size() == 0) {
            return null;
        }
        // The sort reorders the camera's list in place, largest first, so the first size whose
        // ratio matches is the largest one.
        Collections.sort(list, new SizeComparator(this));
        android.hardware.Camera.Size size = null;
        int i = 0;
        do {
            if (i >= list.size()) {
                size = null;
                break;
            }
            size = list.get(i);
            // For example, 1920 by 1080 gives the same float as 16F / 9F, so it matches after
            // setAspectRatio(16F / 9F).
            float ratio = (float)size.width / (float)size.height;
            Log.e("getBestSize", "list w: " + size.width + " h: " + size.height + " ratio: " + ratio);
            if (ratio == aspectRatio) {
                break;
            }
            i++;
        } while (true);
        if (size != null) {
            Log.e("getBestSize", "w: " + size.width + " h: " + size.height);
        }
        return size;
    }

    /**
     * Needs an open camera, because applyParameters uses camera without a null check.
     */
    public void setAspectRatio(float ratio) {
        aspectRatio = ratio;
        applyParameters();
    }

    /**
     * Frees the device and clears the field, so a later openCamera opens it again.
     */
    public void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Exact float match. The labels share their index with the dialog items: 0 for 4:3 and 1 for
     * 16:9.
     */
    public String getRatioLabel() {
        if (aspectRatio == RATIO_4_3) {
            return RATIO_LABELS[0];
        }
        if (aspectRatio == RATIO_16_9) {
            return RATIO_LABELS[1];
        } else {
            return "unknown";
        }
    }

    /**
     * Returns (-1, -1) without a camera. Otherwise the turned preview is scaled to fill the screen
     * on one axis. With a 1080 by 2160 screen and a 1440 by 1080 preview, 2.0 exceeds 1.33, so x
     * is 1080 and y is 1440 * 1080 / 1080 = 1440. With a 1200 by 1920 screen and a 1920 by 1080
     * preview, 1.6 does not exceed 1.78, so y is 1920 and x is 1080 * 1920 / 1920 = 1080.
     */
    public Point getSurfaceSize() {
        Point size;
        if (camera == null) {
            size = new Point(-1, -1);
        } else {
            size = new Point();
            float screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            float screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            float previewHeight = camera.getParameters().getPreviewSize().height;
            float previewWidth = camera.getParameters().getPreviewSize().width;
            if (screenHeight / screenWidth > previewWidth / previewHeight) {
                size.x = (int)screenWidth;
                size.y = (int)(previewWidth * (screenWidth / previewHeight));
            } else {
                size.y = (int)screenHeight;
                size.x = (int)(previewHeight * (screenHeight / previewWidth));
            }
            Log.e("Live2DViewerEX Pro", "getSurfaceSize：" + size.x + ", " + size.y);
        }
        return size;
    }

    /**
     * Items come from RATIO_LABELS, so the clicked index is the one RatioDialogListener maps to a
     * ratio.
     */
    public void showRatioDialog(Activity activity, android.view.View.OnClickListener listener) {
        (new android.app.AlertDialog.Builder(activity)).setTitle("选择图片比例").setItems(RATIO_LABELS, new RatioDialogListener(this, listener)).create().show();
    }

    /**
     * Combines a JPEG capture with an overlay and writes the result as JPEG at quality 100 to
     * path. The screen bitmap is drawn at the top-left corner and then recycled, so the caller
     * must not use it afterwards.
     */
    @SuppressWarnings("unused")
    private void saveBitmap(final byte image[], final Bitmap screen, final String path) {
        Bitmap photo = BitmapFactory.decodeByteArray(image, 0, image.length);
        Point surface = getSurfaceSize();
        Bitmap scaled;
        // The photo is still landscape, so its width is compared with the surface height. It is
        // scaled to surface.y by surface.x before the 90 degree turn makes it surface.x by
        // surface.y.
        if (surface.y == photo.getWidth() && surface.x == photo.getHeight()) {
            scaled = photo;
        } else {
            scaled = Bitmap.createScaledBitmap(photo, surface.y, surface.x, false);
            photo.recycle();
        }
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.setRotate(90F);
        Bitmap rotated = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), rotateMatrix, false);
        // photo may already be recycled after scaling, and scaled is the same object as photo when
        // no scaling happened, hence both checks.
        if (!photo.isRecycled()) {
            photo.recycle();
        }
        if (!scaled.isRecycled()) {
            scaled.recycle();
        }
        Canvas canvas = new Canvas(rotated);
        canvas.drawBitmap(screen, 0.0F, 0F, null);
        screen.recycle();
        File file = new File(path);
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            rotated.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, out);
            Log.e("Live2DViewerEX Pro", "图片已保存至：" + path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs the GL context current on this thread. Returns null on GLException. Allocates two int
     * arrays of width * height each.
     */
    public static Bitmap captureFrame(int width, int height, GL10 gl) {
        int pixels[] = new int[width * height];
        int flipped[] = new int[width * height];
        IntBuffer buffer = IntBuffer.wrap(pixels);
        buffer.position(0);
        Bitmap bmp;
        try {
            // glReadPixels with GL_RGBA stores the bytes R, G, B, A. Read into ints on a
            // little-endian device, each pixel holds 0xAABBGGRR.
            gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
            // Flip the rows vertically and swap the red and blue channels.
            for (int row = 0; row < height; row++) {
                int rowStart = row * width;
                // GL rows start at the bottom and bitmap rows at the top, so each row lands in row
                // height - 1 - row.
                int flippedRowStart = (height - row - 1) * width;
                for (int column = 0; column < width; column++) {
                    int pixel = pixels[rowStart + column];
                    // Masking with 0xff drops the sign bits that >> copies in. For example,
                    // 0xFF0000FF (opaque red as read) keeps 0xFF000000, gains red 0xFF0000 and
                    // blue 0, and becomes 0xFFFF0000, the ARGB_8888 form of red.
                    int blue = pixel >> 16 & 0xff;
                    int red = pixel << 16 & 0xff0000;
                    flipped[flippedRowStart + column] = pixel & 0xff00ff00 | red | blue;
                }
            }

        }
        catch (GLException e) {
            // A GL error yields null, and no bitmap is created.
            return null;
        }
        bmp = Bitmap.createBitmap(flipped, width, height, android.graphics.Bitmap.Config.ARGB_8888);
        return bmp;
    }
}
