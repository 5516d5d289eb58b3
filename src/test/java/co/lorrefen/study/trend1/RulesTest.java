/*
 * Tests of rules enforced outside the screens: AppManager's logout and stored seek positions,
 * DownloadFinishedReceiver's handling of a completion broadcast for VIDEO and PDF downloads, and
 * EncryptUtil's cipher and cache cleanup. The helpers enqueue a request on Robolectric's
 * DownloadManager with a preset status and build the matching completion broadcast.
 * receiveCompletion calls the receiver's onReceive directly and waits until its callback has set a
 * flag. Encryption is detected by comparing a file with the fixed original bytes, both before and
 * after.
 */
package co.lorrefen.study.trend1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import co.lorrefen.study.trend1.callback.EDFinishedListener;
import co.lorrefen.study.trend1.service.PDFModel;
import co.lorrefen.study.trend1.sqlite.model.DbManager;
import co.lorrefen.study.trend1.type.VideoModel;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.DownloadFinishedReceiver;
import co.lorrefen.study.trend1.util.EncryptUtil;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class RulesTest extends AppTestBase {

    /**
     * These known plaintext bytes go into each test file; encrypted output must differ from them
     * and decrypted output must equal them.
     */
    private final byte[] original = "The same bytes, before and after.".getBytes();

    private File fileWithOriginal(File file) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), original);
        return file;
    }

    private DownloadManager.Request enqueue(DownloadManager manager, int status) {
        long id = manager.enqueue(new DownloadManager.Request(Uri.parse(app.getString(R.string.server_url) + "video/lesson1.mp4")));
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        // The status is set on the shadow request so that the receiver sees it when it looks the
        // download up.
        shadowOf(request).setStatus(status);
        return request;
    }

    private static Intent completed(long downloadId) {
        return new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId);
    }

    /** Hands the receiver the completion broadcast and waits until it has run its callback. */
    private void receiveCompletion(String downloadType, long downloadId) throws Exception {
        // The flag is a one-element array so that the anonymous Runnable can set it and the
        // waitFor lambda can read it.
        final boolean[] ran = new boolean[1];
        new DownloadFinishedReceiver(downloadType, new Runnable() {
            @Override
            public void run() {
                ran[0] = true;
            }
        }).onReceive(app, completed(downloadId));
        waitFor(() -> ran[0]);
    }

    @Test
    public void logOutClearsTheProfile() {
        AppManager appManager = new AppManager(app);
        appManager.setProfileName("Asha");
        appManager.setProfileEmail("asha@mail.test");
        appManager.setLoginStatus(true);
        // User id "u1" is already set before logout.
        assertEquals("u1", appManager.getUserId());
        // Setting login status to false resets the user id, name and email to "" as well as the
        // login flag.
        appManager.setLoginStatus(false);
        assertFalse(appManager.isLogin());
        assertEquals("", appManager.getUserId());
        assertEquals("", appManager.getProfileName());
        assertEquals("", appManager.getProfileEmail());
    }

    @Test
    public void seekStoreDropsTheOldestEntryPastTwentyOne() {
        AppManager appManager = new AppManager(app);
        for (int i = 1; i <= 22; i++) {
            // There are 22 entries, one more than the limit of 21; video i is stored at i * 1000
            // ms.
            appManager.setSeekTo("video" + i, i * 1000L);
        }
        // The oldest entry, video1, has been dropped and reads as 0, while video2 and video22 keep
        // 2000 and 22000.
        assertEquals(0, appManager.getSeekTo("video1"));
        assertEquals(2000, appManager.getSeekTo("video2"));
        assertEquals(22000, appManager.getSeekTo("video22"));
    }

    @Test
    public void finishedVideoDownloadIsMarkedDoneAndCipherEncrypted() throws Exception {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = shadowOf(enqueue(manager, DownloadManager.STATUS_SUCCESSFUL)).getId();
        VideoModel video = new VideoModel();
        video.setVideoId("v7");
        video.setVideoTitle("Lesson Seven");
        video.setDownloadId(String.valueOf(downloadId));
        video.setDownloadingState("0");
        DbManager.getInstance(app).addVideo(video);
        // The receiver looks for the video at .SampleUserV19/<videoId>.doc, here v7.doc.
        File file = fileWithOriginal(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), ".SampleUserV19/v7.doc"));

        receiveCompletion("VIDEO", downloadId);
        // Receiving the completion marks the video as downloaded ("1").
        assertEquals("1", DbManager.getInstance(app).getVideoDetailByDownloadId(String.valueOf(downloadId)).getDownloadingState());

        final File[] done = new File[1];
        new EncryptUtil().decryptByCipher(app, file, new File(app.getFilesDir(), "v7.mp4"), new EDFinishedListener() {
            @Override
            public void onFinished(File decrypted) {
                done[0] = decrypted;
            }
        });
        waitFor(() -> done[0] != null);
        // The file has been encrypted in place, and decrypting it into v7.mp4 gives back the
        // original bytes.
        assertFalse(Arrays.equals(original, Files.readAllBytes(file.toPath())));
        assertArrayEquals(original, Files.readAllBytes(done[0].toPath()));
    }

    @Test
    public void aDownloadThatCannotBeEncryptedIsNotMarkedEncrypted() throws Exception {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = shadowOf(enqueue(manager, DownloadManager.STATUS_SUCCESSFUL)).getId();
        PDFModel pdf = new PDFModel();
        pdf.setVideoId("p7");
        pdf.setVideoTitle("Notes Seven");
        pdf.setDownloadId(String.valueOf(downloadId));
        pdf.setDownloadingState("0");
        DbManager.getInstance(app).addPdf(pdf);

        // The download's file is not where the receiver encrypts it.
        receiveCompletion("PDF", downloadId);
        // Here no file exists where the receiver encrypts it, so the PDF's encryption state must
        // not become "1".
        assertNotEquals("1", DbManager.getInstance(app).getPdfDetailByDownloadId(String.valueOf(downloadId)).getEncryptionState());

        // The cipher path reports its failure the same way.
        final File[] result = {app.getFilesDir()};
        new EncryptUtil().encryptByCipher(app, new File(app.getFilesDir(), "missing.doc"), new EDFinishedListener() {
            @Override
            public void onFinished(File file) {
                result[0] = file;
            }
        });
        waitFor(() -> result[0] != app.getFilesDir());
        assertNull(result[0]);
    }

    @Test
    public void failedDownloadRemovesItsTempFile() throws Exception {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = shadowOf(enqueue(manager, DownloadManager.STATUS_FAILED)).getId();
        // The temp file is named download_<id>.tmp in the cache folder.
        File temp = fileWithOriginal(new File(app.getCacheDir(), "download_" + downloadId + ".tmp"));
        new DownloadFinishedReceiver("PDF", null).onReceive(app, completed(downloadId));
        // With status FAILED the temp file is gone as soon as onReceive returns; the callback is
        // null and there is no wait.
        assertFalse(temp.exists());
    }

    @Test
    public void deleteCacheEmptiesTheCacheFolder() throws Exception {
        // The file sits in a subfolder, so deleteCache must also clear nested folders.
        File cached = fileWithOriginal(new File(app.getCacheDir(), "pages/page1.png"));
        EncryptUtil.deleteCache(app);
        assertFalse(cached.exists());
    }
}
