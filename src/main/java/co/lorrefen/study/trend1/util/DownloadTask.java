/*
 * Constructing a DownloadTask starts the work. It shows a toast, then an AsyncTask copies the
 * bytes at url into a file named fileName in the public Downloads folder, and a second toast
 * reports the result on the main thread. download is the blocking copy and can be used alone from
 * any background thread.
 */
package co.lorrefen.study.trend1.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import co.lorrefen.study.trend1.players.exo.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads a public PDF into the device's public Downloads folder under fileName.
 */
public class DownloadTask {

    /**
     * Call this on the main thread, because the toasts and the AsyncTask callbacks need its
     * looper. The bytes come from url, while fileUrl only goes into the log.
     */
    public DownloadTask(final Context context, final String url, final String fileUrl, final String fileName) {
        LogUtils.log("DownloadTask :: start | " + fileUrl);
        Toast.makeText(context, "Downloading " + fileName, Toast.LENGTH_SHORT).show();
        new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... voids) {
                try {
                    File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    // mkdirs returns false when the folder already exists. The result is ignored,
                    // and a real failure shows up when the file is opened.
                    folder.mkdirs();
                    return download(url, new File(folder, fileName));
                } catch (IOException e) {
                    e.printStackTrace();
                    // Returning null tells onPostExecute to show the failure toast.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(File file) {
                Toast.makeText(context, file != null ? "Saved to Downloads: " + fileName : "Downloading Failed", Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }

    /**
     * Saves what url answers into file, on the calling thread.
     */
    public static File download(String url, File file) throws IOException {
        InputStream inputStream = new URL(url).openStream();
        // If the file already exists, it is truncated and overwritten.
        FileOutputStream outputStream = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        int read;
        // Copies in 8 KB chunks until the stream reports its end with -1. This blocks, so it must
        // not run on the main thread.
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
        outputStream.close();
        inputStream.close();
        return file;
    }
}
