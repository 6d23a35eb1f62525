package com.dalvino.live2d.util;

/**
 * Holds only one empty private method and no state; nothing here is callable from outside.
 */
public final class UnusedHelper {

    private static void placeholder() {
    }
}
