package com.dalvino.live2d.entity;

public class JsonConfigEntity$JsonLayout
{
    public float center_x;
    public float center_y;
    public float width;

    public JsonConfigEntity$JsonLayout(float center_x, float center_y, float width)
    {
        this.center_x = center_x;
        this.center_y = center_y;
        this.width = width;
    }
}
