package com.dalvino.live2d;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalvino.live2d.manager.CharacterEntry;
import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.util.FileLoader;
import com.dalvino.live2d.util.LinkedSparseArray;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.khronos.opengles.GL10;

/**
 * Test data built in code: a few-kB .lpk (config.mlve and one model under chara/: model.json, a
 * .moc, a 1x1 texture, one .mtn for every motion group, one expression, a voice on "tap"), its
 * encrypted variant, a .bpk with a PNG and a JPG, installed where DataManager scans; a GL10 that
 * does nothing; voices that Robolectric's MediaPlayer accepts.
 */
public final class TestPackages {

    public static final String CHARACTER = "Alice";
    public static final String COSTUME = "Default";
    public static final String MODEL_JSON = "chara/model.json";
    /** Motion groups of the test model; "tap" has the voice chara/voice.mp3. */
    public static final String[] GROUPS = {"idle", "tap", "flick", "start", "leave", "shake", "cos_change", "shot", "pinch"};

    private TestPackages() {
    }

    public static String text(String s) {
        return s.replace('\'', '"');
    }

    /** A 1x1 image in the format ("png", "jpg") and colour. */
    public static byte[] image(String format, int rgb) {
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The model's entries under dir (e.g. "chara/"), model.json first. */
    public static Map<String, byte[]> modelEntries(String dir) {
        StringBuilder motions = new StringBuilder();
        for (String group : GROUPS) {
            motions.append(motions.length() == 0 ? "" : ",").append("'").append(group).append("':[{'file':'motion.mtn'")
                    .append(group.equals("tap") ? ",'sound':'voice.mp3','fade_in':200,'fade_out':200" : "").append("}]");
        }
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        entries.put(dir + "model.json", text("{'name':'alice','model':'alice.moc','textures':['tex.png'],"
                + "'expressions':[{'name':'smile','file':'smile.exp.json'}],'motions':{" + motions + "},"
                + "'layout':{'center_x':0,'center_y':0.1,'width':2.2},"
                + "'init_params':[{'id':'PARAM_CHEEK','value':0.5}]}").getBytes(StandardCharsets.UTF_8));
        entries.put(dir + "alice.moc", "moc\n\0\0\0\0test".getBytes(StandardCharsets.UTF_8));
        entries.put(dir + "tex.png", image("png", 0xff8040));
        // 30 frames at 30 fps: one second
        float[] frames = new float[30];
        for (int i = 0; i < frames.length; i++) frames[i] = i;
        entries.put(dir + "motion.mtn", ("# test motion\n$fps=30\nPARAM_ANGLE_X=" + Arrays.toString(frames).replaceAll("[\\[\\] ]", "") + "\n")
                .getBytes(StandardCharsets.UTF_8));
        entries.put(dir + "smile.exp.json", text("{'type':'Live2D Expression','fade_in':100,'fade_out':100,"
                + "'params':[{'id':'PARAM_MOUTH_FORM','val':1,'calc':'set'}]}").getBytes(StandardCharsets.UTF_8));
        entries.put(dir + "voice.mp3", "ID3 test voice".getBytes(StandardCharsets.UTF_8));
        return entries;
    }

    /** config.mlve of a package with one character; costumes as name, path pairs. */
    public static byte[] config(String id, String version, boolean encrypt, String character, String... costumes) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < costumes.length; i += 2) {
            list.append(i == 0 ? "" : ",").append("{'name':'").append(costumes[i]).append("','path':'").append(costumes[i + 1]).append("'}");
        }
        return text("{'type':'','name':'" + id + " package','id':'" + id + "','version':'" + version + "','appversion':'',"
                + "'encrypt':'" + encrypt + "','list':[{'character':'" + character + "','costume':[" + list + "]}]}")
                .getBytes(StandardCharsets.UTF_8);
    }

    /** Writes the zip; returns it. */
    public static File zip(File file, Map<String, byte[]> entries) {
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(entry.getKey()));
                out.write(entry.getValue());
                out.closeEntry();
            }
            out.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    /** The folder the app scans for packages. */
    public static File packageDir() {
        File dir = FileLoader.getFilesDirectory();
        dir.mkdirs();
        return dir;
    }

    /**
     * Installs an .lpk with config.mlve and the entries. Encrypted: the entries the app decrypts
     * (FileLoader.ENCRYPTED_SUFFIXES) are run through FileLoader.d(block, true) in 1024-byte blocks.
     */
    public static File installLpk(String fileName, byte[] config, boolean encrypt, Map<String, byte[]> entries) {
        Map<String, byte[]> all = new LinkedHashMap<String, byte[]>();
        all.put(FileLoader.CONFIG_FILE_NAME, config);
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            byte[] data = entry.getValue().clone();
            for (String suffix : FileLoader.ENCRYPTED_SUFFIXES) {
                if (encrypt && entry.getKey().endsWith(suffix)) data = encrypt(data);
            }
            all.put(entry.getKey(), data);
        }
        return zip(new File(packageDir(), fileName), all);
    }

    private static byte[] encrypt(byte[] data) {
        for (int i = 0; i < data.length; i += 1024) {
            byte[] block = Arrays.copyOfRange(data, i, Math.min(data.length, i + 1024));
            FileLoader.d(block, true);
            System.arraycopy(block, 0, data, i, block.length);
        }
        return data;
    }

    /** test.lpk (id "test"): character Alice, costume Default (chara/model.json), version tag as given. */
    public static File installLpk(String version, Map<String, byte[]> extraEntries) {
        Map<String, byte[]> entries = modelEntries("chara/");
        entries.putAll(extraEntries);
        return installLpk("test.lpk", config("test", version, false, CHARACTER, COSTUME, MODEL_JSON), false, entries);
    }

    /** test.lpk as a plain model. */
    public static File installLpk() {
        return installLpk("", new LinkedHashMap<String, byte[]>());
    }

    /** locked.lpk (id "locked"): the same model, encrypted; character Bob, costume Locked. */
    public static File installEncryptedLpk() {
        return installLpk("locked.lpk", config("locked", "", true, "Bob", "Locked", MODEL_JSON), true, modelEntries("chara/"));
    }

    /** backgrounds.bpk: red.png and blue.jpg. */
    public static File installBpk() {
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        entries.put("red.png", image("png", 0xff0000));
        entries.put("blue.jpg", image("jpg", 0x0000ff));
        return zip(new File(packageDir(), "backgrounds.bpk"), entries);
    }

    /** The key of the character (e.g. CHARACTER), -1 when it isn't installed. */
    public static int characterKey(DataManager manager, String character) {
        LinkedSparseArray<CharacterEntry> characters = manager.getCharacters();
        for (int i = 0; i < characters.size(); i++) {
            if (characters.getValueAt(i).character.equals(character)) return characters.getKeyAt(i);
        }
        return -1;
    }

    /** Selects the character's first costume, as the costume list does. */
    public static void select(DataManager manager, String character) {
        int key = characterKey(manager, character);
        manager.selectCostume(key, manager.getCostumes(key).getKeyAt(0));
    }

    /** Lets Robolectric's MediaPlayer take any data source (a one-second sound), as a device plays any voice. */
    public static void allowVoices() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
    }

    /** A GL10 that draws nothing; glGenTextures hands out ids 1, 2, ... */
    public static GL10 gl() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, new InvocationHandler() {
            private int next = 1;

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("glGenTextures")) {
                    int[] ids = (int[]) args[1];
                    for (int i = 0; i < (Integer) args[0]; i++) ids[(Integer) args[2] + i] = next++;
                }
                Class<?> type = method.getReturnType();
                if (type == int.class) return 0;
                if (type == boolean.class) return false;
                if (method.getName().equals("toString")) return "GL10 proxy";
                return null;
            }
        });
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** The device with this id starts the app: Robolectric's TelephonyManager gives it, onCreate reads it. */
    public static void bootDevice(String deviceId) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE))
                .setDeviceId(deviceId);
        app.onCreate();
    }
}
