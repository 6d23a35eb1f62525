package jp.telvifen;

/**
 * Stand-in for the Live2D runtime's entry point (the runtime is not served and no renderer is
 * rebuilt): a() initialises the runtime once.
 */
public final class c_2 {

    private static boolean initialized;

    public static void a() {
        initialized = true;
    }
}
