package jp.telvifen.framework;

import jp.telvifen.util.TimeUtil;

/**
 * Stand-in for the Live2D runtime's eye blink: closes and opens both eyes every few seconds.
 */
public final class EyeBlink {

    private long next = TimeUtil.now() + 3000;

    public void updateParam(jp.telvifen.RuntimeModel model) {
        long t = TimeUtil.now() - next;
        float open = 1;
        if (t >= 300) {
            next = TimeUtil.now() + 2000 + (long) (Math.random() * 3000);
        } else if (t >= 150) {
            open = (t - 150) / 150f;
        } else if (t >= 100) {
            open = 0;
        } else if (t >= 0) {
            open = 1 - t / 100f;
        }
        model.setParamFloat("PARAM_EYE_L_OPEN", open);
        model.setParamFloat("PARAM_EYE_R_OPEN", open);
    }
}
