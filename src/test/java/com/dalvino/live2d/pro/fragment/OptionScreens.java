package com.dalvino.live2d.pro.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.dalvino.live2d.pro.R;
import com.dalvino.live2d.pro.activity.OptionActivity;

import org.robolectric.Robolectric;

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

    static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
