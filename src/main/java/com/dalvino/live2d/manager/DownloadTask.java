/*
 * Downloads one URL into a cache-directory file named after the task, then moves the file to
 * storage when the transfer is complete. Every state change is written into one shared
 * DownloadState and reported through the manager. The constructor reports WAITING. run reports
 * IDLE when it starts, DOWNLOADING now and then while copying, and a final FINISHED, PAUSED or
 * FAILED before it removes the task id from manager.tasks. cancel may arrive while run is copying:
 * the volatile flag stops the copy loop, and the future given to setFuture is cancelled so a
 * queued run never starts.
 */
package com.dalvino.live2d.manager;

import android.util.Log;

import com.dalvino.live2d.util.FileLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Future;

final class DownloadTask implements Runnable {
    /**
     * Receives every state report and holds the tasks map that both run and cancel remove this
     * task's id from.
     */
    final DownloadManager manager;
    /**
     * Single DownloadState that is changed in place and passed by reference to each
     * sendTaskMessage call.
     */
    DownloadState task;
    /**
     * Volatile because cancel may set it while run is reading it inside the copy loop.
     */
    private volatile boolean cancelled;
    private Future<?> future;

    public DownloadTask(final DownloadManager manager, final int taskId,
                        final String url, final String fileName) {
        this.manager = manager;
        this.cancelled = false;

        this.task = new DownloadState();
        this.task.taskId = taskId;
        this.task.url = url;
        this.task.fileName = fileName;
        this.task.state = DownloadManager.STATE_WAITING;

        manager.sendTaskMessage(task);
    }

    /**
     * Only a task still waiting, which run has not yet moved past, is removed and reported
     * here; a running task reaches its own final report once the loop sees the flag.
     */
    public final void cancel() {
        this.cancelled = true;
        // The future stays null until setFuture is called, so a cancel before that only sets the
        // flag and handles the waiting case.
        if (this.future != null)
            this.future.cancel(true);
        if (task.state == DownloadManager.STATE_WAITING) {
            manager.tasks.remove(task.taskId);
            task.state = DownloadManager.STATE_PAUSED;
            this.manager.sendTaskMessage(task);
        }
    }

    public final DownloadState getTask() {
        return this.task;
    }

    public final void setFuture(final Future<?> future) {
        this.future = future;
    }

    private Future<?> getFuture() {
        return this.future;
    }

    @Override
    public final void run() {
        final File file = new File(FileLoader.getCacheDirectory(), this.task.fileName);
        // Deletes any file left by an earlier attempt, so the copy always starts from an empty
        // file.
        DownloadManager.deleteFile(file);

        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;

        // IDLE is reported before the connection opens, so listeners see the task leave WAITING
        // even if connecting then fails.
        task.state = DownloadManager.STATE_IDLE;
        this.manager.sendTaskMessage(task);
        try {
            URL url = new URL(task.url);
            conn = (HttpURLConnection) url.openConnection();
            // Connecting and each read give up after 5000 ms; the resulting IOException leaves the
            // byte counts unequal, which ends in FAILED.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

            // getContentLength returns -1 when the length is unknown (chunked transfer); the
            // completion check below compares against this value, or against the bytes read when
            // the stream ended without error.
            task.totalBytes = conn.getContentLength();
            in = conn.getInputStream();
            byte bytes[] = new byte[1024];
            out = new FileOutputStream(file);
            int count;
            int sendMsgCount = 0;
            while ((count = in.read(bytes)) != -1) {
                // The flag is checked after a read but before the write, so on cancel the chunk
                // just read is dropped and the counts stay unequal.
                if (this.cancelled) {
                    break;
                }
                out.write(bytes, 0, count);
                task.downloadedBytes = task.downloadedBytes + count;
                sendMsgCount++;
                // Progress is sent once every 201 reads, which is at most about 201 KiB with the
                // 1024-byte buffer. The state becomes DOWNLOADING only at that point, so a body
                // read in 200 chunks or fewer never reports it.
                if (sendMsgCount > 200) {
                    task.state = DownloadManager.STATE_DOWNLOADING;
                    manager.sendTaskMessage(task);
                    Log.d("Live2DViewerEX Pro", "STATUS_PROGRESSING");
                    sendMsgCount = 0;
                }
            }
            if (task.totalBytes < 0 && !this.cancelled) {
                task.totalBytes = task.downloadedBytes;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }

        // Only an exact byte match counts as success; a cancelled download ends paused, any
        // other shortfall failed, and both delete the partial file.
        if (task.downloadedBytes == task.totalBytes) {
            DownloadManager.moveToStorage(file);
            task.state = DownloadManager.STATE_FINISHED;
        } else {
            if (this.cancelled) {
                DownloadManager.deleteFile(file);
                task.state = DownloadManager.STATE_PAUSED;
            } else {
                DownloadManager.deleteFile(file);
                task.state = DownloadManager.STATE_FAILED;
            }
        }
        // The final state is sent before the id leaves manager.tasks, and the input stream and
        // connection are closed only after both steps.
        this.manager.sendTaskMessage(task);
        manager.tasks.remove(task.taskId);

        try {
            if (in != null) in.close();
            if (conn != null) conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
