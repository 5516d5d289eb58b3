/*
 * Shows the PDF rows stored in DbManager and can start one new protected download. If the
 * arguments carry a URL and downloadType "PDF", onViewCreated registers a completion receiver,
 * enqueues the file with DownloadManager and saves a row with downloading state "0". When the
 * receiver's callback runs, it unregisters the receiver and reloads the list. pdfModelList holds
 * every stored row, and shownPdfModelList holds the search-filtered subset the adapter reads.
 * Tapping a finished row decrypts the file and opens the result in PDF_View.
 */
package co.lorrefen.study.trend1.fragment;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.PDF_View;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.callback.EDFinishedListener;
import co.lorrefen.study.trend1.service.PDFModel;
import co.lorrefen.study.trend1.sqlite.model.DbManager;
import co.lorrefen.study.trend1.util.Constant;
import co.lorrefen.study.trend1.util.DownloadFinishedReceiver;
import co.lorrefen.study.trend1.util.EncryptUtil;
import co.lorrefen.study.trend1.util.ObjectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads tab for PDFs, the twin of DownloadsVideoFragmentTabView. It lists the PDFs stored in
 * DbManager. When opened with a URL and download type "PDF", it downloads that file through the
 * DownloadManager; DownloadFinishedReceiver then encrypts it. A finished row opens decrypted.
 */
public class DownloadsPdfFragmentTabView extends BaseFragment {

    LinearLayout resultNotFoundLinearLayout;
    TextView resultNotFoundTextView;
    RecyclerView downloadsRecyclerView;

    /**
     * The full list as last loaded from DbManager; every search filters from this list.
     */
    List<PDFModel> pdfModelList = new ArrayList<>();
    /**
     * The list the adapter reads. loadList points it at the same object as pdfModelList, and
     * onTextChanged replaces it with a new filtered list.
     */
    List<PDFModel> shownPdfModelList = new ArrayList<>();

    /**
     * PDFs reuse the video argument names: videoId becomes the file name and videoStreamURL the
     * source URL.
     */
    public static DownloadsPdfFragmentTabView newInstance(String videoTitle, String videoId, String videoImg, String videoStreamURL, String downloadType) {
        DownloadsPdfFragmentTabView fragment = new DownloadsPdfFragmentTabView();
        Bundle args = new Bundle();
        args.putString("videoTitle", videoTitle);
        args.putString("videoId", videoId);
        args.putString("videoImg", videoImg);
        args.putString("videoStreamURL", videoStreamURL);
        args.putString("downloadType", downloadType);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_downloads, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        downloadsRecyclerView = view.findViewById(R.id.downloadsRecyclerView);
        downloadsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter field already exists here, and it reports 0 items until loadList runs,
        // because shownPdfModelList starts empty.
        downloadsRecyclerView.setAdapter(adapter);
        resultNotFoundLinearLayout = view.findViewById(R.id.resultNotFoundLinearLayout);
        resultNotFoundTextView = view.findViewById(R.id.resultNotFoundTextView);

        // Only a PDF request starts a download here; with no URL or any other downloadType, the
        // tab just lists what is stored.
        if (getArguments() != null
                && ObjectUtil.notNull(getArguments().getString("videoStreamURL"))
                && "PDF".equals(getArguments().getString("downloadType"))) {

            // Registered before the download is enqueued, so the receiver is already listening
            // when the completion broadcast is sent.
            getLifecycleActivity().registerReceiver(downloadFinishedReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            downloadFromUrl(getArguments().getString("videoStreamURL"));
        }

        // Runs whether or not a download started, so the new row with state "0" already shows as
        // Downloading.
        loadList();
    }

    /**
     * Created as a field so it exists before onViewCreated registers it. The Runnable unregisters
     * the receiver and reloads the list. The empty catch absorbs the IllegalArgumentException that
     * unregisterReceiver throws when the receiver is not registered.
     */
    DownloadFinishedReceiver downloadFinishedReceiver = new DownloadFinishedReceiver("PDF", new Runnable() {
        @Override
        public void run() {
            try {
                getLifecycleActivity().unregisterReceiver(downloadFinishedReceiver);
            } catch (Exception e) {

            }
            loadList();
        }
    });

    /**
     * The file goes where DownloadFinishedReceiver looks for it to encrypt it.
     */
    private void downloadFromUrl(String url) {
        // videoId names the file both here and in openPdf, so the two paths must stay identical.
        String videoId = getArguments().getString("videoId");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(getArguments().getString("videoTitle"))
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, Constant.HIDDEN_FOLDER_NAME + "/" + videoId + Constant.PDF_EXTENSION);
        // The id returned by enqueue is stored on the row as a string.
        long downloadId = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);

        PDFModel pdfModel = new PDFModel();
        pdfModel.setVideoTitle(getArguments().getString("videoTitle"));
        pdfModel.setVideoId(videoId);
        pdfModel.setDownloadId(String.valueOf(downloadId));
        //Downloading
        pdfModel.setDownloadingState("0");
        // The row is written only after enqueue returns. Its encryption state is not set here, so
        // the adapter shows it as Downloading.
        DbManager.getInstance(context).addPdf(pdfModel);
    }

    private void loadList() {
        // Re-reads every stored PDF row, which drops any search filter in effect.
        pdfModelList = DbManager.getInstance(context).getAllPdfs();
        // Both fields now point at the same list object, so the unfiltered list is shown.
        shownPdfModelList = pdfModelList;
        adapter.notifyDataSetChanged();
        resultNotFoundLinearLayout.setVisibility(pdfModelList.isEmpty() ? View.VISIBLE : View.GONE);
        // The text is set on every load, but the panel is visible only when no rows are stored.
        resultNotFoundTextView.setText("No download content found!");
    }

    /**
     * Called with the header text. Matching is a case-insensitive substring test on the title:
     * "bio" matches "Biology Notes", and an empty string matches every row.
     */
    public void onTextChanged(String s) {
        shownPdfModelList = new ArrayList<>();
        for (PDFModel pdfModel : pdfModelList) {
            if (pdfModel.getVideoTitle().toLowerCase().contains(s.toLowerCase())) {
                shownPdfModelList.add(pdfModel);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void openPdf(PDFModel pdfModel) {
        // Uses the same folder and file name as the download destination in downloadFromUrl.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + Constant.HIDDEN_FOLDER_NAME + "/" + pdfModel.getVideoId() + Constant.PDF_EXTENSION);
        // The listener treats a null file as failure. A non-null file is passed to PDF_View as an
        // absolute path, which that screen opens without fetching.
        new EncryptUtil().decrypt(context, file, new EDFinishedListener() {
            @Override
            public void onFinished(File file) {
                if (file == null) {
                    Toast.makeText(context, "Unable to open the PDF", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(context, PDF_View.class);
                intent.putExtra("pdf", file.getAbsolutePath());
                startActivity(intent);
            }
        });
    }

    /**
     * Created as a field so onViewCreated can attach it; it always reads shownPdfModelList, never
     * the full list.
     */
    RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_downloads, parent, false);
            // The shared download row layout has an options button, which is hidden for PDFs.
            view.findViewById(R.id.optionButton).setVisibility(View.GONE);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final PDFModel pdfModel = shownPdfModelList.get(position);
            ((TextView) holder.itemView.findViewById(R.id.subjectNameTextView)).setText(pdfModel.getVideoTitle());
            Button playButton = holder.itemView.findViewById(R.id.playButton);
            // Only a downloaded and encrypted file can be opened.
            final boolean finished = "1".equals(pdfModel.getEncryptionState());
            // Any other encryption state, including null, counts as unfinished.
            playButton.setText(finished ? "Open" : "Downloading...");
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping an unfinished row does nothing.
                    if (finished) {
                        openPdf(pdfModel);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return shownPdfModelList.size();
        }
    };
}
