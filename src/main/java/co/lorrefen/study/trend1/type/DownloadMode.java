package co.lorrefen.study.trend1.type;

/**
 * The server's "downloadMode" of a PDF: public files are saved to the device's Downloads folder,
 * private ones are kept encrypted in the downloads screen.
 */
public enum DownloadMode {
    DOWNLOAD_PUBLIC(1),
    DOWNLOAD_PRIVATE(2);

    private final int value;

    DownloadMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
