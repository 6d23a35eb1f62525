/*
 * Holds one private static method with an empty body.
 */
package com.dalvino.live2d.util;

public final class UnusedHelper {

    private static void placeholder() {
    }
}
