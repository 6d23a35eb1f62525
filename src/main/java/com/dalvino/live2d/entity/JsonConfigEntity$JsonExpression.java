package com.dalvino.live2d.entity;

public class JsonConfigEntity$JsonExpression
{
    public String name;
    public String file;

    public JsonConfigEntity$JsonExpression(String name, String file)
    {
        this.name = name;
        this.file = file;
    }
}
