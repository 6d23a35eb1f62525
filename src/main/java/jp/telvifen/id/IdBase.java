/*
 * Base for the interned ID types: holds the name that toString returns, and resetAll clears all
 * four pools.
 */
package jp.telvifen.id;

public class IdBase {

    protected String name;

    // インスタンスクリア
    public static void resetAll() {
        PartId.clearPool();
        DstBaseId.clearPool();
        ParamId.clearPool();
        DrawDataId.clearPool();
    }

    @Override
    public String toString() {
        return name;
    }
}
