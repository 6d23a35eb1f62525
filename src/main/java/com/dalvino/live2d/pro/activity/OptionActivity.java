/*
 * Settings screen with three action bar tabs bound to a ViewPager fed by AppSectionsPagerAdapter.
 * Tab clicks move the pager through onTabSelected, and swipes go to OptionPageChangeListener. The
 * visible page is saved to DataManager on pause and restored on resume. reloadData runs
 * RefreshDataRunnable through SimpleAsyncTask, with OptionRefreshCallback on completion, and it is
 * called when DataManager reports the package directory changed. The listeners list holds
 * Refreshable objects added and removed by other classes.
 */
package com.dalvino.live2d.pro.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.pro.R;
import com.dalvino.live2d.pro.fragment.BackgroundSelectionFragment;
import com.dalvino.live2d.pro.fragment.Live2DSelectionFragment;
import com.dalvino.live2d.pro.fragment.SettingFragment;
import com.dalvino.live2d.util.SimpleAsyncTask;

import java.util.ArrayList;

/**
 * The setting activity<br>
 * Depends on the "fragment" package
 */
public class OptionActivity extends BaseActivity implements ActionBar.TabListener {

    private Resources resources;
    ViewPager viewPager;
    AppSectionsPagerAdapter pagerAdapter;
    ArrayList<Refreshable> listeners = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected final void initContent() {
        setContentView(R.layout.activity_option);
        resources = getResources();

        initActionBar(getString(R.string.title_option));

        // Tab navigation mode is set before the tabs are added below.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        String[] tabTitles = new String[]{
                resources.getString(R.string.option_third_nav_model),
                resources.getString(R.string.option_third_nav_background),
                resources.getString(R.string.option_third_nav_setting)};
        pagerAdapter = new AppSectionsPagerAdapter(getFragmentManager(), tabTitles);

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new OptionPageChangeListener(this));

        // One tab is added per title, in page order, so a tab's position equals the page index
        // used in onTabSelected.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            actionBar.addTab(actionBar.newTab().setText(pagerAdapter.getPageTitle(i)).setTabListener(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restores the page saved in onPause, then reloads the data only if the package directory
        // changed while the screen was away.
        viewPager.setCurrentItem(DataManager.getInstance().getOptionPage());

        if (DataManager.getInstance().hasPackageDirChanged()) {
            reloadData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        DataManager.getInstance().setOptionPage(viewPager.getCurrentItem());
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Ids 100 and 101 are matched in onMenuItemSelected; item 100 starts reloadData and item
        // 101 opens the manual page.
        menu.add(Menu.NONE, 100, Menu.NONE, getString(R.string.option_menu_privacy));
        menu.add(Menu.NONE, 101, Menu.NONE, getString(R.string.option_menu_help));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case 100:
                reloadData();
                return true;
            case 101:
                Intent help = new Intent(Intent.ACTION_VIEW);
                help.setData(Uri.parse("http://www.studio.example/manual.html"));
                // NEW_TASK lets the viewer open in its own task.
                help.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(help);
                return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    public final void reloadData() {
        // While DataManager is already loading, the call returns, so repeated requests never start
        // a second refresh.
        if (DataManager.getInstance().isLoading()) {
            return;
        }
        SimpleAsyncTask.start(this, new RefreshDataRunnable(this), new OptionRefreshCallback(this), true);
    }

    /**
     * The list is an ArrayList, so adding the same object twice keeps both entries, and
     * removeListener drops only the first.
     */
    public final void addListener(Refreshable refreshable) {
        listeners.add(refreshable);
    }

    public final void removeListener(Refreshable refreshable) {
        listeners.remove(refreshable);
    }

    public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {
        String[] titles;

        public AppSectionsPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int i) {
            // Positions 0, 1 and 2 give the model, background and setting fragments. Any other
            // index returns null, and getCount is the title count, 3 here.
            Fragment fragment = null;
            switch (i) {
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
            return titles[position];
        }
    }
}
