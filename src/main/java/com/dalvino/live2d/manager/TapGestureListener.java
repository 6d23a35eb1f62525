/*
 * Turns confirmed single taps into model-space coordinates through the view and forwards them to
 * its event manager's onTap.
 */
package com.dalvino.live2d.manager;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

	final Live2DView view;
	
	TapGestureListener(final Live2DView view){
		this.view = view;
	}

    @Override
    public final boolean onDoubleTap(final MotionEvent e){
        return super.onDoubleTap(e);
    }

    @Override
    public final boolean onDown(final MotionEvent e){
        super.onDown(e);
        // True marks ACTION_DOWN as handled, so a view that returns the detector's result keeps
        // receiving the gesture.
        return true;
    }

    @Override
    public final boolean onSingleTapConfirmed(final MotionEvent e) {
        float hitX = this.view.toModelX(e.getX());
        float hitY = this.view.toModelY(e.getY());
        this.view.manager.getEventManager().onTap(hitX, hitY);
        // The non-short-circuit | still runs the super call, and the result is always true.
        return super.onSingleTapUp(e) | true;
    }

    @Override
    public final boolean onSingleTapUp(final MotionEvent motionEvent) {
        return super.onSingleTapUp(motionEvent);
    }
}
