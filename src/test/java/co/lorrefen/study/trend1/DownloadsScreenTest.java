/*
 * Robolectric tests of the downloads screen. Opening DownloadsTabViewActivity with a VIDEO intent
 * starts a download, and the tests follow the first row's play button label through
 * "Downloading...", "Downloading Failed" and "Play". The helpers build that intent, find each
 * tab's RecyclerView through the ViewPager's fragment tag, open a row's options sheet and press
 * the confirm dialog's positive button. Results are checked in three places: the file under the
 * app's Downloads folder, the rows in DbManager, and the adapter. Some tests control the server,
 * either by stopping StandInServer or by answering on a raw ServerSocket so that a download stays
 * in progress as long as the test needs.
 */
package co.lorrefen.study.trend1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.fragment.DownloadsVideoAdapter;
import co.lorrefen.study.trend1.service.PDFModel;
import co.lorrefen.study.trend1.sqlite.model.DbManager;
import co.lorrefen.study.trend1.type.VideoModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import stubserver.StandInServer;

public class DownloadsScreenTest extends AppTestBase {

    private DownloadsTabViewActivity openVideo(String videoId) {
        // The default source is the server_url string plus video/lesson1.mp4, which the tests
        // below expect to arrive as exactly 200000 bytes.
        return openVideo(videoId, app.getString(R.string.server_url) + "video/lesson1.mp4");
    }

    private DownloadsTabViewActivity openVideo(String videoId, String url) {
        // The tests read a VIDEO download from tab 0. videoId also names the file on disk (see
        // videoFile) and keys the database row.
        Intent intent = new Intent(app, DownloadsTabViewActivity.class)
                .putExtra("videoStreamURL", url)
                .putExtra("downloadType", "VIDEO").putExtra("videoId", videoId)
                .putExtra("videoTitle", "Lesson One").putExtra("videoImg", "");
        // setup() runs the activity through create, start and resume, so its tab fragments and
        // their views exist when tabList looks them up.
        return Robolectric.buildActivity(DownloadsTabViewActivity.class, intent).setup().get();
    }

    private File videoFile(String videoId) {
        // This is where a finished video is expected: the app's external Downloads folder, then
        // the hidden .OfflineV19 folder, then the id with a .doc suffix. For example, v1 gives
        // .../.OfflineV19/v1.doc.
        return new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), ".OfflineV19/" + videoId + ".doc");
    }

    private static RecyclerView tabList(DownloadsTabViewActivity activity, int tab) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so tab
        // is the page position. requireView throws if that page's fragment has no view yet.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab)
                .requireView().findViewById(R.id.downloadsRecyclerView);
    }

    private static void waitForLabel(final RecyclerView list, final String label) throws Exception {
        // The first row's play button text serves as its download status. waitFor polls until it
        // equals label, so a label that never appears fails the test there.
        waitFor(() -> label.equals(((TextView) row(list, 0).findViewById(R.id.playButton)).getText().toString()));
    }

    /** Opens the row's options sheet and taps one of its entries. */
    private static void option(RecyclerView list, int id) throws Exception {
        click(row(list, 0).findViewById(R.id.optionButton));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The entry must be visible before it is clicked, so a sheet that hides the entry for the
        // row's current state fails here instead of at a silent click.
        assertEquals(View.VISIBLE, sheet.findViewById(id).getVisibility());
        click(sheet.findViewById(id));
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so that the work posted by the positive button runs before the
        // caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void videoDownloadsFromTheServerAndTurnsToPlay() throws Exception {
        DownloadsTabViewActivity activity = openVideo("v1");
        RecyclerView list = tabList(activity, 0);
        waitForLabel(list, "Play");
        assertEquals(200000, videoFile("v1").length());
        // A finished download is stored with downloading state "1".
        assertEquals("1", DbManager.getInstance(app).getAllVideos().get(0).getDownloadingState());
    }

    /** Whether a thread still runs the video list's progress polling. */
    private static boolean progressPollingRuns() {
        // Polling counts as running while any live thread has a frame from DownloadsVideoAdapter.
        // startsWith also matches its nested and anonymous classes, such as
        // DownloadsVideoAdapter$1.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(DownloadsVideoAdapter.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void progressPollingEndsWhenTheDownloadFinishes() throws Exception {
        // Port 0 picks a free port. Nothing answers until the test writes the response, which
        // keeps the download in progress while polling is checked.
        try (ServerSocket server = new ServerSocket(0)) {
            DownloadsTabViewActivity activity = openVideo("v5", "http://localhost:" + server.getLocalPort() + "/v5.mp4");
            RecyclerView list = tabList(activity, 0);
            waitForLabel(list, "Downloading...");
            assertTrue(progressPollingRuns());
            try (Socket socket = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // Reading stops at the blank line that ends the request headers; the body is never
                // read.
                while (!request.readLine().isEmpty()) {
                    // the request's headers
                }
                // This is a minimal HTTP/1.0 reply with a 4-byte body. Closing the socket at the
                // end of the try block ends the stream.
                socket.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 4\r\n\r\nv5v5".getBytes());
            }
            waitForLabel(list, "Play");
        }
        // Once the download has finished and the server is closed, the test waits until no thread
        // still runs adapter code.
        waitFor(() -> !progressPollingRuns());
    }

    @Test
    public void anExistingVideoFileIsMarkedFinishedAfterTwoSeconds() throws Exception {
        videoFile("v2").getParentFile().mkdirs();
        // An empty file already exists at the video's path before the screen opens.
        assertTrue(videoFile("v2").createNewFile());
        RecyclerView list = tabList(openVideo("v2"), 0);
        waitForLabel(list, "Downloading Failed");
        // The main looper clock is advanced by two seconds; only after that does the row turn from
        // "Downloading Failed" to "Play".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForLabel(list, "Play");
    }

    @Test
    public void deleteRemovesTheVideoAfterConfirming() throws Exception {
        RecyclerView list = tabList(openVideo("v1"), 0);
        waitForLabel(list, "Play");
        option(list, R.id.downloadDeleteButton);
        confirm();
        assertTrue(DbManager.getInstance(app).getAllVideos().isEmpty());
        assertFalse(videoFile("v1").exists());
        // Deleting removes the database row, the file on disk and the adapter row together.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void deleteAllRemovesEveryVideo() throws Exception {
        VideoModel other = new VideoModel();
        other.setVideoId("v9");
        other.setVideoTitle("Lesson Nine");
        other.setDownloadId("0");
        other.setDownloadingState("1");
        // This second video is inserted directly as finished ("1"), with no file and download id
        // "0"; delete-all must still remove it.
        DbManager.getInstance(app).addVideo(other);
        RecyclerView list = tabList(openVideo("v1"), 0);
        waitForLabel(list, "Play");
        option(list, R.id.downloadDeleteAllButton);
        confirm();
        assertTrue(DbManager.getInstance(app).getAllVideos().isEmpty());
        assertFalse(videoFile("v1").exists());
    }

    @Test
    public void aFailedDownloadResumes() throws Exception {
        // With the server stopped, the first download fails. The server is then restarted on the
        // same port so that resume can fetch the whole file.
        StandInServer.stop();
        RecyclerView list = tabList(openVideo("v1"), 0);
        waitForLabel(list, "Downloading Failed");
        StandInServer.start(serverPort());
        option(list, R.id.downloadResumeButton);
        waitForLabel(list, "Play");
        assertEquals(200000, videoFile("v1").length());
    }

    @Test
    public void headerSearchFiltersTheShownTab() throws Exception {
        for (String title : new String[]{"Kinematics Notes", "Optics Notes"}) {
            PDFModel pdfModel = new PDFModel();
            pdfModel.setVideoId(title);
            pdfModel.setVideoTitle(title);
            pdfModel.setDownloadId("0");
            pdfModel.setDownloadingState("1");
            // Two PDF rows are stored as finished, next to the single video added below.
            DbManager.getInstance(app).addPdf(pdfModel);
        }
        VideoModel video = new VideoModel();
        video.setVideoId("v3");
        video.setVideoTitle("Optics Lecture");
        video.setDownloadId("0");
        video.setDownloadingState("1");
        DbManager.getInstance(app).addVideo(video);

        DownloadsTabViewActivity activity = Robolectric.buildActivity(DownloadsTabViewActivity.class,
                new Intent(app, DownloadsTabViewActivity.class).putExtra("selectedTab", 1)).setup().get();
        RecyclerView pdfs = tabList(activity, 1);
        row(pdfs, 1);
        ((EditText) activity.findViewById(R.id.headerSearchEditText)).setText("kinem");
        assertEquals(1, pdfs.getAdapter().getItemCount());
        assertEquals("Kinematics Notes", ((TextView) row(pdfs, 0).findViewById(R.id.subjectNameTextView)).getText().toString());
        // The video tab keeps its single row, so the search only filters the tab being shown.
        assertEquals(1, tabList(activity, 0).getAdapter().getItemCount());
    }

    @Test
    public void aRowDeletedWhileFilteredStaysDeleted() throws Exception {
        for (String title : new String[]{"Optics Lecture", "Kinematics Lecture"}) {
            VideoModel video = new VideoModel();
            video.setVideoId(title);
            video.setVideoTitle(title);
            video.setDownloadId("0");
            video.setDownloadingState("1");
            DbManager.getInstance(app).addVideo(video);
        }
        DownloadsTabViewActivity activity = Robolectric.buildActivity(DownloadsTabViewActivity.class).setup().get();
        RecyclerView list = tabList(activity, 0);
        row(list, 1);
        filterOffTheMainThread((Filterable) list.getAdapter(), "optics");
        // A filter run off the main thread leaves the shown count at 2. Only the search box below
        // narrows the list.
        assertEquals(2, list.getAdapter().getItemCount());
        EditText search = activity.findViewById(R.id.headerSearchEditText);
        search.setText("optics");
        // The count drops from 2 to 1 once the "optics" filter is applied, so the only remaining
        // row is Optics Lecture.
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        option(list, R.id.downloadDeleteButton);
        confirm();
        search.setText("");
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // After the search is cleared, only Kinematics Lecture comes back; the Optics row deleted
        // under the filter does not reappear from the unfiltered list.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Kinematics Lecture", ((TextView) row(list, 0).findViewById(R.id.subjectNameTextView)).getText().toString());
    }

    @Test
    public void playOpensThePlayerWhichResumesWhereItWasLeft() throws Exception {
        DownloadsTabViewActivity activity = openVideo("v1");
        RecyclerView list = tabList(activity, 0);
        waitForLabel(list, "Play");
        click(row(list, 0).findViewById(R.id.playButton));
        // Robolectric records the started intent instead of launching it, so the player is built
        // from that intent by hand below.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExoPlayerActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<ExoPlayerActivity> first = Robolectric.buildActivity(ExoPlayerActivity.class, intent).setup();
        VideoView videoView = first.get().videoView;
        assertEquals("Lesson One", first.get().getTitle().toString());
        // The player is given the local downloaded file, not the stream URL.
        assertEquals(videoFile("v1").getPath(), shadowOf(videoView).getVideoPath());
        videoView.seekTo(42000);
        // The first player is taken through pause, stop and destroy, the points at which it can
        // store its position.
        first.pause().stop().destroy();

        ExoPlayerActivity second = Robolectric.buildActivity(ExoPlayerActivity.class, intent).setup().get();
        // A new player built from the same intent starts at the 42000 ms where the first one was
        // left.
        assertEquals(42000, second.videoView.getCurrentPosition());
    }
}
