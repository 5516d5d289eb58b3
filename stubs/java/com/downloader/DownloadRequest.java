// Stand-in for the PRDownloader library: one download; build() returns it, start() runs it.
package com.downloader;

import android.os.Handler;
import android.os.Looper;
import com.downloader.database.DownloadModel;
import com.downloader.internal.ComponentHolder;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DownloadRequest {
    private final String url;
    private final String dirPath;
    private final String fileName;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest build() {
        return this;
    }

    /** Records the download as RUNNING, fetches it on a background thread and returns its id. */
    public int start(final OnDownloadListener listener) {
        // Ids here come from a counter that increments on each start. In PRDownloader the id is
        // derived from the url, folder and file name, so the same download always gets the same
        // id.
        final int id = PRDownloader.NEXT_ID.incrementAndGet();
        final DownloadModel model = new DownloadModel();
        PRDownloader.STATUS.put(id, Status.RUNNING);
        ComponentHolder.getInstance().getDbHelper().insert(id, model);
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(id, model, listener);
            }
        }).start();
        return id;
    }

    private void fetch(int id, DownloadModel model, OnDownloadListener listener) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code);
            }
            model.setTotalBytes(connection.getContentLengthLong());
            File dir = new File(dirPath);
            dir.mkdirs();
            InputStream in = connection.getInputStream();
            // The stub writes straight into the final file from byte 0. PRDownloader writes a temp
            // file, resumes it with a Range header and renames it when complete.
            OutputStream out = new FileOutputStream(new File(dir, fileName));
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while (PRDownloader.STATUS.get(id) == Status.RUNNING && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    model.setDownloadedBytes(done += n);
                }
            } finally {
                out.close();
                in.close();
            }
            finish(id, Status.COMPLETED, listener, null);
        } catch (Exception e) {
            finish(id, Status.FAILED, listener, new Error(String.valueOf(e.getMessage())));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Moves a still-running download to its end state; a cancelled one gets no callback. */
    private static void finish(int id, Status end, final OnDownloadListener listener, final Error error) {
        if (!PRDownloader.STATUS.replace(id, Status.RUNNING, end)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onDownloadComplete();
                } else {
                    listener.onError(error);
                }
            }
        });
    }
}
