/*
 * Interns parameter identifiers: intern returns the pooled ParamId for a name, creating and
 * storing it on the first request, so later calls with that name share one object.
 */
package jp.telvifen.id;

import java.util.HashMap;

public final class ParamId extends IdBase {

    static HashMap pool = new HashMap();

    private ParamId() {
    }

    private ParamId(String name) {
        this.name = name;
    }

    public static ParamId intern(String name) {
        ParamId id = (ParamId) pool.get(name);
        if (id == null) {
            id = new ParamId(name);
            pool.put(name, id);
        }
        return id;
    }

    // プールのクリア
    static void clearPool() {
        pool.clear();
    }

    private static ParamId createEmpty() {
        return new ParamId();
    }
}
