/*
 * Loads models from installed test packages the way the viewer does: DataManager.createInstance
 * scans the folder, TestPackages.select picks the character's first costume, and
 * Live2DModel.loadModel reads it through the no-op GL10 from TestPackages.gl(). One test checks
 * that both a plain and an encrypted package load, with the expression, the initial parameter and
 * the layout applied; the other checks that a model.json with no textures and an empty .moc each
 * leave loaded false.
 */
package com.dalvino.live2d.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalvino.live2d.TestPackages;
import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.manager.Live2DManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Live2DModelTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // sets the runtime's platform loader, as the viewer does
        new Live2DManager(app);
    }

    /** Loads the character's first costume as Live2DManager does. */
    private Live2DModel load(String character) {
        // A new instance scans the package folder, so load must be called only after the test has
        // installed its packages.
        DataManager manager = DataManager.createInstance();
        TestPackages.select(manager, character);
        Live2DModel model = new Live2DModel();
        boolean loaded = model.loadModel(TestPackages.gl(), app, manager.getSelectedPackageFile(),
                manager.getSelectedCostumeFile(), manager.getSelectedVersion());
        // The return value and the loaded field must agree.
        assertEquals(loaded, model.loaded);
        return model;
    }

    @Test
    public void selectedCostumeLoads() {
        TestPackages.installLpk();
        TestPackages.installEncryptedLpk();

        Live2DModel model = load(TestPackages.CHARACTER);
        assertTrue(model.loaded);
        assertTrue(model.expressions.containsKey("smile"));
        // model.json's init_params sets PARAM_CHEEK to 0.5.
        assertEquals(0.5f, model.runtimeModel.getParamFloat("PARAM_CHEEK"), 0);
        // the layout of model.json places the model
        assertEquals(0.1f, DataManager.getInstance().getCurrentTransform().offsetY, 0.001f);
        assertEquals(2.2f, DataManager.getInstance().getCurrentTransform().scale, 0.001f);

        // the encrypted package's moc and texture are decrypted on the way
        assertTrue(load("Bob").loaded);
    }

    @Test
    public void modelWithoutTexturesOrWithEmptyMocFailsToLoad() {
        Map<String, byte[]> noTextures = TestPackages.modelEntries("chara/");
        // This model.json names only the .moc and has no textures list.
        noTextures.put(TestPackages.MODEL_JSON, "{\"model\":\"alice.moc\"}".getBytes(StandardCharsets.UTF_8));
        TestPackages.installLpk("a.lpk", TestPackages.config("a", "", false, "NoTex", "c", TestPackages.MODEL_JSON), false, noTextures);
        Map<String, byte[]> emptyMoc = TestPackages.modelEntries("chara/");
        // A zero-byte .moc.
        emptyMoc.put("chara/alice.moc", new byte[0]);
        TestPackages.installLpk("b.lpk", TestPackages.config("b", "", false, "NoMoc", "c", TestPackages.MODEL_JSON), false, emptyMoc);

        for (String character : new String[] {"NoTex", "NoMoc"}) {
            Live2DModel model = load(character);
            assertFalse(character, model.loaded);
            // A failed load still leaves loading set, and this asserts it, so a change to that
            // flag shows up here.
            assertTrue(character, model.loading);
        }
    }
}
