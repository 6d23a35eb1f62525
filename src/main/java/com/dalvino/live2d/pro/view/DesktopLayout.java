/*
 * A FrameLayout that claims every touch before its children see it. Because onInterceptTouchEvent
 * always returns true, touches go to this layout's own onTouchEvent and child views never receive
 * them.
 */
package com.dalvino.live2d.pro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class DesktopLayout extends FrameLayout
{
	@SuppressWarnings("unused")
	private static final String TAG = "DesktopLayout";

	public DesktopLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public DesktopLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DesktopLayout(Context context)
	{
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		return true;
	}
}
