package co.lorrefen.study.trend1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.sqlite.model.DbManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

public class PdfScreensTest extends AppTestBase {

    /**
     * The result arrays passed to onRequestPermissionsResult are matched to these two permissions
     * by position.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private EbookActivity openSubject(String activityName) {
        Intent intent = new Intent(app, EbookActivity.class)
                .putExtra("subjectId", "s1").putExtra("subjectName", "Mechanics")
                .putExtra("activityName", activityName).putExtra("courseId", "c1");
        return Robolectric.buildActivity(EbookActivity.class, intent).setup().get();
    }

    private static byte[] serverFile(String name) throws Exception {
        // The server's files are read from the test resources under /stubserver/files/.
        try (InputStream in = PdfScreensTest.class.getResourceAsStream("/stubserver/files/" + name)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void subjectPdfsShowTheirDownloadMode() throws Exception {
        RecyclerView list = openSubject("myEBook").findViewById(R.id.pdfRecyclerView);
        View publicPdf = row(list, 0);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Laws of Motion", ((TextView) publicPdf.findViewById(R.id.pdfNameTextView)).getText().toString());
        // Row 0 is the public PDF, which gets the ic_public background; row 1 gets ic_private.
        assertEquals(R.drawable.ic_public, shadowOf(publicPdf.findViewById(R.id.greenTickView).getBackground()).getCreatedFromResId());
        View privatePdf = row(list, 1);
        assertEquals(R.drawable.ic_private, shadowOf(privatePdf.findViewById(R.id.greenTickView).getBackground()).getCreatedFromResId());
        // With two rows, row 1 is the last, and its divider is hidden.
        assertEquals(View.GONE, privatePdf.findViewById(R.id.dividerLine).getVisibility());
    }

    @Test
    public void allEBookModeListsOnlyPublicPdfsOfACourseNotBought() throws Exception {
        // User u2 has not bought course c1, so in allEBook mode only the public one of the two
        // PDFs is listed.
        signIn("u2");
        RecyclerView list = openSubject("allEBook").findViewById(R.id.pdfRecyclerView);
        row(list, 0);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void myEBookModeOfACourseNotBoughtShowsTheServerError() throws Exception {
        signIn("u2");
        final EbookActivity activity = openSubject("myEBook");
        // The activity shows the server's message in its not-found view instead of a list.
        waitFor(() -> activity.findViewById(R.id.resultNotFoundLinearLayout).getVisibility() == View.VISIBLE);
        assertEquals("Course not purchased", ((TextView) activity.findViewById(R.id.resultNotFoundTextView)).getText().toString());
    }

    @Test
    public void viewOpensThePdfFetchedFromTheServer() throws Exception {
        EbookActivity activity = openSubject("myEBook");
        click(row(activity.findViewById(R.id.pdfRecyclerView), 0).findViewById(R.id.viewPdfRelativeLayout));
        PDF_View viewer = started(activity, PDF_View.class);
        // The viewer caches the PDF under the server's file name, mechanics.pdf, and sets pdfFile
        // only once it is ready, which is what the wait below is on.
        final File cached = new File(viewer.getCacheDir(), "mechanics.pdf");
        waitFor(() -> viewer.pdfFile != null);
        assertArrayEquals(serverFile("mechanics.pdf"), Files.readAllBytes(cached.toPath()));
    }

    @Test
    public void downloadAsksForStoragePermissionAndToastsTheAnswer() throws Exception {
        EbookActivity activity = openSubject("myEBook");
        click(row(activity.findViewById(R.id.pdfRecyclerView), 0).findViewById(R.id.downloadPdfRelativeLayout));
        // The download button asks for storage permission with request code 5.
        assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestCode);
        // With one of the two permissions denied, the toast reads "Permission denied"; only both
        // granted gives "Permission granted".
        activity.onRequestPermissionsResult(5, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(5, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission granted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void publicPdfIsSavedToTheDownloadsFolder() throws Exception {
        // Permissions are granted beforehand, so the click downloads without a request.
        shadowOf(app).grantPermissions(STORAGE);
        EbookActivity activity = openSubject("myEBook");
        click(row(activity.findViewById(R.id.pdfRecyclerView), 0).findViewById(R.id.downloadPdfRelativeLayout));
        // The public PDF is saved in the public Downloads folder under its title, "Laws of
        // Motion.pdf", not under the server's name mechanics.pdf.
        final File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Laws of Motion.pdf");
        waitFor(() -> "Saved to Downloads: Laws of Motion.pdf".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(serverFile("mechanics.pdf"), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void privatePdfIsDownloadedEncryptedAndOpensDecrypted() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        EbookActivity activity = openSubject("myEBook");
        click(row(activity.findViewById(R.id.pdfRecyclerView), 1).findViewById(R.id.downloadPdfRelativeLayout));
        DownloadsTabViewActivity downloads = started(activity, DownloadsTabViewActivity.class);
        // A private PDF opens the downloads screen on page 1, its PDF tab, and the download goes
        // through DownloadManager.
        assertEquals(1, downloads.viewPager.getCurrentItem());

        // Play the download service: the file is in place and the download has succeeded.
        long downloadId = Long.parseLong(DbManager.getInstance(app).getAllPdfs().get(0).getDownloadId());
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(downloadId);
        assertEquals(app.getString(R.string.server_url) + "adminImage/pdfFile/energy.pdf", shadowOf(request).getUri().toString());
        // Robolectric's DownloadManager transfers nothing. The test therefore writes the server's
        // bytes itself at the request's destination, .SampleUserV19/energy.pdf.mp3 under the app's
        // Downloads folder.
        File file = new File(shadowOf(request).getDestination().getPath());
        assertEquals(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), ".SampleUserV19/energy.pdf.mp3"), file);
        file.getParentFile().mkdirs();
        byte[] original = serverFile("energy.pdf");
        Files.write(file.toPath(), original);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Completion is signalled with the same broadcast and id extra that DownloadManager sends.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));

        RecyclerView list = downloads.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":1").requireView().findViewById(R.id.downloadsRecyclerView);
        waitFor(() -> "Open".equals(row(list, 0).<TextView>findViewById(R.id.playButton).getText().toString()));
        // Once the row reads "Open", the file on disk no longer equals the server's bytes, so it
        // has been encrypted in place.
        assertFalse(java.util.Arrays.equals(original, Files.readAllBytes(file.toPath())));

        click(row(list, 0).findViewById(R.id.playButton));
        // The viewer is started some time after the click, so the test waits for the intent before
        // building it.
        waitFor(() -> shadowOf(downloads).peekNextStartedActivity() != null);
        PDF_View viewer = started(downloads, PDF_View.class);
        // The viewer's pdfFile holds the decrypted bytes, equal to the original.
        assertArrayEquals(original, Files.readAllBytes(viewer.pdfFile.toPath()));
    }
}
