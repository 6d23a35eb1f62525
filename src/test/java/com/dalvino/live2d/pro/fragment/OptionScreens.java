package com.dalvino.live2d.pro.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dalvino.live2d.pro.R;
import com.dalvino.live2d.pro.activity.OptionActivity;

import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Drives the option screen as a user would: opens it on a page and taps list rows.
 */
final class OptionScreens {

    private OptionScreens() {
    }

    static OptionActivity open(int page) {
        OptionActivity activity = Robolectric.setupActivity(OptionActivity.class);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A finger's tap on the row, which the list passes on only for rows its adapter enables. */
    static void click(ListView list, int position) {
        // lays the rows out after a change of adapter
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
