/*
 * An x, y position and a fixed flag, as SettingsStore saves them.
 */
package com.dalvino.live2d.manager;

public final class DesktopPosition {
    public int x;

    public int y;

    public boolean fixed;
}
