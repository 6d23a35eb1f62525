package com.dalvino.live2d.pro.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Children are laid out and drawn but get no touch events. Every gesture goes to this layout's own
 * onTouchEvent.
 */
public class DesktopLayout extends FrameLayout {
	private static final String TAG = "DesktopLayout";
	
	/**
	 * Intercepts all touch events, so child views never receive them.
	 * @param event The motion event being dispatched down the hierarchy
	 * @return always true
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}
	
	
	public DesktopLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public DesktopLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DesktopLayout(Context context) {
		super(context);
	}

	
	
}
