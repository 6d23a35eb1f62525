package jp.telvifen;

/**
 * Stand-in for the Live2D runtime's entry point (the runtime is not served and no renderer is
 * rebuilt).
 */
public final class Live2DRuntime {

    /** Nothing to set up in the stand-in. */
    public static void init() {
    }
}
