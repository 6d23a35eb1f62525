/*
 * Tests the main viewer activity with the test package installed, driving its renderer's GL
 * callbacks by hand at 320x480. Its static helpers are shared with the camera tests: settings
 * resets the cached singletons and stores auto play plus the allowed motion prefixes, renderer
 * pulls the renderer out of the render view, and click gets past the click throttle. Each test
 * builds the activity, creates and sizes the surface, and draws frames that load the model, then
 * idles the main looper. The tests cover the motion played on load, tap motions with voice, prefix
 * filtering, expressions, applying to the wallpaper and saving an adjusted scale.
 */
package com.dalvino.live2d.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.dalvino.live2d.TestPackages;
import com.dalvino.live2d.manager.CharacterSelection;
import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.manager.SettingsStore;
import com.dalvino.live2d.model.DefaultRenderView;
import com.dalvino.live2d.model.Live2DModel;
import com.dalvino.live2d.pro.AppSettings;
import com.dalvino.live2d.pro.R;
import com.dalvino.live2d.util.CameraHelper;
import com.dalvino.live2d.util.Throttle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The viewer with the test package installed, its GL frames driven as the host would.
 */
@RunWith(RobolectricTestRunner.class)
public class Live2DActivityTest {

    /**
     * The surface size given to onSurfaceChanged; taps land at its center, (160, 240).
     */
    static final int WIDTH = 320;
    static final int HEIGHT = 480;

    private Application app;
    private Live2DActivity activity;
    private GLSurfaceView.Renderer renderer;
    private GL10 gl = TestPackages.gl();

    /** Settings as the settings screen stores them: auto play on, motions with these prefixes. */
    static void settings(Application app, String... prefixes) {
        // Clearing the cached instances makes getInstance build new ones that read the preferences
        // written below, rather than keeping state from an earlier test.
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        ReflectionHelpers.setStaticField(CameraHelper.class, "instance", null);
        app.getSharedPreferences(AppSettings.PREFS_NAME, 0).edit()
                .putBoolean(app.getString(R.string.PREFS_KEY_ENABLE_AUTO_PLAY), true)
                .putStringSet(app.getString(R.string.PREFS_KEY_HIDDEN_ITEMS), new HashSet<String>(Arrays.asList(prefixes)))
                .commit();
        // Loaded before any activity is built, so the activity sees these values.
        AppSettings.getInstance().load();
        TestPackages.allowVoices();
        TestPackages.installLpk();
        // Built after the package is installed, so DataManager finds it.
        DataManager.createInstance();
    }

    /** The render view's renderer, which the GL thread would run. */
    static GLSurfaceView.Renderer renderer(Live2DActivity activity) {
        DefaultRenderView view = (DefaultRenderView) ((android.view.ViewGroup) activity.findViewById(R.id.model)).getChildAt(0);
        // mRenderer is GLSurfaceView's private field; calling it directly puts the GL work on the
        // test thread.
        return ReflectionHelpers.getField(view, "mRenderer");
    }

    /** A click as a user gives it, not within the throttle's interval of the last one. */
    static void click(Live2DActivity activity, int id) {
        // Zeroing the last click time makes the throttle treat this click as far from the previous
        // one, so clicks made quickly one after another in a test are not dropped.
        ReflectionHelpers.setStaticField(Throttle.class, "lastTimeMillis", 0L);
        activity.findViewById(id).performClick();
        // Runs what the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings(app, "start", "tap");
    }

    private void start() {
        activity = Robolectric.buildActivity(Live2DActivity.class).setup().get();
        renderer = renderer(activity);
        // Created and then sized, as the host does before the first onDrawFrame.
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, WIDTH, HEIGHT);
    }

    private Live2DModel frame() {
        // Each frame advances loading and motions; idling runs what the frame posted to the main
        // thread before model 0 is read.
        renderer.onDrawFrame(gl);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.modelManager.getModel(0);
    }

    private void tap() {
        View view = ((android.view.ViewGroup) activity.findViewById(R.id.model)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap; a second of looper time lets
        // delayed handlers run.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, WIDTH / 2, HEIGHT / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, WIDTH / 2, HEIGHT / 2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void selectionLoadsAndPlaysStart() {
        // A second package is installed, and DataManager is rebuilt so it lists both.
        TestPackages.installBpk();
        DataManager.createInstance();
        start();
        Live2DModel model = frame();
        assertTrue(model.loaded);
        assertEquals(TestPackages.CHARACTER, DataManager.getInstance().getSelectedCharacter().character);
        // nothing saved yet: the first background is shown
        assertNotNull(activity.modelManager.getBackground());
        // "start" plays on load, at the top priority (3), over the idle motion (1) of the same frame
        assertFalse(model.motionManager.reserveMotion(3));
    }

    @Test
    public void tapPlaysTapMotionWithItsVoice() {
        settings(app, "tap");
        start();
        Live2DModel model = frame();
        // No voice has been played before the tap.
        assertNull(ReflectionHelpers.getField(model, "mediaPlayer"));
        tap();
        MediaPlayer voice = ReflectionHelpers.getField(model, "mediaPlayer");
        // The tap's motion and its voice are both still running.
        assertTrue(voice.isPlaying());
        assertFalse(model.motionManager.isFinished());
    }

    @Test
    public void motionWithoutAllowedPrefixPlaysNothing() {
        // Only "flick" is allowed, so the tap motion is filtered out and no voice starts.
        settings(app, "flick");
        start();
        Live2DModel model = frame();
        tap();
        assertNull(ReflectionHelpers.getField(model, "mediaPlayer"));
    }

    @Test
    public void actionShowsNextExpression() {
        start();
        Live2DModel model = frame();
        assertTrue(model.expressionManager.isFinished());
        click(activity, R.id.btn_action);
        // The first click moves to expression index 0.
        assertEquals(0, DataManager.getInstance().getExpressionIndex());
        assertFalse(model.expressionManager.isFinished());
    }

    @Test
    public void actionBeforeTheModelIsReadyToasts() {
        start();
        // No frame has been drawn, so the model is not loaded yet.
        click(activity, R.id.btn_action);
        assertEquals(app.getString(R.string.info_model_loading), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applyToWallpaperStoresSelectionAndBroadcasts() {
        start();
        // One frame loads the model before it is applied.
        frame();
        DataManager data = DataManager.getInstance();
        click(activity, R.id.btn_exit);
        // The selection is stored under the "pref" name, with the character's scale beside it.
        CharacterSelection stored = SettingsStore.loadCharacterSelection(app, "pref");
        assertEquals(data.getSelectedCharacterIndex(), stored.characterId);
        assertEquals(data.getSelectedCostumeIndex(), stored.costumeId);
        assertEquals(2.2f, SettingsStore.loadCharacterPrefs(app, stored.characterId).scale, 0.001f);
        assertEquals(app.getString(R.string.info_apply_desktop), ShadowToast.getTextOfLatestToast());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent is the update the wallpaper side listens for.
        assertEquals("action_live2d_update", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void adjustScalesTheModelAndSaveStoresIt() {
        start();
        Live2DModel model = frame();
        click(activity, R.id.btn_adjust);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // the third bar is the scale, in hundredths
        ((SeekBar) dialog.findViewById(R.id.seek_offset_y)).setProgress(150);
        frame();
        // A progress of 150 in hundredths gives 150 / 100 = 1.5, which the model uses from the
        // next frame.
        assertEquals(1.5f, model.modelMatrix.getWidth(), 0.001f);
        // Only the positive button stores the scale.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.5f, SettingsStore.loadCharacterPrefs(app, DataManager.getInstance().getSelectedCharacterIndex()).scale, 0.001f);
    }
}
