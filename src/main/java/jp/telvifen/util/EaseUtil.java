/*
 * Maps progress onto a sine ease-in-out curve, 0.5 - cos(pi * in) / 2, clamping inputs below 0 to
 * 0 and above 1 to 1.
 */
package jp.telvifen.util;

public final class EaseUtil {
    public static float easeInOutSine(float in) {
        float out;
        if (in < 0.0f) {
            out = 0.0f;
        } else if (in > 1.0f) {
            out = 1.0f;
        } else {
            out = (float) (0.5d - (Math.cos(MathUtil.PI_F * in) * 0.5d));
        }
        return out;
    }
}
