/*
 * Holds one deformer target together with its own settings: an index, opacity, X and Y scale, and
 * enabled and suspended flags. Defaults are enabled, not suspended, opacity 1 and scale 1, and
 * each setter stores its value as given without clamping or validation.
 */
package jp.telvifen.binding;

import jp.telvifen.deform.DeformerBase;

public class TargetBinding {
    int index;
    DeformerBase target;
    protected boolean suspended = false;
    protected boolean enabled = true;
    protected float opacity = 1;
    protected float scaleX = 1, scaleY = 1;

    public TargetBinding(DeformerBase target) {
        this.target = target;
    }

    private int getIndex() {
        return index;
    }

    public final void setOpacity(float nv) {
        this.opacity = nv;
    }

    public final void setIndex(int nv) {
        this.index = nv;
    }

    public final void setEnabled(boolean nv) {
        this.enabled = nv;
    }

    /**
     * A binding is active only when enabled and not suspended, so suspending and resuming leaves
     * the enabled setting untouched.
     */
    public final boolean isActive() {
        return this.enabled && !this.suspended;
    }

    public final DeformerBase getTarget() {
        return target;
    }

    public final void setScaleX(float nv) {
        this.scaleX = nv;
    }

    public final void setSuspended(boolean nv) {
        this.suspended = nv;
    }

    public final void setScaleY(float nv) {
        this.scaleY = nv;
    }

    public final boolean isSuspended() {
        return this.suspended;
    }

    public final float getOpacity() {
        return opacity;
    }

    public final float getScaleX() {
        return this.scaleX;
    }

    public final float getScaleY() {
        return this.scaleY;
    }
}
