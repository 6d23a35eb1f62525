/*
 * Position offset and scale of the model view, owned by one DataManager.
 */
package com.dalvino.live2d.manager;

public final class Transform {
    public float offsetX;
    public float offsetY;
    public float scale;
    final DataManager manager;

    public Transform(DataManager manager) {
        this.manager = manager;
    }
}
