/*
 * Runs the whole app end to end in one Robolectric test: it builds test.lpk with TestPackages,
 * serves it through StandInServer, and steps through the splash screen, the package manager, the
 * viewer, the wallpaper engine and the desktop overlay. Private app fields such as pkgListView,
 * mRenderer, modelManager, layout and windowManager are reached by name through ReflectionHelpers,
 * so renaming any of them breaks the run. splash() is called twice, with a new DataManager made
 * between the two calls, so the second splash screen sees the downloaded package. The server is
 * stopped in finally even when a step fails.
 */
package com.dalvino.live2d;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.model.Live2DModel;
import com.dalvino.live2d.pro.R;
import com.dalvino.live2d.pro.activity.Live2DActivity;
import com.dalvino.live2d.pro.activity.PkgMgrActivity;
import com.dalvino.live2d.pro.activity.SplashActivity;
import com.dalvino.live2d.pro.service.Live2DDesktopService;
import com.dalvino.live2d.pro.service.Live2DWallpaperService;
import com.dalvino.live2d.pro.service.WallpaperEngine;
import com.dalvino.live2d.util.FileLoader;
import com.dalvino.live2d.util.Throttle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Starts the app as a user would, under Robolectric (the README's start command):
 * mvn -B -q test -Dtest=AppLauncher
 * The stand-in server holds one package and none is installed, so the splash screen leads to the
 * package manager; there the launcher downloads the package, starts the app again and the splash
 * screen now opens the viewer with the model, which the launcher applies to the wallpaper and the
 * desktop; it then does the host's part for the live wallpaper and the overlay. GL frames are driven
 * here. Prints what each screen shows and writes its screenshot to target/launcher/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /**
     * A relative path, so it resolves against the working directory of the test JVM.
     */
    private static final File SHOTS = new File("target/launcher");

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before any activity is built, so every screen after this
        // point finds them already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        System.out.println("Application: " + app.getClass().getName());

        // The archive goes to pkg/test.lpk under a fresh temp folder, and StandInServer.start
        // passes that folder to the server process as its data folder.
        File data = Files.createTempDirectory("stand-in-server").toFile();
        File pkg = new File(data, "pkg");
        pkg.mkdirs();
        Map<String, byte[]> entries = TestPackages.modelEntries("chara/");
        // The costume Default points at chara/model.json, which modelEntries("chara/") puts in the
        // zip; a costume whose path is missing from the zip is dropped, as DataManagerTest checks.
        entries.put(FileLoader.CONFIG_FILE_NAME, TestPackages.config("test", "1", false,
                TestPackages.CHARACTER, TestPackages.COSTUME, TestPackages.MODEL_JSON));
        TestPackages.zip(new File(pkg, "test.lpk"), entries);
        // Returns only once the server has printed a line starting with "listening", so the
        // downloads below find it running.
        StandInServer.start(data);
        try {
            Class<? extends Activity> next = splash();
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            // The cast assumes the splash screen started PkgMgrActivity; any other activity makes
            // it throw ClassCastException.
            PkgMgrActivity manager = (PkgMgrActivity) Robolectric.buildActivity(next).setup().get();
            final ListView list = ReflectionHelpers.getField(manager, "pkgListView");
            // waitFor idles the main looper and sleeps 10 ms, up to 1000 times (about ten
            // seconds), then asserts, so a list that never shows Download fails the test here.
            TestPackages.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return button(list, "Download") != null;
                }
            });
            show("pkgmgr", manager);

            // button() builds new row views on each call, so this Button is fetched again rather
            // than kept from the wait.
            Button download = button(list, "Download");

            System.out.println("Tapping " + download.getText());
            download.performClick();
            // The expected toast is the finish string with the file name appended directly, and
            // the wait compares for equality, so any change in how the toast is formatted makes it
            // time out.
            final String done = app.getString(R.string.download_state_finish) + "test.lpk";
            TestPackages.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return done.equals(ShadowToast.getTextOfLatestToast());
                }
            });
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            show("pkgmgr-installed", manager);
            // The manager is finished before the splash screen starts again.
            manager.finish();

            // A new instance scans the package folder again, so it now holds test.lpk and the
            // second splash screen opens the viewer instead of the package manager.
            DataManager.createInstance();
            next = splash();
            Live2DActivity viewer = (Live2DActivity) Robolectric.buildActivity(next).setup().get();
            ViewGroup container = (ViewGroup) viewer.findViewById(R.id.model);
            // mRenderer is GLSurfaceView's own field; no GL thread draws here, so the renderer is
            // driven directly through frames().
            GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(container.getChildAt(0), "mRenderer");
            frames(renderer, container.getWidth(), container.getHeight());
            // Model 0 of the viewer's private modelManager; its loaded flag and expression names
            // are printed.
            Live2DModel model = ((com.dalvino.live2d.manager.Live2DManager) ReflectionHelpers.getField(viewer, "modelManager")).getModel(0);
            System.out.println("Model: " + DataManager.getInstance().getSelectedCharacter().character
                    + ", loaded " + model.loaded + ", expressions " + model.expressions.keySet());
            show("viewer", viewer);

            // "Apply to wallpaper" and "apply to desktop", then the host shows them
            for (int id : new int[] {R.id.btn_exit, R.id.btn_desktop}) {
                // Throttle keeps its last time in a static field that both taps share; zeroing it
                // before each click stops the earlier tap's time from carrying over into the next
                // one.
                ReflectionHelpers.setStaticField(Throttle.class, "lastTimeMillis", 0L);
                viewer.findViewById(id).performClick();
                // Runs what the click posted to the main looper, so the toast read next comes from
                // this tap.
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("Tapped " + ((TextView) viewer.findViewById(id)).getText()
                        + ", toast: " + ShadowToast.getTextOfLatestToast());
            }
            // The engine's lifecycle calls are made in the order a host makes them: create,
            // surface created, surface changed to 320x480, then visible.
            WallpaperEngine engine = (WallpaperEngine) Robolectric.setupService(Live2DWallpaperService.class).onCreateEngine();
            engine.onCreate(null);
            engine.onSurfaceCreated(null);
            engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, 320, 480);
            engine.onVisibilityChanged(true);
            // Advances the main looper's clock by 500 ms, so tasks the engine posted with a delay
            // in that window run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // The renderer is driven at the same 320x480 size that onSurfaceChanged was given.
            frames(((GLWallpaperService.GLEngine) engine).getRenderer(), 320, 480);
            System.out.println("Live wallpaper: " + DataManager.getInstance().getSelectedCharacter().character
                    + " / " + DataManager.getInstance().getSelectedCostumeName());
            Live2DDesktopService desktop = Robolectric.buildService(Live2DDesktopService.class).create()
                    .startCommand(0, 1).get();
            shadowOf(Looper.getMainLooper()).idle();
            // The overlay's private layout; its first child holds the GL view whose renderer is
            // driven at 160x240.
            ViewGroup overlay = ReflectionHelpers.getField(desktop, "layout");
            frames((GLSurfaceView.Renderer) ReflectionHelpers.getField(overlay.getChildAt(0), "mRenderer"), 160, 240);
            WindowManager windows = ReflectionHelpers.getField(desktop, "windowManager");
            // ShadowWindowManagerImpl lists the views added through this WindowManager, so
            // contains(overlay) tells whether the service actually added its layout.
            System.out.println("Desktop overlay: shown " + ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().contains(overlay)
                    + " (overlay mode " + com.dalvino.live2d.pro.AppSettings.getInstance().desktopMode + ": 0 over the launcher only, 1 always), "
                    + DataManager.getInstance().getSelectedCharacter().character);
        } finally {
            // Kills the server process and waits for it, which frees port 80 for the next run.
            StandInServer.stop();
        }
    }

    /** The host's part of GL: the surface, then 30 frames. */
    private static void frames(GLSurfaceView.Renderer renderer, int width, int height) throws Exception {
        // A new GL10 proxy on each call, so texture ids start again from 1 for each renderer.
        GL10 gl = TestPackages.gl();
        // The EGLConfig argument is null.
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, width, height);
        for (int i = 0; i < 30; i++) {
            renderer.onDrawFrame(gl);
            // Work the renderer posts to the main thread runs between frames rather than piling
            // up.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts SplashActivity, lets its one-second delay run, and returns the activity it started. */
    private static Class<? extends Activity> splash() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show("splash", splash);
        // peekNextStartedActivity leaves the intent queued, and getNextStartedActivity then takes
        // it.
        TestPackages.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        Intent started = shadowOf(splash).getNextStartedActivity();
        System.out.println("SplashActivity started " + started.getComponent().getShortClassName());
        // asSubclass throws ClassCastException if the started class is not an Activity.
        return Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
    }

    /** The visible button that reads text on a row of the package list, or null. */
    private static Button button(ListView list, String text) {
        // The adapter is checked on every pass, so with no adapter yet this returns null and
        // waitFor keeps polling.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            for (int id : new int[] {R.id.pkg_item_button1, R.id.pkg_item_button2}) {
                Button button = (Button) row.findViewById(id);
                // Only visible buttons count, so a hidden button with the same label is skipped;
                // contentEquals is used because getText returns a CharSequence.
                if (button.getVisibility() == View.VISIBLE && text.contentEquals(button.getText())) {
                    return button;
                }
            }
        }
        return null;
    }

    /** Prints the texts the screen shows and writes its screenshot. */
    private static void show(String name, Activity activity) throws Exception {
        // Pending main-looper work runs first, so the texts and the screenshot reflect it.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("Screen " + activity.getClass().getSimpleName() + ":" + texts);
        SHOTS.mkdirs();
        // createBitmap throws on a zero width or height, so a root that was never measured gets a
        // 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(new File(SHOTS, name + ".png"));
        // Quality 100 has no effect on PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Appends the text of each visible, non-empty TextView under view, depth-first in child order,
     * buttons included; a view that is not VISIBLE hides its whole subtree.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
