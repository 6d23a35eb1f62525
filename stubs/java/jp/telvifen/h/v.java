package jp.telvifen.h;

/**
 * Stand-in for the Live2D runtime's physics and pose: applies nothing (no simulation is rebuilt).
 */
public final class v {

    public void a(jp.telvifen.RuntimeModel model) {
    }
}
