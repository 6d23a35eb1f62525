package com.dalvino.live2d.entity;

import java.util.ArrayList;
import java.util.HashMap;

public class JsonConfigEntity {
    public String version;
    public String model;
    public String pose;
    public String physics;
    public ArrayList<JsonConfigEntity$JsonHitAreas> hit_areas;
    public HashMap<String, ArrayList<JsonConfigEntity$JsonMotion>> motions = new HashMap<String, ArrayList<JsonConfigEntity$JsonMotion>>();
    public ArrayList<String> textures;
    public ArrayList<JsonConfigEntity$JsonExpression> expressions;
    public JsonConfigEntity$JsonLayout layout;
}
