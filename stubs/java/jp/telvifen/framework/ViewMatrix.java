package jp.telvifen.framework;

/**
 * Stand-in for the Live2D runtime's view matrix: the matrix from the screen to the view.
 */
public final class ViewMatrix extends Matrix44 {
}
