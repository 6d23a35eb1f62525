/*
 * Plain data holders for a model configuration: file names for the model, pose, physics and
 * textures, plus hit areas, named groups of motions, expressions and a layout. The fields are
 * public and carry no validation.
 */
package com.dalvino.live2d.entity;

import java.util.ArrayList;
import java.util.HashMap;

public class JsonConfigEntity {
    public String version;
    public String model;
    public String pose;
    public String physics;
    public ArrayList<JsonHitAreas> hit_areas;
    /**
     * motions alone starts as an empty map, so code can add groups without a null check. The other
     * collections stay null until assigned.
     */
    public HashMap<String, ArrayList<JsonMotion>> motions = new HashMap<String, ArrayList<JsonMotion>>();
    public ArrayList<String> textures;
    public ArrayList<JsonExpression> expressions;
    public JsonLayout layout;

    public static class JsonExpression
    {
        public String name;
        public String file;

        public JsonExpression(String name, String file)
        {
            this.name = name;
            this.file = file;
        }
    }

    public static class JsonHitAreas
    {
        public String name;
        public String id;

        public JsonHitAreas(String name, String id)
        {
            this.name = name;
            this.id = id;
        }
    }

    public static class JsonLayout
    {
        /**
         * center_x, center_y and width are stored as given; no range is enforced here.
         */
        public float center_x;
        public float center_y;
        public float width;

        public JsonLayout(float center_x, float center_y, float width)
        {
            this.center_x = center_x;
            this.center_y = center_y;
            this.width = width;
        }
    }

    /**
     * Package-private, so code outside this package can read motions but cannot name the element
     * type.
     */
    static class JsonMotion {
        public String file;
        public String sound;
    }
}
