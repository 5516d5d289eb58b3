package co.lorrefen.study.trend1.callback;

import java.io.File;

/**
 * Told when EncryptUtil has finished a file. Progress is ignored and nothing is cancelled unless
 * a caller overrides them.
 */
public abstract class EDFinishedListener {

    public abstract void onFinished(File file);

    public void onProgress(long totalSize, long doneSize) {
    }

    public boolean isCanceled() {
        return false;
    }
}
