package jp.telvifen.motion;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Stand-in for the Live2D runtime's motion: reads a .mtn (lines "$fps=30" and "PARAM_ID=v0,v1,..."
 * one value a frame; "#" comments), knows its duration and sets the parameters' values at a time,
 * with fade in and fade out.
 */
public class Motion {

    int fadeIn = 1000;
    int fadeOut = 1000;
    /** Milliseconds; -1 plays until it is stopped. */
    int duration = -1;
    private float fps = 30;
    private final ArrayList<String> ids = new ArrayList<String>();
    private final ArrayList<float[]> curves = new ArrayList<float[]>();

    protected Motion() {
    }

    public Motion(byte[] mtn) {
        int frames = 0;
        for (String line : new String(mtn, Charset.forName("UTF-8")).split("\n")) {
            line = line.trim();
            int eq = line.indexOf('=');
            if (line.startsWith("#") || eq < 0) continue;
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            try {
                if (key.equals("$fps")) {
                    fps = Float.parseFloat(value);
                } else if (!key.startsWith("$") && key.indexOf(':') < 0) {
                    String[] items = value.split(",");
                    float[] curve = new float[items.length];
                    for (int i = 0; i < items.length; i++) curve[i] = Float.parseFloat(items[i].trim());
                    ids.add(key);
                    curves.add(curve);
                    frames = Math.max(frames, curve.length);
                }
            } catch (NumberFormatException e) {
                // a line that is no number list is skipped
            }
        }
        duration = (int) (frames * 1000 / fps);
    }

    public void setFadeIn(int fadeInMillis) {
        fadeIn = fadeInMillis;
    }

    public void setFadeOut(int fadeOutMillis) {
        fadeOut = fadeOutMillis;
    }

    /** The duration in milliseconds; 0 for a motion without frames. */
    public int getDuration() {
        return duration;
    }

    /** Sets the model's parameters at time ms after the start, by weight. */
    protected void updateParam(jp.telvifen.RuntimeModel model, long time, float weight) {
        float frame = time * fps / 1000f;
        for (int i = 0; i < ids.size(); i++) {
            float[] curve = curves.get(i);
            int f = Math.min((int) frame, curve.length - 1);
            float value = f + 1 < curve.length ? curve[f] + (curve[f + 1] - curve[f]) * (frame - f) : curve[f];
            model.setParamFloat(ids.get(i), value, weight);
        }
    }
}
