package com.dalvino.live2d.manager;

public final class Transform {
    public float x;
    public float y;
    public float scale;
    final DataManager manager;

    public Transform(DataManager manager) {
        this.manager = manager;
    }
}
