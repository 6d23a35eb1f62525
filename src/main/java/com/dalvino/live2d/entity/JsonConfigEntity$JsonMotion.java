package com.dalvino.live2d.entity;

class JsonConfigEntity$JsonMotion {
    public String file;
    public String sound;
}
