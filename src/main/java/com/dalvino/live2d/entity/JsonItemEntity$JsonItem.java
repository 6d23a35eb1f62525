package com.dalvino.live2d.entity;

public class JsonItemEntity$JsonItem {
    public String charname;
    public String cosname;
    public String lpkname;
    public String cid;
    public String img;
    public String description;
    public String point;
}
