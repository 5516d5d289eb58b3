/*
 * Carries one video row between DbManager and its callers. DbManager's addVideo writes all six
 * String fields into the video table, and readVideos fills all six back. downloadingFailed is
 * neither stored nor read there.
 */
package co.lorrefen.study.trend1.type;

/**
 * A downloaded video row. downloadingState "0" is downloading, "1" finished.
 */
public class VideoModel {

    private String videoTitle;
    private String videoId;
    private String imageURL;
    /**
     * The id the downloader assigned. DbManager's state updates and lookups match on this field,
     * not on videoId.
     */
    private String downloadId;
    private String userId;
    /**
     * Stored as text, not as a boolean, matching the table column.
     */
    private String downloadingState;
    /**
     * It has no setter, and DbManager neither reads nor writes it, so a new object holds false.
     */
    private boolean downloadingFailed;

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

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDownloadingState() {
        return downloadingState;
    }

    public void setDownloadingState(String downloadingState) {
        this.downloadingState = downloadingState;
    }

    public boolean isDownloadingFailed() {
        return downloadingFailed;
    }
}
