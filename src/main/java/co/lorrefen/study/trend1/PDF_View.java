/*
 * Renders every page of a PDF as a stack of images. An extra that starts with "http" is first
 * fetched on a background thread into the cache directory, named after the URL's last path
 * segment. Any other value is treated as a local file path and shown at once. showPages opens the
 * file with PdfRenderer, draws each page at twice its size on white and appends it to the layout.
 * Any failure ends in a toast.
 */
package co.lorrefen.study.trend1;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.lorrefen.study.trend1.util.DownloadTask;

import java.io.File;
import java.io.IOException;

/**
 * Shows the PDF that the extra "pdf" names: a server URL, fetched into the cache first, or a file.
 */
public class PDF_View extends BasePaymentActivity {

    File pdfFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_pdf_view);
        setTitle("PDF");
        showBackButton();

        final String pdf = getIntent().getStringExtra("pdf");
        // Decrypted files from the downloads tab arrive here as absolute paths, so they skip the
        // fetch.
        if (!pdf.startsWith("http")) {
            pdfFile = new File(pdf);
            showPages();
            return;
        }
        new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... voids) {
                try {
                    return DownloadTask.download(pdf, new File(getCacheDir(), Uri.parse(pdf).getLastPathSegment()));
                } catch (IOException e) {
                    e.printStackTrace();
                    // A null result still reaches onPostExecute, where showPages fails on it and
                    // shows the toast.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(File file) {
                pdfFile = file;
                showPages();
            }
        }.execute();
    }

    private void showPages() {
        try {
            LinearLayout pdfPagesLinearLayout = findViewById(R.id.pdfPagesLinearLayout);
            PdfRenderer pdfRenderer = new PdfRenderer(ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY));
            for (int i = 0; i < pdfRenderer.getPageCount(); i++) {
                PdfRenderer.Page page = pdfRenderer.openPage(i);
                // Doubling the size keeps text sharp when the image is scaled to screen width: a
                // 612x792 page becomes a 1224x1584 bitmap, which takes width*height*4 bytes.
                Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
                // Without this fill, areas the page leaves undrawn would stay transparent.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // PdfRenderer allows only one open page at a time, so each page is closed before
                // the next openPage.
                page.close();
                ImageView imageView = new ImageView(this);
                imageView.setAdjustViewBounds(true);
                imageView.setImageBitmap(bitmap);
                pdfPagesLinearLayout.addView(imageView);
            }
            pdfRenderer.close();
        } catch (Exception e) {
            e.printStackTrace();
            showToast("Unable to open the PDF");
        }
    }
}
