package jp.telvifen.framework;

/**
 * Stand-in for the Live2D runtime's platform loader interface, which the app implements: it reads
 * the model's files for the runtime.
 */
public interface PlatformLoader {

    /** The file's bytes. */
    byte[] loadBytes(String path);

    /** The file's text. */
    String loadString(String path);

    /** Loads texture number no of the model. */
    void loadTexture(jp.telvifen.RuntimeModel model, int no, String path);

    void log(String message);

    /** Loads the model from a .moc file. */
    jp.telvifen.RuntimeModel loadModel(String path) throws jp.telvifen.exception.LoadException;
}
