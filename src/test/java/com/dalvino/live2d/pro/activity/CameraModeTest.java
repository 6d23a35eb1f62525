/*
 * Tests the camera mode of Live2DActivity on Robolectric's camera. setUp resets settings so that
 * only "shot" motions may play, builds the activity, takes its renderer and clicks the camera
 * button, so every test starts in camera mode. The capture tests drive the renderer by hand
 * through a proxied GL whose read-back frame is red in its upper half. A shadow camera fires the
 * shutter and delivers a blue JPEG inside takePicture. After the main looper runs, the saved file
 * should hold the model frame over the photo. Other tests cover leaving camera mode with back, a
 * missing DCIM folder and missing external storage.
 */
package com.dalvino.live2d.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dalvino.live2d.TestPackages;
import com.dalvino.live2d.model.DefaultRenderView;
import com.dalvino.live2d.pro.R;
import com.dalvino.live2d.pro.view.CameraPreview;
import com.dalvino.live2d.util.CameraHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

/**
 * Camera mode on Robolectric's camera (preview 640x480 on a 320x470 screen: a 320x426 surface).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraModeTest {

    private Application app;
    private Live2DActivity activity;
    private ViewGroup container;
    /**
     * Taken out of the render view so the tests can call the GL callbacks on the test thread.
     */
    private GLSurfaceView.Renderer renderer;

    /** The device's camera: it fires the shutter and hands the JPEG it took (a blue one) to the callback. */
    @Implements(Camera.class)
    public static class ShadowPhotoCamera extends ShadowCamera {
        /**
         * The Camera this shadow stands behind; it is handed back to the JPEG callback as the
         * camera that took the picture.
         */
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The shutter callback runs first, then the JPEG one, both synchronously inside
            // takePicture, so the picture arrives before the call returns; the raw callback is
            // never called.
            shutter.onShutter();
            // A JPEG filled with pure blue.
            jpeg.onPictureTaken(TestPackages.image("jpg", 0x0000ff), camera);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Only the "shot" prefix is allowed, so the motion that plays on capture is the one the
        // capture test checks.
        Live2DActivityTest.settings(app, "shot");
        activity = Robolectric.buildActivity(Live2DActivity.class).setup().get();
        container = (ViewGroup) activity.findViewById(R.id.model);
        renderer = Live2DActivityTest.renderer(activity);
        // Entering camera mode through the throttled click makes every test begin with the preview
        // in place.
        Live2DActivityTest.click(activity, R.id.btn_camera);
    }

    /**
     * The drawable resource the button's background was inflated from, which tells the pause and
     * resume icons apart.
     */
    private int background(View button) {
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    @Test
    public void cameraModeStartsAndBackStopsIt() {
        // Read before back is pressed, because leaving camera mode releases this camera and the
        // test checks that afterwards.
        Camera camera = ReflectionHelpers.getField(CameraHelper.getInstance(), "camera");
        assertTrue(container.getChildAt(0) instanceof CameraPreview);
        // A 640x480 preview shown upright on a 320-wide screen gets 320 * 640 / 480 = 426.67,
        // which is cut to 426.
        assertEquals(320, container.getLayoutParams().width);
        assertEquals(426, container.getLayoutParams().height);
        assertEquals("4:3", ((android.widget.TextView) activity.findViewById(R.id.info)).getText().toString());
        assertEquals(R.drawable.camera_pause, background(activity.findViewById(R.id.btn_camera)));

        // Back leaves camera mode and puts the render view back instead of finishing the activity.
        activity.onBackPressed();
        assertTrue(container.getChildAt(0) instanceof DefaultRenderView);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, container.getLayoutParams().height);
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(R.drawable.camera_resume, background(activity.findViewById(R.id.btn_camera)));
        assertFalse(activity.isFinishing());
    }

    /** A GL whose frame holds the model in its upper half (red) and nothing below. */
    private static GL10 frameGl() {
        // Every call goes through to this GL; only glReadPixels has its buffer filled first.
        final GL10 gl = TestPackages.gl();
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                if (method.getName().equals("glReadPixels")) {
                    // glReadPixels takes (x, y, width, height, format, type, pixels), so indices
                    // 2, 3 and 6 are the size and the target buffer.
                    int width = (Integer) args[2];
                    int height = (Integer) args[3];
                    // Pixel i is on row i / width; rows at or past height / 2 are painted, so with
                    // a height of 426, rows 213 to 425 are red. Those are the top half of the
                    // picture once the bottom-up rows are flipped.
                    IntBuffer pixels = (IntBuffer) args[6];
                    // GL rows start at the bottom; bytes R, G, B, A
                    for (int i = 0; i < width * height; i++) pixels.put(i, i / width >= height / 2 ? 0xff0000ff : 0);
                }
                return method.invoke(gl, args);
            }
        });
    }

    @Test
    @Config(shadows = ShadowPhotoCamera.class)
    public void captureSavesTheModelFrameOverThePhoto() throws IOException {
        // The picture folder is made inside DCIM, so DCIM has to exist here; the next test leaves
        // it out to make the save fail.
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        GL10 gl = frameGl();
        // Create, size and draw once as the GL thread would, then idle so the work this frame
        // posts to the main thread runs.
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 320, 426);
        renderer.onDrawFrame(gl);
        shadowOf(Looper.getMainLooper()).idle();
        View capture = activity.findViewById(R.id.btn_capture);
        Live2DActivityTest.click(activity, R.id.btn_capture);
        // The button stays disabled until the capture has finished.
        assertFalse(capture.isEnabled());

        // the next frame is read for the photo; the camera fires and hands over its picture
        renderer.onDrawFrame(gl);
        assertEquals(View.VISIBLE, activity.overlay.getVisibility());
        // The shutter sound plays exactly once for one capture.
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
        // the "shot" event plays at the top priority (3), over the idle motion (1)
        assertFalse(activity.modelManager.getModel(0).motionManager.reserveMotion(3));
        // One second of looper time lets the delayed save, the toast and the overlay hiding run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Live2DViewerEX").listFiles();
        // A single capture writes a single file, taken as saved[0].
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The photo has the surface's size, 320x426, not the camera's 640x480.
        assertEquals(320, photo.getWidth());
        assertEquals(426, photo.getHeight());
        // Bitmap rows run top-down: y = 100 is in the red upper half of the model frame, while at
        // y = 320 the empty frame lets the blue photo show through.
        assertTrue(Color.red(photo.getPixel(160, 100)) > 200 && Color.blue(photo.getPixel(160, 100)) < 50);
        assertTrue(Color.blue(photo.getPixel(160, 320)) > 200 && Color.red(photo.getPixel(160, 320)) < 50);
        // The toast names the full path of the saved file.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(saved[0].getPath()));
        assertTrue(capture.isEnabled());
        assertEquals(View.GONE, activity.overlay.getVisibility());
    }

    @Test
    @Config(shadows = ShadowPhotoCamera.class)
    public void photoThatCannotBeWrittenIsNotReportedAsSaved() {
        // no DCIM folder on the storage, so the picture's folder can't be made
        GL10 gl = frameGl();
        // The same steps as the capture test, only without making DCIM first.
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 320, 426);
        renderer.onDrawFrame(gl);
        shadowOf(Looper.getMainLooper()).idle();
        Live2DActivityTest.click(activity, R.id.btn_capture);
        renderer.onDrawFrame(gl);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(new File(Environment.getExternalStorageDirectory(), "DCIM/Live2DViewerEX").exists());
        // String.valueOf turns a missing toast into "null", so the check holds whether some other
        // toast or none at all appeared.
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存至"));
        // A failed save still enables the button again.
        assertTrue(activity.findViewById(R.id.btn_capture).isEnabled());
    }

    @Test
    public void captureWithoutReadableStorageToastsAndStaysEnabled() {
        // Points storage at a folder that was never created.
        ShadowEnvironment.setExternalStorageDirectory(new File(app.getCacheDir(), "missing").toPath());
        Live2DActivityTest.click(activity, R.id.btn_capture);
        // The button was never disabled, because the capture stops before it starts.
        assertEquals("外部存储不可用", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.btn_capture).isEnabled());
    }
}
