/*
 * File browser rooted at external storage for picking a package to import. buildEntries lists
 * currentDir through PkgFileFilter: a "/.." entry when below the root, then the sorted directories
 * shown with a leading "/", then the sorted files. Item clicks go to PkgImportItemClickListener,
 * and back moves up one level until the root. The current-directory view's click goes to
 * ContextMenuClickListener. The context menu offers copy or move, and startImport runs
 * FileTransferRunnable through SimpleAsyncTask with ImportCompleteCallback.
 */
package com.dalvino.live2d.pro.activity;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.dalvino.live2d.pro.R;
import com.dalvino.live2d.pro.adapter.FileEntry;
import com.dalvino.live2d.pro.adapter.FileListAdapter;
import com.dalvino.live2d.util.SimpleAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PkgImportActivity extends BaseActivity {

    private static final String TAG = "PkgImportActivity";

    ListView listView;

    private Handler handler = new Handler();
    private File rootDir;

    FileListAdapter adapter;

    File currentDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void initContent() {
        super.setContentView(R.layout.activity_pkg_import);
        initActionBar(getString(R.string.pkgimport_title));

        // Browsing starts at the storage root, and back navigation never rises above it.
        rootDir = Environment.getExternalStorageDirectory();
        currentDir = rootDir;
        listView = (ListView) findViewById(R.id.list);
        adapter = new FileListAdapter(this, buildEntries());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PkgImportItemClickListener(this));

        View current = findViewById(R.id.current);
        current.setOnClickListener(new ContextMenuClickListener(this));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(Menu.NONE, 0, Menu.NONE, getString(R.string.pkgimport_dialog_message_copy));
        menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.pkgimport_dialog_message_move));
        menu.setHeaderTitle(getString(R.string.pkgimport_dialog_title));
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                // Copy is id 0 and move is id 1; startImport inverts the flag, so
                // FileTransferRunnable receives true for a move.
                startImport(true);
                break;
            case 1:
                startImport(false);
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item 100 re-lists the current directory through refresh.
        menu.add(Menu.NONE, 100, Menu.NONE, getString(R.string.option_menu_privacy));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // go up one directory until the root directory is reached
        if (!currentDir.getAbsolutePath().equals(rootDir.getAbsolutePath())) {
            currentDir = currentDir.getParentFile();
            adapter.setFiles(buildEntries());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case 100:
                refresh();
                return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    private void startImport(boolean copy) {
        // The runnable's flag is the inverse of copy, so it is true when the files are to be
        // moved.
        SimpleAsyncTask.start(this, new FileTransferRunnable(this, !copy), new ImportCompleteCallback(this), true);
    }

    final void refresh() {
        adapter.setFiles(buildEntries());
    }

    final FileEntry[] buildEntries() {
        ArrayList<FileEntry> result = new ArrayList<>();
        File[] files = currentDir.listFiles(new PkgFileFilter(this));
        // an unreadable directory yields no file list
        if (files == null) {
            files = new File[0];
        }

        if (!currentDir.getAbsolutePath().equals(rootDir.getAbsolutePath())) {
            // The parent entry comes first, so it stays at the top regardless of sorting.
            result.add(new FileEntry(currentDir.getParentFile(), "/.."));
        }

        ArrayList<FileEntry> entries = new ArrayList<>();

        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                // Directories get a leading slash, e.g. "models" is shown as "/models", which sets
                // them apart from files.
                entries.add(new FileEntry(files[i], "/" + files[i].getName()));
            }
        }
        sortEntries(entries);
        result.addAll(entries);
        // The list is cleared and reused for files, so directories always precede files rather
        // than being sorted together.
        entries.clear();

        for (int i = 0; i < files.length; i++) {
            if (!files[i].isDirectory()) {
                entries.add(new FileEntry(files[i], files[i].getName()));
            }
        }
        sortEntries(entries);
        result.addAll(entries);
        return result.toArray(new FileEntry[0]);
    }

    private void sortEntries(List<FileEntry> entries) {
        // PkgItemComparator decides the order within each group.
        Collections.sort(entries, new PkgItemComparator(this));
    }
}
