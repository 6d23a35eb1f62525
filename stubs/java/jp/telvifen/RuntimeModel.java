package jp.telvifen;

import java.util.HashMap;

/**
 * Stand-in for the Live2D runtime's model (no renderer is rebuilt): it keeps parameter values and
 * part opacities, saves and restores them, and knows no draw data, as the stand-in reads no .moc.
 */
public class RuntimeModel {

    /** The stand-in reads no canvas size from the .moc: every model has this square canvas. */
    public static final float CANVAS_SIZE = 1000f;

    private final HashMap<String, Float> params = new HashMap<String, Float>();
    private final HashMap<String, Float> saved = new HashMap<String, Float>();
    private final HashMap<String, Float> parts = new HashMap<String, Float>();

    /** The parameter's value, 0 when it was never set. */
    public float getParamFloat(String id) {
        Float value = params.get(id);
        return value == null ? 0 : value;
    }

    public void setParamFloat(String id, float value) {
        params.put(id, value);
    }

    /** Sets the value blended with the current one by weight. */
    public void setParamFloat(String id, float value, float weight) {
        params.put(id, getParamFloat(id) * (1 - weight) + value * weight);
    }

    /** Adds value times weight. */
    public void addToParamFloat(String id, float value, float weight) {
        params.put(id, getParamFloat(id) + value * weight);
    }

    /** Sets a part's opacity. */
    public void setPartsOpacity(String partId, float opacity) {
        parts.put(partId, opacity);
    }

    /** Saves the parameters. */
    public void saveParam() {
        saved.clear();
        saved.putAll(params);
    }

    /** Restores the saved parameters. */
    public void loadParam() {
        params.clear();
        params.putAll(saved);
    }

    /** Update: nothing to deform in the stand-in. */
    public void update() {
    }

    /** Draw: see the Android model. */
    public void draw() {
    }

    /** Releases the model. */
    public void release() {
        params.clear();
        saved.clear();
    }

    /** The draw data's index: -1, the stand-in knows no draw data. */
    public int getDrawDataIndex(String drawDataId) {
        return -1;
    }

    /** The draw data's points: none. */
    public float[] getDrawDataPoints(int drawDataIndex) {
        return new float[0];
    }

    public float getCanvasWidth() {
        return CANVAS_SIZE;
    }

    public float getCanvasHeight() {
        return CANVAS_SIZE;
    }
}
