package co.lorrefen.study.trend1.service;

/**
 * A downloaded PDF row. Its id (the server's file name) is read as getVideoId(), like a video's.
 * downloadingState and encryptionState are "0" until done, then "1".
 */
public class PDFModel {

    private String videoTitle;
    private String videoId;
    private String downloadId;
    private String downloadingState;
    private String encryptionState;

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public String getDownloadingState() {
        return downloadingState;
    }

    public void setDownloadingState(String downloadingState) {
        this.downloadingState = downloadingState;
    }

    public String getEncryptionState() {
        return encryptionState;
    }

    public void setEncryptionState(String encryptionState) {
        this.encryptionState = encryptionState;
    }
}
