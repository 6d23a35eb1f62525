package jp.telvifen.h;

/**
 * Stand-in for the Live2D runtime's platform loader interface, which the app implements: it reads
 * the model's files for the runtime.
 */
public interface a_2 {

    /** The file's bytes. */
    byte[] a(String path);

    /** The file's text. */
    String b(String path);

    /** Loads texture number no of the model. */
    void a(jp.telvifen.RuntimeModel model, int no, String path);

    void c(String log);

    /** Loads the model from a .moc file. */
    jp.telvifen.RuntimeModel d(String path) throws jp.telvifen.exception.LoadException;
}
