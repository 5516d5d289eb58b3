// Stand-in for the PRDownloader library: the progress record of one download.
package com.downloader.database;

public class DownloadModel {
    private volatile long downloadedBytes;
    private volatile long totalBytes;

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    /** The Content-Length: 0 before the response, -1 if the server sends none. */
    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }
}
