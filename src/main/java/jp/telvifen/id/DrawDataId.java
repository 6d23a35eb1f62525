/*
 * Interns draw-data identifiers: intern hands back one shared DrawDataId per distinct name, so
 * equal names give the same object until clearPool empties the map.
 */
package jp.telvifen.id;

import java.util.HashMap;

public final class DrawDataId extends IdBase {


    static HashMap pool = new HashMap();

    private DrawDataId() {
    }

    private DrawDataId(String name) {
        this.name = name;
    }

    public static DrawDataId intern(String name) {
        DrawDataId id = (DrawDataId) pool.get(name);
        if (id == null) {
            id = new DrawDataId(name);
            pool.put(name, id);
        }
        return id;
    }

    // プールのクリア
    static void clearPool() {
        // Later intern calls then make fresh objects.
        pool.clear();
    }

    private static DrawDataId createEmpty() {
        return new DrawDataId();
    }
}
