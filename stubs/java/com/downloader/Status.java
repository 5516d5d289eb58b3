// Stand-in for the PRDownloader library: the state of a download id.
package com.downloader;

public enum Status {
    RUNNING, COMPLETED, CANCELLED, FAILED, UNKNOWN
}
