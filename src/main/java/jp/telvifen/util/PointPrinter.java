/*
 * Prints rows * cols interleaved (x, y) pairs from pts to standard output, one grid row per line,
 * each coordinate 7 wide with 3 decimals, then a blank line.
 */
package jp.telvifen.util;

public final class PointPrinter {
    private static void printPoints(float[] pts, int cols, int rows) {
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int index = ((row * cols) + col) * 2;
                System.out.printf("(% 7.3f , % 7.3f) , ", new Object[]{Float.valueOf(pts[index]), Float.valueOf(pts[index + 1])});
            }
            System.out.printf("\n", new Object[0]);
        }
        System.out.printf("\n", new Object[0]);
    }
}
