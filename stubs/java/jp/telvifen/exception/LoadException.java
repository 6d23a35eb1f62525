package jp.telvifen.exception;

/**
 * Stand-in for the Live2D runtime's load exception: a model that can't be loaded.
 */
public class LoadException extends Exception {

    public LoadException(String message) {
        super(message);
    }
}
