/*
 * Each test writes the overlay mode to prefs, starts the service and drives its render view by
 * calling the renderer directly on a 160 by 240 surface. Visibility is read from the shadow window
 * manager's list of added views, and the running state from a pending message on the event
 * manager's private handler. Posted work is run by idling the main looper after each step. Setup
 * installs two packages and picks the character for "pref_desktop" through the wallpaper service
 * test's helpers.
 */
package com.dalvino.live2d.pro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.dalvino.live2d.TestPackages;
import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.manager.DesktopPosition;
import com.dalvino.live2d.manager.SettingsStore;
import com.dalvino.live2d.model.Live2DModel;
import com.dalvino.live2d.pro.AppSettings;
import com.dalvino.live2d.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import javax.microedition.khronos.opengles.GL10;

/**
 * The desktop overlay as the system runs it: started, told of screen and window changes by
 * broadcasts (the window changes through the accessibility service), touched and ended. The test
 * drives the GL frames of its render view.
 */
@RunWith(RobolectricTestRunner.class)
public class Live2DDesktopServiceTest {

    private Application app;
    private ServiceController<Live2DDesktopService> controller;
    private Live2DDesktopService service;
    private GLSurfaceView.Renderer renderer;
    /**
     * The GL object from TestPackages, passed to every renderer callback.
     */
    private final GL10 gl = TestPackages.gl();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Live2DWallpaperServiceTest.installTwoPackages();
        // The character at index 0 is picked for the "pref_desktop" selection before any service
        // starts.
        Live2DWallpaperServiceTest.choose(app, "pref_desktop", TestPackages.CHARACTER, 0);
    }

    /** The overlay-mode setting: "0" over the launcher only, "1" always. */
    private void start(String mode) {
        // Written before create, so the new service reads the mode when it starts.
        app.getSharedPreferences(AppSettings.PREFS_NAME, 0).edit()
                .putString(app.getString(R.string.PREFS_KEY_QUALITY), mode).commit();
        // Each call builds a new service, so a test can end one service and start another through
        // the same fields.
        controller = Robolectric.buildService(Live2DDesktopService.class).create().startCommand(0, 1);
        service = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The GLSurfaceView's private renderer field; the test calls its callbacks itself to
        // create and size the surface.
        renderer = ReflectionHelpers.getField(service.layout.getChildAt(0), "mRenderer");
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 160, 240);
    }

    private boolean shown() {
        // Shown means that the layout is among the views currently added to the window manager.
        return ((ShadowWindowManagerImpl) Shadow.extract(service.windowManager)).getViews().contains(service.layout);
    }

    /** Whether the manager runs: its idle timer ("leave" after 20 s) is armed on resume, dropped on pause. */
    private boolean resumed() {
        Handler handler = ReflectionHelpers.getField(service.desktopManager.getEventManager(), "handler");
        return handler.hasMessages(100);
    }

    private Live2DModel frame() {
        // Drawing a frame lets the model load; idling then runs what the frame posted to the main
        // thread.
        renderer.onDrawFrame(gl);
        shadowOf(Looper.getMainLooper()).idle();
        return service.desktopManager.getModel(0);
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void overlayShowsPrefDesktopReloadsOnApplyAndHidesWithTheScreen() {
        start("1");
        assertTrue(shown());
        assertTrue(resumed());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.layout.getLayoutParams();
        // The width is half the screen width, cut to an int: a 321-pixel screen gives 160.
        assertEquals((int) (service.screenWidth * 0.5F), params.width);
        assertTrue(frame().loaded);
        assertEquals(TestPackages.CHARACTER, DataManager.getInstance().getSelectedCharacter().character);

        Live2DWallpaperServiceTest.choose(app, "pref_desktop", "Carol", 0);
        // The update broadcast makes the service read the selection again, so the next frame holds
        // Carol.
        broadcast(Live2DDesktopService.ACTION_DESKTOP_UPDATE);
        assertTrue(frame().loaded);
        assertEquals("Carol", DataManager.getInstance().getSelectedCharacter().character);

        // Screen off removes the window, and screen on adds it back.
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertFalse(shown());
        broadcast(Intent.ACTION_SCREEN_ON);
        assertTrue(shown());
    }

    @Test
    public void launcherOnlyModeFollowsTheWindowInFront() {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        // Registers a home activity for this package so the service can tell the launcher from
        // other apps.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        start("0");
        // In mode "0" the overlay stays hidden until the launcher is reported in front.
        assertFalse(shown());

        WindowChangeDetectingService detector = Robolectric.setupService(WindowChangeDetectingService.class);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.example.launcher");
        // A window change naming the launcher shows the overlay and resumes its manager.
        detector.onAccessibilityEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown());
        assertTrue(resumed());

        // an event that names no package changes nothing
        event.setPackageName(null);
        detector.onAccessibilityEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown());

        // Any other package in front hides the overlay and pauses the manager.
        event.setPackageName("com.example.mail");
        detector.onAccessibilityEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown());
        assertFalse(resumed());
    }

    @Test
    public void endingWithAShowOrHideStillQueuedLeavesNoWindow() {
        start("0");
        // No idle runs between this call and destroy, so the show or hide is still queued when the
        // service ends.
        service.showDesktop();
        controller.destroy();
        assertFalse(shown());

        // start replaces the controller and service fields with a new service.
        start("1");
        service.hideDesktop();
        controller.destroy();
        assertFalse(shown());
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        service.layout.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void dragAfterLongPressMovesTheWindowAndItsPlaceIsKept() {
        start("1");
        // a drag without the long press leaves the window where it is
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 150, 150);
        touch(MotionEvent.ACTION_UP, 150, 150);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.layout.getLayoutParams();
        // Without the long press the window's x stays at 0.
        assertEquals(0, params.x);

        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // the long press as the framework reports it (Robolectric's window manager attaches no view root)
        service.layout.performLongClick();
        touch(MotionEvent.ACTION_MOVE, 130, 60);
        touch(MotionEvent.ACTION_UP, 130, 60);
        params = (WindowManager.LayoutParams) service.layout.getLayoutParams();
        // The window moves by the finger's offset from (100, 100) to (130, 60), starting from 0: x
        // becomes 0 + 30 = 30 and y becomes 0 - 40 = -40.
        assertEquals(30, params.x);
        assertEquals(-40, params.y);

        controller.destroy();
        // Destroy saves the window's place in the settings store.
        DesktopPosition saved = SettingsStore.loadDesktopPosition(app);
        assertEquals(30, saved.x);
        assertEquals(-40, saved.y);
        start("1");
        // A new service places its window at the saved x.
        assertEquals(30, ((WindowManager.LayoutParams) service.layout.getLayoutParams()).x);
    }
}
