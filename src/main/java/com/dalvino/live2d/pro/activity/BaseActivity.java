/*
 * Base for the app's option-style screens. On create it registers with the application singleton,
 * applies the theme from AppSettings, then calls the subclass's initContent to build the layout;
 * on destroy it unregisters. Subclasses that call initActionBar get an up arrow that finishes the
 * screen, and resume and pause are reported to the analytics agent.
 */
package com.dalvino.live2d.pro.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.dalvino.live2d.pro.AppSettings;
import com.dalvino.live2d.pro.Live2DApplication;

public abstract class BaseActivity extends FragmentActivity {

    private static final String TAG = "BaseActivity";
    protected ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Live2DApplication.getInstance().registerActivity(this);

        // The theme is set before initContent inflates any layout, because a theme set after views
        // exist does not restyle them.
        setTheme(AppSettings.getInstance().getThemeResId(false));

        initContent();
    }

    protected abstract void initContent();

    /**
     * Call only after setContentView, from initContent; it fills the protected actionBar field
     * that subclasses use afterwards.
     */
    protected final void initActionBar(String title) {
        actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle(title);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The home/up item finishes this activity instead of navigating to a declared
                // parent.
                finish();
                return true;
            }
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Live2DApplication.getInstance().unregisterActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }
}
