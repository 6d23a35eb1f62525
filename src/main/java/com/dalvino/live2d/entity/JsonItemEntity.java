package com.dalvino.live2d.entity;

import java.util.List;

public class JsonItemEntity {
    public List<JsonItemEntity$JsonItem> items;
}
