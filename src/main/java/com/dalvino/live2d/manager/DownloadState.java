/*
 * A snapshot of one download: ids, file, state code and byte progress.
 */
package com.dalvino.live2d.manager;

public final class DownloadState {
    public int taskId;
    public String fileName;
    public String url;
    public int state;
    public long downloadedBytes;
    public long totalBytes;
}
