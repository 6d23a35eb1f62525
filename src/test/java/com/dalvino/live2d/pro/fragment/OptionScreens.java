package com.dalvino.live2d.pro.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.dalvino.live2d.pro.R;
import com.dalvino.live2d.pro.activity.OptionActivity;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * Drives the option screen as a user would: opens it on a page, taps list rows, and waits for the
 * work the screen hands to background threads.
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

    static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }
}
