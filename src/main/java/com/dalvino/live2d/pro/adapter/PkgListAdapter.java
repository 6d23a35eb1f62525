/*
 * Shows the package list in two sections, downloaded and not downloaded, and keeps each row's
 * buttons and progress in step with DownloadManager. Loading and refreshing go through PkgHandler
 * messages: reload posts MSG_LOAD, loadItems rebuilds the entries and posts MSG_REFRESH, and
 * download updates arrive on the same handler as MSG_TASK_UPDATE. getView binds a row from its
 * PkgInfo state, while onDownloadUpdate redraws only the visible row of the updated task through
 * updateDownloadState. Finished, failed and paused tasks trigger a toast plus a reload, which
 * moves the package into its new section.
 */
package com.dalvino.live2d.pro.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvino.live2d.entity.JsonPkgEntity.PkgInfo;
import com.dalvino.live2d.manager.DownloadManager;
import com.dalvino.live2d.manager.DownloadState;
import com.dalvino.live2d.manager.FilePkgManager;
import com.dalvino.live2d.pro.Live2DApplication;
import com.dalvino.live2d.pro.R;
import com.dalvino.live2d.util.AppUtils;

import java.util.ArrayList;

public final class PkgListAdapter extends BaseAdapter {
    /**
     * Entry kinds stored in PkgListEntry.type: a section title row or a package row.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    /**
     * Message codes that PkgHandler handles for the adapter's own work; they share the handler
     * with DownloadManager's task updates.
     */
    public static final int MSG_LOAD = 10001;
    public static final int MSG_REFRESH = 10002;
    private static final String TAG = "LpkListAdapter";

    ArrayList<PkgListEntry> items;
    private LayoutInflater inflater;
    DownloadManager downloadManager;
    Context context;
    ListView listView;
    /**
     * True only while loadItems runs; getView then returns rows without binding them, and
     * PkgHandler drops task updates.
     */
    boolean loading = false;

    /**
     * One instance is shared by every row; each button finds its row through the Integer position
     * in its tag.
     */
    private View.OnClickListener installListener = new InstallClickListener(this);
    private View.OnClickListener cancelListener = new CancelClickListener(this);
    private View.OnClickListener deleteListener = new DeleteClickListener(this);
    Handler handler = new PkgHandler(this);

    public PkgListAdapter(Context context, ListView listView) {
        this.inflater = (LayoutInflater)context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);
        this.downloadManager = DownloadManager.getInstance();
        // Registers this adapter's handler so DownloadManager task updates reach onDownloadUpdate
        // through PkgHandler.
        this.downloadManager.setHandler(this.handler);

        this.items = new ArrayList();
        this.context = context;
        this.listView = listView;

        // Posts the first load instead of loading here, so the list starts empty and fills on a
        // later handler turn.
        reload();
    }

    public final void reload() {
        this.handler.sendEmptyMessage(MSG_LOAD);
    }

    /**
     * Rebuilds the entries from FilePkgManager's list in this order: a downloaded header, packages
     * in state 0 or 2, a not-downloaded header, then packages in state 1; other states are left
     * out. For states [1, 0, 2, 1] it yields header, second, third, header, first, fourth, for six
     * entries. Both headers are added even when the package list is empty.
     */
    final void loadItems() {
        this.loading = true;
        ArrayList<PkgInfo> vector = FilePkgManager.getInstance().getPackageList();
        this.items = new ArrayList();
        this.items.add(new PkgListEntry(TYPE_HEADER, getStringById(R.string.downloaded), null));

        for (PkgInfo pkg : vector) {
            if (pkg.state == 0 || pkg.state == 2) {
                this.items.add(new PkgListEntry(TYPE_ITEM, "", pkg));
            }
        }

        this.items.add(new PkgListEntry(TYPE_HEADER, getStringById(R.string.not_downloaded), null));
        for (PkgInfo pkg : vector) {
            if (pkg.state == 1) {
                this.items.add(new PkgListEntry(TYPE_ITEM, "", pkg));
            }
        }

        // The redraw is posted rather than run here, so notifyDataSetChanged happens after loading
        // is cleared.
        this.handler.sendEmptyMessage(MSG_REFRESH);
        this.loading = false;

        return;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A fresh holder is built on each call but is replaced by the cached one when a view is
        // recycled.
        PkgViewHolder holder = new PkgViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pkglist_item, null);
            holder.container = (RelativeLayout)convertView.findViewById(R.id.pkg_item_container);
            holder.headerText = (TextView) convertView.findViewById(R.id.pkg_item_header);
            holder.nameText = (TextView) convertView.findViewById(R.id.pkg_item_name);
            holder.descText = (TextView)convertView.findViewById(R.id.pkg_item_desc);
            holder.progressBar = (ProgressBar)convertView.findViewById(R.id.pkg_item_progress);
            holder.primaryButton = (Button)convertView.findViewById(R.id.pkg_item_button1);
            holder.secondaryButton = (Button)convertView.findViewById(R.id.pkg_item_button2);
            convertView.setTag(holder);
        } else {
            holder = (PkgViewHolder)convertView.getTag();
        }

        // While loading, rows come back with their old content; the posted MSG_REFRESH redraws
        // them.
        if (loading) {
            return convertView;
        }

        PkgListEntry entry = items.get(position);
        boolean enable;
        switch (entry.type) {
            // Headers reuse the same layout, showing only headerText and hiding the package
            // container.
            case TYPE_HEADER:
                holder.headerText.setText(entry.text);
                holder.headerText.setVisibility(View.VISIBLE);
                holder.container.setVisibility(View.GONE);
                break;
            case TYPE_ITEM:
                PkgInfo pkgInfo = entry.pkgInfo;
                // An active download overrides the stored state on the shared PkgInfo, so the row
                // takes the state 3 branch.
                if (downloadManager.isDownloading(pkgInfo.getId())) {
                    pkgInfo.state = 3;
                }

                holder.headerText.setVisibility(View.GONE);
                holder.container.setVisibility(View.VISIBLE);
                holder.nameText.setText(pkgInfo.name);
                // Description and size are joined with " | "; states 1 and 2 may append an update
                // note below.
                holder.descText.setText(pkgInfo.desc + " | " + pkgInfo.fileSize);
                // Hidden by default; only the download states make the bar visible again.
                holder.progressBar.setVisibility(View.INVISIBLE);

                switch (pkgInfo.state) {
                    case 3:
                        DownloadState state = downloadManager.getTaskState(pkgInfo.getId());
                        switch (state.state) {
                            // Idle and downloading both draw the idle layout: a determinate bar at 0
                            // and a cancel button. Byte counts while downloading are written only by
                            // later updates through onDownloadUpdate.
                            case DownloadManager.STATE_IDLE:
                            case DownloadManager.STATE_DOWNLOADING:
                                this.updateDownloadState(
                                    DownloadManager.STATE_IDLE, holder, position, state, entry);
                                this.downloadManager.notifyTask(pkgInfo.getId());
                                return convertView;
                            case DownloadManager.STATE_WAITING:
                                this.updateDownloadState(state.state, holder, position, state, entry);
                                return convertView;
                        }

                        break;
                    // State 0 sits in the downloaded section and offers only delete, on the
                    // secondary button.
                    case 0:
                        setupButton(holder.primaryButton, View.INVISIBLE, "", null, false, null);
                        setupButton(holder.secondaryButton, View.VISIBLE, getStringById(R.string.del_btn), position, true, deleteListener);
                        break;
                    // State 1 means not downloaded. Download is enabled only when
                    // AppUtils.isVersionNotNewer accepts the package's appVersion; otherwise the
                    // button stays visible but disabled, and a note asking to update the app is
                    // appended.
                    case 1:
                        if (AppUtils.isVersionNotNewer(pkgInfo.appVersion)) {
                            enable = true;
                        } else {
                            enable = false;
                            holder.descText.append("\n请将APP更新至最新版本");
                        }

                        setupButton(holder.primaryButton, View.INVISIBLE, "", null, false, null);
                        setupButton(holder.secondaryButton, View.VISIBLE, getStringById(R.string.download_btn), position, enable, installListener);
                        break;
                    // State 2 is listed as downloaded yet offers redownload, gated by the same
                    // version check, plus delete.
                    case 2:
                        enable = true;
                        if (!AppUtils.isVersionNotNewer(pkgInfo.appVersion)) {
                            holder.descText.append("\n请将APP更新至最新版本");
                            enable = false;
                        }

                        setupButton(holder.primaryButton, View.VISIBLE, getStringById(R.string.redownload_btn), position, enable, installListener);
                        setupButton(holder.secondaryButton, View.VISIBLE, getStringById(R.string.del_btn), position, true, deleteListener);
                        break;
                }

                break;
        }

        return convertView;
    }

    /**
     * Turns a row into a header-style line with the given text, the same layout a TYPE_HEADER
     * entry gets.
     */
    private static void showHint(PkgViewHolder holder, String text) {
        holder.headerText.setText(text);
        holder.headerText.setVisibility(View.VISIBLE);
        holder.container.setVisibility(View.GONE);
    }

    /**
     * Applies the same binding rules as the TYPE_ITEM branch of getView, ending with a break
     * instead of returning a view.
     */
    private void bindItem(PkgViewHolder holder, int position, PkgListEntry entry) {
        boolean enable;
        PkgInfo pkgInfo = entry.pkgInfo;
        if (downloadManager.isDownloading(pkgInfo.getId())) {
            pkgInfo.state = 3;
        }

        holder.headerText.setVisibility(View.GONE);
        holder.container.setVisibility(View.VISIBLE);
        holder.nameText.setText(pkgInfo.name);
        holder.descText.setText(pkgInfo.desc + " | " + pkgInfo.fileSize);
        holder.progressBar.setVisibility(View.INVISIBLE);

        switch (pkgInfo.state) {
            case 3:
                DownloadState state = downloadManager.getTaskState(pkgInfo.getId());
                switch (state.state) {
                    case DownloadManager.STATE_IDLE:
                    case DownloadManager.STATE_DOWNLOADING:
                        this.updateDownloadState(
                            DownloadManager.STATE_IDLE, holder, position, state, entry);
                        this.downloadManager.notifyTask(pkgInfo.getId());
                        break;
                    case DownloadManager.STATE_WAITING:
                        this.updateDownloadState(state.state, holder, position, state, entry);
                        break;
                }

                break;
            case 0:
                setupButton(holder.primaryButton, View.INVISIBLE, "", null, false, null);
                setupButton(holder.secondaryButton, View.VISIBLE, getStringById(R.string.del_btn), position, true, deleteListener);
                break;
            case 1:
                if (AppUtils.isVersionNotNewer(pkgInfo.appVersion)) {
                    enable = true;
                } else {
                    enable = false;
                    holder.descText.append("\n请将APP更新至最新版本");
                }

                setupButton(holder.primaryButton, View.INVISIBLE, "", null, false, null);
                setupButton(holder.secondaryButton, View.VISIBLE, getStringById(R.string.download_btn), position, enable, installListener);
                break;
            case 2:
                enable = true;
                if (!AppUtils.isVersionNotNewer(pkgInfo.appVersion)) {
                    holder.descText.append("\n请将APP更新至最新版本");
                    enable = false;
                }

                setupButton(holder.primaryButton, View.VISIBLE, getStringById(R.string.redownload_btn), position, enable, installListener);
                setupButton(holder.secondaryButton, View.VISIBLE, getStringById(R.string.del_btn), position, true, deleteListener);
                break;
        }
    }

    /**
     * Sets every button property at once so a recycled button keeps nothing from its previous row.
     * A null tag is always paired with a null listener, so the click listeners' Integer cast never
     * sees null.
     */
    private static void setupButton(Button button, int visibility, String text, Object tag, boolean enable, View.OnClickListener listener) {
        button.setVisibility(visibility);
        button.setText(text);
        button.setTag(tag);
        button.setEnabled(enable);
        button.setOnClickListener(listener);
    }

    // state codes are the ones reported by DownloadManager
    final void updateDownloadState(int state, PkgViewHolder holder, int position, DownloadState task, PkgListEntry entry) {
        int progress;

        // Idle, waiting and downloading only touch the row when holder is non-null, meaning the
        // row is on screen. Finished, paused (cancelled) and failed show a toast, which also
        // reloads the list, even for rows that are off screen.
        switch (state) {
            case DownloadManager.STATE_WAITING:
                if (holder != null) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    // Waiting has no byte progress, so the bar spins and cancel stays available.
                    holder.progressBar.setIndeterminate(true);
                    holder.descText.setText(getStringById(R.string.download_state_parsing));
                    setupButton(holder.primaryButton, View.INVISIBLE, getStringById(R.string.del_btn), null, false, null);
                    setupButton(holder.secondaryButton, View.VISIBLE, getStringById(R.string.cancel_btn), position, true, this.cancelListener);
                }
                break;
            case DownloadManager.STATE_DOWNLOADING:
                if (holder != null) {
                    // Percent uses integer division: 512000 of 2048000 bytes gives 25, shown as
                    // "500KB / 2000KB | 25%". A total of 0 or less keeps it at 0 and avoids
                    // dividing by zero.
                    progress = 0;
                    if (task.totalBytes > 0) {
                        progress = (int)((task.downloadedBytes * 100) / task.totalBytes);
                    }

                    holder.descText.setText((task.downloadedBytes / 1024) + "KB / " + (task.totalBytes / 1024) + "KB | " + progress + "%");
                    holder.progressBar.setProgress(progress);
                }
                break;
            case DownloadManager.STATE_FINISHED:
                entry.pkgInfo.getId();
                this.showToast(this.getStringById(R.string.download_state_finish) + (entry.pkgInfo).fileName);
                break;
            case DownloadManager.STATE_IDLE:
                if (holder != null) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setIndeterminate(false);
                    holder.progressBar.setProgress(0);
                    // Same buttons as waiting: an inert hidden primary button, with cancel on the
                    // secondary one.
                    setupButton(holder.primaryButton, View.INVISIBLE, getStringById(R.string.del_btn), null, false, null);
                    setupButton(holder.secondaryButton, View.VISIBLE, getStringById(R.string.cancel_btn), position, true, this.cancelListener);
                }
                break;
            // Paused shares the failed message, so a cancelled download is announced with the
            // failed text.
            case DownloadManager.STATE_PAUSED:
            case DownloadManager.STATE_FAILED:
                entry.pkgInfo.getId();
                this.showToast(this.getStringById(R.string.download_state_failed) + entry.pkgInfo.fileName);
                break;
        }
    }

    private void showToast(String text) {
        // Toasts are shown only for the finished, paused and failed states. Each one rebuilds the
        // list so the package lands in the section for its new state.
        this.reload();

        // Uses the application context so the toast does not depend on the adapter's context.
        Toast.makeText(Live2DApplication.getInstance().getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    final String getStringById(int id) {
        return this.context.getString(id);
    }

    /**
     * Finds, by linear scan, the first package entry whose id equals the task id; header rows are
     * skipped because their pkgInfo is null. Unknown tasks are ignored. Known ones go to
     * updateDownloadState, with a null holder when the row is off screen.
     */
    final void onDownloadUpdate(DownloadState state) {
        // Without a ListView there is no way to find visible rows, so updates are dropped.
        if (this.listView == null) {
            return;
        }

        int position = -1;
        for (int i = 0; i < this.items.size(); i++) {
            PkgListEntry entry = this.items.get(i);
            if (entry.type == PkgListAdapter.TYPE_ITEM && entry.pkgInfo.getId() == state.taskId) {
                position = i;
                break;
            }
        }

        if (position < 0) {
            return;
        }

        this.updateDownloadState(
            state.state, this.getHolderAt(position), position, state, this.items.get(position));
    }

    private PkgViewHolder getHolderAt(int position) {
        // Converts an adapter position to a child index: with rows 4 to 9 visible, position 6 maps
        // to child 2, while 3 or 10 give null.
        int offset = position - this.listView.getFirstVisiblePosition();
        if (offset < 0 || position > this.listView.getLastVisiblePosition()) {
            return null;
        } else {
            // Child views carry the PkgViewHolder that getView set as their tag.
            return (PkgViewHolder)this.listView.getChildAt(offset).getTag();
        }
    }
}
