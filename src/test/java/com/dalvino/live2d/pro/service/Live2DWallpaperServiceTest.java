/*
 * Drives the live wallpaper through the steps a wallpaper host would take, then checks what the
 * shared DataManager and the engine's model manager end up holding. Each test saves a selection
 * under the "pref" name with choose. It then calls show, which resolves the service from the
 * wallpaper meta-data, creates its engine, brings up the surface and renderer by hand, and waits
 * out the delayed settings load. frame draws one GL frame and drains the main looper, so work
 * posted by the draw has run before the assertions. Preferences and selections must be written
 * before show, or before the broadcast or alarm that makes the engine read them again.
 */
package com.dalvino.live2d.pro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import com.dalvino.live2d.TestPackages;
import com.dalvino.live2d.manager.CharacterSelection;
import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.manager.SettingsStore;
import com.dalvino.live2d.model.Live2DModel;
import com.dalvino.live2d.pro.AppSettings;
import com.dalvino.live2d.pro.R;
import com.dalvino.live2d.util.LinkedSparseArray;
import com.dalvino.live2d.util.SoundMeter;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * The live wallpaper as the wallpaper manager runs it: the test plays the host (engine creation,
 * surface callbacks, the GL thread's frames).
 */
@RunWith(RobolectricTestRunner.class)
public class Live2DWallpaperServiceTest {

    private Application app;
    /**
     * Set only by show; frame and the assertions read engine.manager, so each test must call show
     * before frame.
     */
    private WallpaperEngine engine;
    /**
     * Taken from the GL engine in show; no GL thread runs, so frame calls its onDrawFrame directly
     * with the shared gl.
     */
    private GLSurfaceView.Renderer renderer;
    private final GL10 gl = TestPackages.gl();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before every test, so each test starts with both packages installed and a
        // DataManager built from them.
        installTwoPackages();
    }

    /** test.lpk (Alice) and two.lpk (Carol, costume Here), read by DataManager. */
    static void installTwoPackages() {
        TestPackages.installLpk();
        TestPackages.installLpk("two.lpk", TestPackages.config("two", "", false, "Carol", "Here", TestPackages.MODEL_JSON),
                false, TestPackages.modelEntries("chara/"));
        // Created after the packages are written so its lists include both; a test that adds
        // another package must create it again, as the rotation test does.
        DataManager.createInstance();
    }

    /** Saves the character's first costume and the background under the preference name, as "apply" does. */
    static void choose(Application app, String pref, String character, int background) {
        DataManager data = DataManager.getInstance();
        CharacterSelection selection = new CharacterSelection();
        selection.characterId = TestPackages.characterKey(data, character);
        selection.costumeId = data.getCostumes(selection.characterId).getKeyAt(0);
        selection.backgroundId = background;
        SettingsStore.saveCharacterSelection(app, pref, selection);
    }

    /**
     * Chooses the SharedPreferences putter by the value's runtime type: Boolean, then String, and
     * anything else is cast to a string set. commit writes synchronously, so the value is in place
     * before the next show or broadcast.
     */
    private void settings(String key, Object value) {
        if (value instanceof Boolean) {
            app.getSharedPreferences(AppSettings.PREFS_NAME, 0).edit().putBoolean(key, (Boolean) value).commit();
        } else if (value instanceof String) {
            app.getSharedPreferences(AppSettings.PREFS_NAME, 0).edit().putString(key, (String) value).commit();
        } else {
            app.getSharedPreferences(AppSettings.PREFS_NAME, 0).edit().putStringSet(key, (HashSet<String>) value).commit();
        }
    }

    /** The user picks the live wallpaper (its meta-data read); the host creates the service's engine and shows it. */
    private void show() throws Exception {
        // The service class comes from the first service answering the wallpaper interface and
        // from the class its meta-data names, so the test runs whichever class the manifest
        // declares.
        ResolveInfo picked = app.getPackageManager().queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE),
                PackageManager.GET_META_DATA).get(0);
        Class<? extends Live2DWallpaperService> serviceClass = Class.forName(new WallpaperInfo(app, picked).getServiceName())
                .asSubclass(Live2DWallpaperService.class);
        // setupService builds the service and runs its creation before an engine is asked for.
        Live2DWallpaperService service = Robolectric.setupService(serviceClass);
        engine = (WallpaperEngine) service.onCreateEngine();
        // Lifecycle calls in the order a host makes them: create, surface created, a 320 x 480
        // surface, then visible; the surface holders are null.
        engine.onCreate(null);
        engine.onSurfaceCreated(null);
        engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, 320, 480);
        engine.onVisibilityChanged(true);
        renderer = ((GLWallpaperService.GLEngine) engine).getRenderer();
        // The renderer is given the same 320 x 480 size as the surface.
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 320, 480);
        // the settings and the "pref" selection apply 500 ms after the surface exists
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private Live2DModel frame() {
        // Drawing comes first; idling then runs what the draw posted to the main thread, such as a
        // finished load or a toast.
        renderer.onDrawFrame(gl);
        shadowOf(Looper.getMainLooper()).idle();
        // The model in slot 0, which is null when nothing could be loaded, as the removed-package
        // test expects.
        return engine.manager.getModel(0);
    }

    @Test
    public void shownEngineLoadsPrefAndReloadsOnApply() throws Exception {
        // The selection is saved before show so the delayed load reads it.
        choose(app, "pref", TestPackages.CHARACTER, 0);
        show();
        Live2DModel model = frame();
        assertTrue(model.loaded);
        assertEquals(TestPackages.CHARACTER, DataManager.getInstance().getSelectedCharacter().character);

        choose(app, "pref", "Carol", 0);
        // The saved selection now names Carol; the broadcast makes the service reload, idle
        // delivers it, and the next frame shows Carol loaded from two.lpk.
        app.sendBroadcast(new Intent(Live2DWallpaperService.UPDATE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        model = frame();
        assertTrue(model.loaded);
        assertEquals("Carol", DataManager.getInstance().getSelectedCharacter().character);
        assertTrue(DataManager.getInstance().getSelectedPackageFile().endsWith("two.lpk"));
    }

    @Test
    public void rotationAlarmsMoveToTheNextChosenBackgroundAndCharacter() throws Exception {
        Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();
        images.put("a.png", TestPackages.image("png", 0xff0000));
        images.put("b.png", TestPackages.image("png", 0x00ff00));
        images.put("c.png", TestPackages.image("png", 0x0000ff));
        // A background package with three images; re-creating DataManager below re-reads the
        // package directory, so it lists three backgrounds.
        TestPackages.zip(new File(TestPackages.packageDir(), "three.bpk"), images);
        DataManager data = DataManager.createInstance();
        LinkedSparseArray<?> backgrounds = data.getBackgrounds();
        assertEquals(3, backgrounds.size());
        // The hidden-characters set holds Carol's position as a string: "0" when Carol is listed
        // first, otherwise "1".
        String carol = data.getCharacters().getValueAt(0).character.equals("Carol") ? "0" : "1";
        int second = backgrounds.getKeyAt(1);
        int third = backgrounds.getKeyAt(2);
        // positions 1 and 2 are chosen, the wallpaper shows 1: the next is 2, never 1 again
        choose(app, "pref", TestPackages.CHARACTER, second);
        settings(app.getString(R.string.PREFS_KEY_ENABLE_DEBUG), true);
        settings(app.getString(R.string.PREFS_KEY_SCALE_LEVEL), "15");
        settings(app.getString(R.string.PREFS_KEY_HIDDEN_PACKAGES), new HashSet<String>(Arrays.asList("1", "2")));
        // costumes every 5 minutes, of the chosen characters
        settings(app.getString(R.string.PREFS_KEY_ENABLE_VIBRATION), true);
        settings(app.getString(R.string.PREFS_KEY_MAX_FPS), "5");
        settings(app.getString(R.string.PREFS_KEY_ENABLE_NOTIFICATION), true);
        settings(app.getString(R.string.PREFS_KEY_HIDDEN_CHARACTERS), new HashSet<String>(Arrays.asList(carol)));
        // Alarms the engine schedules are set to fire as the main looper's clock is advanced, so
        // the idleFor calls below drive the rotation.
        ShadowAlarmManager.setAutoSchedule(true);
        show();
        frame();
        assertEquals(second, DataManager.getInstance().getBackgroundIndex());
        assertEquals(TestPackages.CHARACTER, DataManager.getInstance().getSelectedCharacter().character);

        // After five minutes the character has moved on to Carol, while the background is still
        // the second one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(frame().loaded);
        assertEquals("Carol", DataManager.getInstance().getSelectedCharacter().character);
        assertEquals(second, DataManager.getInstance().getBackgroundIndex());
        // Fifteen minutes in all: the background is now the third, the other chosen position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        frame();
        assertEquals(third, DataManager.getInstance().getBackgroundIndex());
        assertNotNull(engine.manager.getBackground());
    }

    @Test
    public void lipSyncMovesTheMouthWithTheVisualizerUntilTurnedOff() throws Exception {
        choose(app, "pref", TestPackages.CHARACTER, 0);
        show();
        Live2DModel model = frame();
        // SoundMeter's visualizer field is private, so it is read by reflection; it is already set
        // after show.
        Visualizer visualizer = ReflectionHelpers.getField(SoundMeter.getInstance(), "visualizer");
        shadowOf(visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                // unsigned 8-bit samples at 128 +- 100: a level of 1.0
                for (int i = 0; i < waveform.length; i++) waveform[i] = (byte) (i % 2 == 0 ? 228 : 28);
                // Returning SUCCESS lets the shadow hand the filled waveform to the capture
                // listener.
                return Visualizer.SUCCESS;
            }
        });
        // The capture delivers the waveform; the next frame copies its level into the model's
        // lipSyncValue.
        shadowOf(visualizer).triggerDataCapture();
        frame();
        assertEquals(1.0F, model.lipSyncValue, 0.001F);
        // Kept now because the field is cleared when lip sync turns off, and its state is checked
        // after that.
        Equalizer equalizer = ReflectionHelpers.getField(SoundMeter.getInstance(), "equalizer");

        settings(app.getString(R.string.PREFS_KEY_ENABLE_LIPSYNC), false);
        // This broadcast makes the engine re-read the preferences; idle delivers it before the
        // next frame.
        app.sendBroadcast(new Intent("action_live2d_pref_update"));
        shadowOf(Looper.getMainLooper()).idle();
        frame();
        // With lip sync off the value must be exactly 0, so the tolerance is 0.
        assertEquals(0.0F, model.lipSyncValue, 0.0F);
        assertNull(ReflectionHelpers.getField(SoundMeter.getInstance(), "visualizer"));
        // both audio effects are released (state 0, uninitialized), not only dropped
        assertEquals(0, (int) ReflectionHelpers.getField(visualizer, "mState"));
        assertEquals(0, (int) ReflectionHelpers.getField(equalizer, "mState"));

        // on again, until the wallpaper ends
        settings(app.getString(R.string.PREFS_KEY_ENABLE_LIPSYNC), true);
        app.sendBroadcast(new Intent("action_live2d_pref_update"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ReflectionHelpers.getField(SoundMeter.getInstance(), "visualizer"));
        // Ending the engine clears the visualizer even while lip sync is still on.
        engine.onDestroy();
        assertNull(ReflectionHelpers.getField(SoundMeter.getInstance(), "visualizer"));
    }

    @Test
    public void prefOfARemovedPackageShowsTheToast() throws Exception {
        choose(app, "pref", TestPackages.CHARACTER, 0);
        // two.lpk stays
        new File(TestPackages.packageDir(), "test.lpk").delete();
        show();
        assertNull(frame());
        assertEquals(app.getString(R.string.model_not_found_toast), ShadowToast.getTextOfLatestToast());
    }
}
