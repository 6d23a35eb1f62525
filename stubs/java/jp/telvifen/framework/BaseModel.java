package jp.telvifen.framework;

import java.util.HashMap;
import java.util.Map;

import jp.telvifen.RuntimeModel;
import jp.telvifen.exception.LoadException;
import jp.telvifen.motion.ExpressionMotion;
import jp.telvifen.motion.Motion;
import jp.telvifen.motion.MotionQueue;
import jp.telvifen.util.TimeUtil;

/**
 * Stand-in for the Live2D runtime's base model (no renderer is rebuilt): loads what the app hands
 * it through the platform loader and holds the model, its matrix, expressions, motions, motion
 * and expression managers, eye blink, physics, pose and the values the app drives.
 */
public class BaseModel {

    public RuntimeModel runtimeModel;
    public ModelMatrix modelMatrix;
    /** Expressions by name. */
    public Map<String, Motion> expressions = new HashMap<String, Motion>();
    /** Motions by name. */
    public Map<String, Motion> motions = new HashMap<String, Motion>();
    public MotionManager motionManager = new MotionManager();
    public MotionQueue expressionManager = new MotionQueue();
    public EyeBlink eyeBlink;
    public ModelEffect physics;
    public ModelEffect pose;
    public boolean loaded;
    public boolean loading;
    /** Opacity and its step a frame. */
    public float opacity = 1;
    public float opacityStep;
    /** Lip sync on, mouth opening. */
    public boolean lipSync;
    public float lipSyncValue;
    public float tilt;
    public float dragX;
    public float dragY;
    /** Start time (TimeUtil.now()). */
    public long startTime = TimeUtil.now();

    /** Loads the .moc; the model's width in the view is 2, centred. */
    public void loadModelData(String path) throws LoadException {
        runtimeModel = PlatformManager.getPlatformLoader().loadModel(path);
        modelMatrix = new ModelMatrix(runtimeModel.getCanvasWidth(), runtimeModel.getCanvasHeight());
        modelMatrix.setWidth(2);
        modelMatrix.setCenterPosition(0, 0);
    }

    /** Loads texture number no. */
    public void loadTexture(int no, String path) {
        PlatformManager.getPlatformLoader().loadTexture(runtimeModel, no, path);
    }

    public void loadExpression(String name, String path) {
        expressions.put(name, new ExpressionMotion(PlatformManager.getPlatformLoader().loadBytes(path)));
    }

    /** Physics. */
    public void loadPhysics(String path) {
        physics = new ModelEffect();
    }

    /** Pose. */
    public void loadPose(String path) {
        pose = new ModelEffect();
    }

    /** Loads a motion (.mtn); one without frames has the duration 0. */
    public Motion loadMotion(String name, String path) {
        Motion motion = new Motion(PlatformManager.getPlatformLoader().loadBytes(path));
        if (motion.getDuration() == 0) PlatformManager.getPlatformLoader().log("motion without frames: " + path);
        return motion;
    }
}
