package com.dalvino.live2d.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dalvino.live2d.TestPackages;
import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.manager.Live2DManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Live2DModelTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestPackages.allowVoices();
        // sets the runtime's platform loader, as the viewer does
        new Live2DManager(app);
    }

    /** Loads the character's first costume as Live2DManager does. */
    private Live2DModel load(String character) {
        DataManager manager = DataManager.createInstance();
        TestPackages.select(manager, character);
        Live2DModel model = new Live2DModel();
        boolean loaded = model.loadModel(TestPackages.gl(), app, manager.getSelectedPackageFile(),
                manager.getSelectedCostumeFile(), manager.getModelSettings());
        assertEquals(loaded, model.n);
        return model;
    }

    @Test
    public void selectedCostumeLoads() {
        TestPackages.installLpk();
        TestPackages.installEncryptedLpk();

        Live2DModel model = load(TestPackages.CHARACTER);
        assertTrue(model.n);
        assertTrue(model.f.containsKey("smile"));
        assertEquals(0.5f, model.d_3.a("PARAM_CHEEK"), 0);
        // the layout of model.json places the model
        assertEquals(0.1f, DataManager.getInstance().getCurrentTransform().offsetY, 0.001f);
        assertEquals(2.2f, DataManager.getInstance().getCurrentTransform().scale, 0.001f);

        // the encrypted package's moc and texture are decrypted on the way
        assertTrue(load("Bob").n);
    }

    @Test
    public void motionPlaysWithTheTypesVoiceTextAndExpression() {
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        StringBuilder lines = new StringBuilder();
        // every voice is voice_001; column 2 is the expression (1 = smile), column 3 the motion
        for (int i = 1; i <= 25; i++) lines.append("1,Line ").append(i).append(",1,1\n");
        files.put("chara/voice_text.txt", lines.toString().getBytes(StandardCharsets.UTF_8));
        files.put("chara/AudioClip/voice_001.mp3", "ID3 voice".getBytes(StandardCharsets.UTF_8));
        TestPackages.installLpk("BattleGirl", files);
        Live2DModel model = load(TestPackages.CHARACTER);

        model.startMotion("tap", 2, true, true);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(model.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(model.mediaPlayer).getState());
        assertFalse(model.h.a());
        assertEquals(0, model.getExpressionIndex());
        String serif = ShadowToast.getTextOfLatestToast();
        int line = Integer.parseInt(serif.substring("Line ".length()));
        assertTrue("a tap voice: " + serif, line >= 1 && line <= 19);
    }

    @Test
    public void plainModelPlaysItsModelJsonSound() {
        TestPackages.installLpk();
        Live2DModel model = load(TestPackages.CHARACTER);

        model.startMotion("tap", 2, true, false);
        shadowOf(Looper.getMainLooper()).idle();

        // chara/voice.mp3 was found and plays
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(model.mediaPlayer).getState());
        assertFalse(model.h.a());
    }

    @Test
    public void modelWithoutTexturesOrWithEmptyMocFailsToLoad() {
        Map<String, byte[]> noTextures = TestPackages.modelEntries("chara/");
        noTextures.put(TestPackages.MODEL_JSON, "{\"model\":\"alice.moc\"}".getBytes(StandardCharsets.UTF_8));
        TestPackages.installLpk("a.lpk", TestPackages.config("a", "", false, "NoTex", "c", TestPackages.MODEL_JSON), false, noTextures);
        Map<String, byte[]> emptyMoc = TestPackages.modelEntries("chara/");
        emptyMoc.put("chara/alice.moc", new byte[0]);
        TestPackages.installLpk("b.lpk", TestPackages.config("b", "", false, "NoMoc", "c", TestPackages.MODEL_JSON), false, emptyMoc);

        for (String character : new String[] {"NoTex", "NoMoc"}) {
            Live2DModel model = load(character);
            assertFalse(character, model.n);
            assertTrue(character, model.o);
        }
    }
}
