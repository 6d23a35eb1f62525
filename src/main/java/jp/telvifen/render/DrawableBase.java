/*
 * Abstract base for drawables holding shared render state: clamped RGBA color, a 16-float matrix,
 * a mask index, inverted and enabled flags and a growable Vertex list; subclasses implement draw
 * and may override the texture-number hooks, which only log in debug mode.
 */
package jp.telvifen.render;

import java.util.ArrayList;
import java.util.List;

import jp.telvifen.Live2DConfig;

public abstract class DrawableBase {

    public static final int DEFAULT_SEGMENTS = 32;
    protected int segmentCount = (DEFAULT_SEGMENTS);
    protected float red = 1.0f;
    protected float green = 1.0f;
    protected float blue = 1.0f;
    protected float alpha = 1.0f;
    protected boolean inverted = false;
    protected boolean enabled = true;
    protected int maskIndex = -1;
    protected float[] matrix = new float[16];
    protected List vertexList = new ArrayList();

    // 色設定（各成分を 0.0～1.0 に制限する）
    private void setColor(float red, float green, float blue, float alpha) {
        if (red < 0.0f) {
            red = 0.0f;
        } else if (red > 1.0f) {
            red = 1.0f;
        }
        if (green < 0.0f) {
            green = 0.0f;
        } else if (green > 1.0f) {
            green = 1.0f;
        }
        if (blue < 0.0f) {
            blue = 0.0f;
        } else if (blue > 1.0f) {
            blue = 1.0f;
        }
        if (alpha < 0.0f) {
            alpha = 0.0f;
        } else if (alpha > 1.0f) {
            alpha = 1.0f;
        }
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    // 行列設定（要素数が 16 の場合のみ）
    private void setMatrix(float[] matrix) {
        // Arrays of any other length are ignored, keeping the current matrix; values are copied,
        // so later edits to the caller's array have no effect.
        if (matrix.length == 16) {
            for (int i = 0; i < 16; i++) {
                this.matrix[i] = matrix[i];
            }
        }
    }

    // マスクインデックス設定
    private int getMaskIndex() {
        return this.maskIndex;
    }

    private void setMaskIndex(int i) {
        this.maskIndex = i;
    }

    // 初期化
    public void reset() {
    }

    // 解放
    public void releaseTexture(int n) {
        if (Live2DConfig.DEBUG_LOG) {
            System.out.printf("\u30aa\u30fc\u30d0\u30fc\u30e9\u30a4\u30c9\u3059\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059 @releaseModelTextureNo()");
        }
    }

    // 頂点設定
    public final void setVertex(int n, float x, float y, float z) {
        // Indices at or past the list size are ignored, so ensureCapacity must have grown the list
        // first; w is forced to 1 for each written vertex.
        if (n < this.vertexList.size()) {
            Vertex v = (Vertex) this.vertexList.get(n);
            v.x = x;
            v.y = y;
            v.z = z;
            v.w = 1;
        }
    }

    // 描画
    public abstract void draw(int count, int textureNo, short[] texture, float[] sourceMatrix, float[] targetMatrix, float opacity, int blendMode);

    // 反転設定
    public final void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    // テクスチャの番号を生成する。
    public int generateTextureNo() {
        if (Live2DConfig.DEBUG_LOG) {
            System.out.printf("\u30aa\u30fc\u30d0\u30fc\u30e9\u30a4\u30c9\u3059\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059 @generateModelTextureNo()");
        }
        // -1 is the default when a subclass does not provide texture numbers.
        return -1;
    }

    // 指定インデックスまで要素が存在するようにリストを拡張する
    protected final void ensureCapacity(int size) {
        // Grows until the list holds size + 1 entries so index size is valid; ensureCapacity(3) on
        // an empty list adds four vertices, and a list already that long is untouched.
        while (vertexList.size() < size + 1) {
            vertexList.add(new Vertex());
        }
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }
}
