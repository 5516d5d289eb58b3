// Stand-in for the PRDownloader library: starts, tracks and cancels plain HTTP file downloads.
package com.downloader;

import com.downloader.internal.ComponentHolder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PRDownloader {
    static final AtomicInteger NEXT_ID = new AtomicInteger();
    static final Map<Integer, Status> STATUS = new ConcurrentHashMap<Integer, Status>();

    private PRDownloader() {
    }

    public static DownloadRequest download(String url, String dirPath, String fileName) {
        return new DownloadRequest(url, dirPath, fileName);
    }

    public static Status getStatus(int id) {
        Status status = STATUS.get(id);
        return status == null ? Status.UNKNOWN : status;
    }

    /** Stops a running download (no callback follows) and drops its progress record. */
    public static void cancel(int id) {
        STATUS.replace(id, Status.RUNNING, Status.CANCELLED);
        ComponentHolder.getInstance().getDbHelper().remove(id);
    }
}
