package jp.telvifen.framework;

/**
 * Stand-in for the Live2D runtime's platform manager: holds the platform loader.
 */
public final class PlatformManager {

    private static PlatformLoader loader;

    public static void setPlatformLoader(PlatformLoader platformLoader) {
        loader = platformLoader;
    }

    public static PlatformLoader getPlatformLoader() {
        return loader;
    }
}
