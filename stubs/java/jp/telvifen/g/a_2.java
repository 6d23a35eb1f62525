package jp.telvifen.g;

/**
 * Stand-in for the Live2D runtime's load exception: a model that can't be loaded.
 */
public class a_2 extends Exception {

    public a_2(String message) {
        super(message);
    }
}
