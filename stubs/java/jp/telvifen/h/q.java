package jp.telvifen.h;

/**
 * Stand-in for the Live2D runtime's platform manager: holds the platform loader.
 */
public final class q {

    private static a_2 loader;

    public static void a(a_2 platformLoader) {
        loader = platformLoader;
    }

    public static a_2 a() {
        return loader;
    }
}
