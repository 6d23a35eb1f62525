/*
 * Interns part identifiers by name in a static map; the first intern of a name stores a new PartId
 * and later calls reuse it until clearPool runs.
 */
package jp.telvifen.id;

import java.util.HashMap;

public final class PartId extends IdBase {

    static HashMap pool = new HashMap();

    private PartId() {

    }

    private PartId(String name) {
        this.name = name;
    }

    public static PartId intern(String name) {
        PartId id = (PartId) pool.get(name);
        if (id == null) {
            id = new PartId(name);
            pool.put(name, id);
        }
        return id;
    }

    // プールのクリア
    static void clearPool() {
        pool.clear();
    }

    private static PartId createEmpty() {
        return new PartId();
    }
}
