package com.dalvino.live2d.entity;

public class JsonConfigEntity$JsonHitAreas
{
    public String name;
    public String id;

    public JsonConfigEntity$JsonHitAreas(String name, String id)
    {
        this.name = name;
        this.id = id;
    }
}
