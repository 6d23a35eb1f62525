/*
 * Runs package downloads one at a time on a single background thread and keeps one DownloadTask
 * per package id in tasks. isDownloading, cancelDownload, notifyTask and getTaskState all look
 * tasks up there. Progress reaches the UI as MSG_TASK_UPDATE messages that carry a DownloadState,
 * but only once setHandler has supplied a Handler. moveToStorage moves a file into the FileLoader
 * files directory under the same name, deleting any file already there.
 */
package com.dalvino.live2d.manager;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.dalvino.live2d.entity.JsonPkgEntity.PkgInfo;
import com.dalvino.live2d.util.FileLoader;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class DownloadManager {
	
	private static final String TAG = "DownloadManager";
	
	private static final Object LOCK = new Object();
	
	private static DownloadManager instance;
	
	private Handler handler;
	
	public static DownloadManager getInstance(){
		if(instance == null){
			synchronized (LOCK) {
				instance = new DownloadManager();
			}
		}
		return instance;
	}
	
	public static final int MSG_TASK_UPDATE = 0x10;
	
	/**
	 * State codes run from 0 to 5 in order: idle, waiting, downloading, paused, finished, failed.
	 */
	public static final int STATE_IDLE = 0,
							STATE_WAITING = STATE_IDLE + 1,
							STATE_DOWNLOADING = STATE_WAITING + 1,
							STATE_PAUSED = STATE_DOWNLOADING + 1,
							STATE_FINISHED = STATE_PAUSED + 1,
							STATE_FAILED = STATE_FINISHED + 1;
	
	public final void setHandler(final Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * Does nothing when no handler is set; otherwise the task's state is posted to the handler's
	 * thread as msg.obj.
	 */
	public final void sendTaskMessage(final DownloadState task) {
		if (this.handler != null) {
			final Message msg = this.handler.obtainMessage();
			msg.what = MSG_TASK_UPDATE;
			msg.obj = task;
			handler.sendMessage(msg);
		}
	}
	
    /**
     * Keyed by package id; an id counts as downloading for as long as its entry stays in the map,
     * whatever its state.
     */
    SparseArray<DownloadTask> tasks = new SparseArray<DownloadTask>();
    /**
     * A single thread, so submitted tasks run one after another in the order they were submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    
    public final void startDownload(final PkgInfo pkgInfo) {
		// A second request for an id that still has an entry is ignored.
		if (!isDownloading(pkgInfo.getId())) {
			Log.d("Live2DViewerEX Pro", "requestDownload: " + pkgInfo.url);
			final DownloadTask downloadTask = new DownloadTask(this, pkgInfo.getId(), pkgInfo.url, pkgInfo.fileName);
			final Future<?> future = executor.submit(downloadTask);
			downloadTask.setFuture(future);
			tasks.put(pkgInfo.getId(), downloadTask);
		}
	}
    
    private void removeTask(final int id){
    	this.tasks.remove(id);
    }
    
    public final boolean isDownloading(final int id){
    	return this.tasks.get(id) != null;
    }
    
    public final void cancelDownload(final int id) {
		final DownloadTask task = this.tasks.get(id);
		if (task != null) {
			task.cancel();
		}
	}
    
    public final void notifyTask(final int id) {
        final DownloadTask task = this.tasks.get(id);
        if (task != null) {
            sendTaskMessage(task.getTask());
        }
    }
    
    private int getTaskCount(){
    	return tasks.size();
    }

    /**
     * Returns null when there is no entry for the id.
     */
    public final DownloadState getTaskState(final int id) {
        final DownloadTask task = this.tasks.get(id);
        return task != null ? task.getTask() : null;
    }

    private void shutdown() {
        while(this.tasks.size() != 0){
        }
        this.executor.shutdownNow();
    }
    
    static void moveToStorage(final File file){
    	final File dest = new File(
        		FileLoader.getFilesDirectory(),
        		file.getName());
    	deleteFile(dest);
        file.renameTo(dest);
        Log.d("Live2DViewerEX Pro", "Replace file: " + file.getName());
    }

    static void deleteFile(final File file) {
        if(file.exists()) file.delete();
    }
}
