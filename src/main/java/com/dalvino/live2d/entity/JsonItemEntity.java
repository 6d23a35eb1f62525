/*
 * Container for a list of store items, each described only by strings; even point is kept as text.
 */
package com.dalvino.live2d.entity;

import java.util.List;

public class JsonItemEntity {
    public List<JsonItem> items;

    public static class JsonItem {
        public String charname;
        public String cosname;
        public String lpkname;
        public String cid;
        public String img;
        public String description;
        public String point;
    }
}
