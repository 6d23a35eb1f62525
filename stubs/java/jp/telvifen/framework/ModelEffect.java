package jp.telvifen.framework;

/**
 * Stand-in for the Live2D runtime's physics and pose: applies nothing (no simulation is rebuilt).
 */
public final class ModelEffect {

    public void updateParam(jp.telvifen.RuntimeModel model) {
    }
}
