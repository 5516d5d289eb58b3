/*
 * Handles DownloadManager completion broadcasts by updating download and encryption state through
 * DbManager and encrypting finished files in place. The downloadType given at construction picks
 * the path: "VIDEO" files go through EncryptUtil.encryptByCipher and "PDF" files through
 * EncryptUtil.encrypt. Each file is found in the hidden folder under the app's external downloads
 * directory by its model's id plus an extension. Broadcasts flagged isFromVideo skip the status
 * query and only mark the video row. The runnable runs after that short path or after an
 * encryption ends, and a failed download starts cache cleanup instead.
 */
package co.lorrefen.study.trend1.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import co.lorrefen.study.trend1.callback.EDFinishedListener;
import co.lorrefen.study.trend1.service.PDFModel;
import co.lorrefen.study.trend1.sqlite.model.DbManager;
import co.lorrefen.study.trend1.type.VideoModel;

import java.io.File;
import java.util.regex.Pattern;

public class DownloadFinishedReceiver extends BroadcastReceiver {

    /**
     * Case-insensitive pattern for text shaped like "artist - title", ending the title at end of
     * input, a quote, an opening bracket, or the words lyric or official.
     */
    private static final Pattern ARTIST_TITLE_PATTERN = Pattern.compile(
            "(.+?)" // artist (group 1)
                    + "(\\s*?)-(\\s*?)" // spaces/dash between artist and title (groups 2, 3)
                    + "(\"|)" // potential quotation before title (group 4)
                    + "(\\S(.+?))" // title (group 5, group 6)
                    + "\\s*?([&\\*+,-/:;<=>@_\\|]+?\\s*?|)" // junk symbols (group 7)
                    + "(\\z|\"|\\(|\\[|lyric|official)", // title end marker(group 8)
            Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

    /**
     * Run when handling ends; when null it is skipped.
     */
    Runnable runnable;
    /**
     * Only "VIDEO" and "PDF" act on a successful download; any other value, or null, updates
     * nothing.
     */
    String downloadType;

    public DownloadFinishedReceiver(String downloadType, Runnable runnable) {
        this.downloadType = downloadType;
        this.runnable = runnable;
    }

    /**
     * Download manager received
     *
     * @param applicationContext - Application context
     * @param broadcastMessage   - Broadcast message
     */
    @Override
    public void onReceive(Context applicationContext, Intent broadcastMessage) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(broadcastMessage.getAction())) {
            Bundle extras = broadcastMessage.getExtras();
            // getExtras is used without a null check, so the broadcast must carry a bundle.
            final boolean isFromVideo = extras.getBoolean("isFromVideo", false);
            // This path neither checks the download status nor encrypts; it marks the video row
            // and runs the callback.
            if (isFromVideo) {
                // A missing id defaults to 0 and is passed on as "0".
                long downloadId = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DbManager.getInstance(applicationContext).updateVideoDownloadingState(String.valueOf(downloadId));
                VideoModel videoModel = DbManager.getInstance(applicationContext).getVideoDetailByDownloadId(String.valueOf(downloadId));
                if (runnable != null) {
                    runnable.run();
                }
                return;
            }

            long downloadId = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            DownloadManager dm = (DownloadManager) applicationContext.getSystemService(Context.DOWNLOAD_SERVICE);
            // Filtered to this one id, so only the first row is read.
            Cursor cursor = dm.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = cursor.getInt(columnIndex);
                // Statuses other than successful or failed, such as pending, fall through and only
                // close the cursor.
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    cursor.close();
                    if (ObjectUtil.notNull(downloadType) && "VIDEO".equals(downloadType)) {
                        DbManager.getInstance(applicationContext).updateVideoDownloadingState(String.valueOf(downloadId));
                        VideoModel videoModel = DbManager.getInstance(applicationContext).getVideoDetailByDownloadId(String.valueOf(downloadId));
                        if (videoModel != null) {
                            // Example: a video id abc resolves to the external downloads
                            // directory, then .SampleUserV19/abc.doc, the file encrypted in place
                            // next.
                            File downloadedFile = new File(applicationContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + Constant.HIDDEN_FOLDER_NAME + "/" + videoModel.getVideoId() + Constant.VIDEO_EXTENSION);
                            encryptByCipherFile(applicationContext, downloadedFile, videoModel.getVideoId(), downloadId);
                        }
                    } else if (ObjectUtil.notNull(downloadType) && "PDF".equals(downloadType)) {
                        DbManager.getInstance(applicationContext).updatePdfDownloadingState(String.valueOf(downloadId));
                        PDFModel pdfModel = DbManager.getInstance(applicationContext).getPdfDetailByDownloadId(String.valueOf(downloadId));
                        if (pdfModel != null) {
                            File downloadedFile = new File(applicationContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + Constant.HIDDEN_FOLDER_NAME + "/" + pdfModel.getVideoId() + Constant.PDF_EXTENSION);
                            encryptFile(applicationContext, downloadedFile, pdfModel.getVideoId(), downloadId);
                        }
                    }
                } else if (status == DownloadManager.STATUS_FAILED) {
                    removeTempOnFailure(applicationContext, downloadId);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void encryptByCipherFile(Context applicationContext, File downloadedFile, String videoId, long downloadId) {
        new EncryptUtil().encryptByCipher(applicationContext, downloadedFile, new EDFinishedListener() {
            @Override
            public void onFinished(File file) {
                // A null file means encryption failed, so the encrypted flag stays unset, but the
                // callback still runs.
                if (file != null) {
                    DbManager.getInstance(applicationContext).updateVideoEncryptionState(String.valueOf(downloadId));
                }
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Encrypt read file
     *
     * @param applicationContext - The application context
     * @param readFile           - The to be read/encrypted file
     */
    private void encryptFile(final Context applicationContext, File readFile, String videoId, long downloadId) {
        new EncryptUtil().encrypt(applicationContext, readFile, new EDFinishedListener() {
            @Override
            public void onFinished(File file) {
                // Marks the PDF row only on success; the callback runs on success and failure
                // alike.
                if (file != null) {
                    DbManager.getInstance(applicationContext).updatePdfEncryptionState(String.valueOf(downloadId));
                }
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Remove files that failed to download from temporary cache folder
     *
     * @param applicationContext   - Application context
     * @param downloadIdForFailure - The resources download id to find
     */
    private void removeTempOnFailure(final Context applicationContext, final long downloadIdForFailure) {
        // List all files on cache directory, when find at the name the search download id, delete
        File[] files = new File(applicationContext.getCacheDir().getAbsolutePath()).listFiles();

        // Matches by substring of the id's decimal form, e.g. id 42 matches both 42.tmp and
        // 1420.tmp; only the first match in listing order is deleted.
        for (File file : files) {
            if (file.getName().contains("" + downloadIdForFailure)) {
                file.delete();
                break;
            }
        }
    }

    /**
     * Asks the media scanner to index the file at filePath by broadcasting its file URI.
     */
    private void scanFile(final String filePath, Context context) {
        File renameFile = new File(filePath);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(renameFile));
        context.sendBroadcast(mediaScanIntent);
    }
}
