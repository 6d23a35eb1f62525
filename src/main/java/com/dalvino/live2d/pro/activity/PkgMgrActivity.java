/*
 * The package manager screen. On creation it reloads DataManager's data if the package directory
 * has changed and no load is running. initContent builds the package list with its adapter and
 * sets up the import button. Every onStart fetches package info from the server, and
 * ServerDataCallback parses it and reloads the list's adapter. The options menu offers a manual
 * refresh and opens a help page in a browser.
 */
package com.dalvino.live2d.pro.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.dalvino.live2d.manager.DataManager;
import com.dalvino.live2d.pro.R;
import com.dalvino.live2d.pro.adapter.PkgListAdapter;
import com.dalvino.live2d.util.HttpHelper;


/**
 * 模型包管理 activity
 */
public class PkgMgrActivity extends BaseActivity {

    private static final String TAG = "PkgMgrActivity";
    ListView pkgListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataManager dataManager = DataManager.getInstance();
        // The reload is skipped while a load is already running, so two loads are never started at
        // once.
        if( dataManager.hasPackageDirChanged() && !dataManager.isLoading() ) {
            dataManager.reload();
        }
    }

    @Override
    protected final void initContent() {
        setContentView(R.layout.activity_pkgmgr);
        this.initActionBar(this.getString(R.string.mgr_title_pkg));
        pkgListView = (ListView) this.findViewById(R.id.pkg_list);
        // The adapter is given the ListView itself; ServerDataCallback later gets it back through
        // getAdapter.
        PkgListAdapter adapter = new PkgListAdapter(this, this.pkgListView);
        this.pkgListView.setAdapter(adapter);
        this.findViewById(R.id.pkg_import).setOnClickListener(new ImportButtonListener(this));
    }

    private void fetchPackageInfo() {
        HttpHelper.fetchAsync(this, "http://pkg.example/pkginfo.txt", new ServerDataCallback(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetching in onStart gets fresh server info every time the screen becomes visible,
        // including when returning from the import screen.
        fetchPackageInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // IDs 100 and 101 are matched again in onMenuItemSelected, so changing one means changing
        // both places.
        menu.add(0, 100, 0, getString(R.string.live2d_refresh));
        menu.add(0, 101, 0, getString(R.string.live2d_help));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch( item.getItemId() ) {
            case 100:
                fetchPackageInfo();
                return true;
            case 101:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://pkg.example/Live2DViewerEX-Pro-Manual.html"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
                return true;
        }
        // Any other item goes to the default handling.
        return super.onMenuItemSelected(featureId, item);
    }
}
