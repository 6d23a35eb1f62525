package jp.telvifen.h;

import java.util.HashMap;
import java.util.Map;

import jp.telvifen.framework.ModelMatrix;
import jp.telvifen.framework.PlatformManager;
import jp.telvifen.util.TimeUtil;

/**
 * Stand-in for the Live2D runtime's base model (no renderer is rebuilt): loads what the app hands
 * it through the platform loader and holds the model, its matrix, expressions, motions, motion
 * and expression managers, eye blink, physics, pose and the values the app drives.
 */
public class b {

    /** The model. */
    public jp.telvifen.RuntimeModel d_3;
    /** The model matrix. */
    public ModelMatrix e;
    /** Expressions by name. */
    public Map<String, jp.telvifen.motion.Motion> f = new HashMap<String, jp.telvifen.motion.Motion>();
    /** Motions by name. */
    public Map<String, jp.telvifen.motion.Motion> g_3 = new HashMap<String, jp.telvifen.motion.Motion>();
    public g h = new g();
    public jp.telvifen.motion.MotionQueue i = new jp.telvifen.motion.MotionQueue();
    public e j;
    public v k;
    public v l_2;
    /** Loaded, loading. */
    public boolean n;
    public boolean o;
    /** Opacity and its step a frame. */
    public float p = 1;
    public float q_2;
    /** Lip sync on, mouth opening. */
    public boolean r_2;
    public float s;
    /** Tilt, drag x and y. */
    public float t;
    public float w;
    public float x;
    /** Start time (TimeUtil.now()). */
    public long y = TimeUtil.now();

    /** Loads the .moc; the model's width in the view is 2, centred. */
    public void a(String path) throws jp.telvifen.exception.LoadException {
        d_3 = PlatformManager.getPlatformLoader().loadModel(path);
        e = new ModelMatrix(d_3.getCanvasWidth(), d_3.getCanvasHeight());
        e.setWidth(2);
        e.setCenterPosition(0, 0);
    }

    /** Loads texture number no. */
    public void a(int no, String path) {
        PlatformManager.getPlatformLoader().loadTexture(d_3, no, path);
    }

    public void b(String name, String path) {
        f.put(name, new jp.telvifen.motion.ExpressionMotion(PlatformManager.getPlatformLoader().loadBytes(path)));
    }

    /** Physics. */
    public void c(String path) {
        k = new v();
    }

    /** Pose. */
    public void b(String path) {
        l_2 = new v();
    }

    /** Loads a motion (.mtn); one without frames has the duration 0. */
    public jp.telvifen.motion.Motion a(String name, String path) {
        jp.telvifen.motion.Motion motion = new jp.telvifen.motion.Motion(PlatformManager.getPlatformLoader().loadBytes(path));
        if (motion.getDuration() == 0) PlatformManager.getPlatformLoader().log("motion without frames: " + path);
        return motion;
    }
}
