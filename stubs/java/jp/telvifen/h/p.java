package jp.telvifen.h;

/**
 * Stand-in for the Live2D runtime's view matrix: the matrix (c) from the screen to the view.
 */
public final class p extends c {
}
