/*
 * Interns DstBaseId objects by name in a static map and caches the one named DST_BASE for
 * getInstance; clearPool drops both together.
 */
package jp.telvifen.id;

import java.util.HashMap;

public final class DstBaseId extends IdBase {

    static DstBaseId instance = null;
    static HashMap pool = new HashMap();

    private DstBaseId() {
    }

    private DstBaseId(String name) {
        this.name = name;
    }

    public static DstBaseId getInstance() {
        if (instance == null) {
            instance = intern("DST_BASE");
        }
        return instance;
    }

    public static DstBaseId intern(String name) {
        DstBaseId id = (DstBaseId) pool.get(name);
        if (id == null) {
            id = new DstBaseId(name);
            pool.put(name, id);
        }
        return id;
    }

    // プールのクリア
    static void clearPool() {
        pool.clear();
        // Without this, getInstance would keep returning an object that a fresh intern of DST_BASE
        // no longer returns.
        instance = null;
    }

    private static DstBaseId createEmpty() {
        return new DstBaseId();
    }
}
