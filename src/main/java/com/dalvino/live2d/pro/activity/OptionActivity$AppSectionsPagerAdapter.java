package com.dalvino.live2d.pro.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import com.dalvino.live2d.pro.fragment.BackgroundSelectionFragment;
import com.dalvino.live2d.pro.fragment.Live2DSelectionFragment;
import com.dalvino.live2d.pro.fragment.SettingFragment;

/**
 * Pages in tab order: model, background, setting. getCount comes from titles, so titles must have
 * exactly one entry per case below.
 */
public class OptionActivity$AppSectionsPagerAdapter extends FragmentPagerAdapter {
    String[] titles;

    public OptionActivity$AppSectionsPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = null;
        switch (i) {
            // Any position outside 0..2 returns null.
            case 0:
                fragment = new Live2DSelectionFragment();
                break;
            case 1:
                fragment = new BackgroundSelectionFragment();
                break;
            case 2:
                fragment = new SettingFragment();

            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No bounds check beyond the array itself. An out-of-range position throws.
        return titles[position];
    }
}
