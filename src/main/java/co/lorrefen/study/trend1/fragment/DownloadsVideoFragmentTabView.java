/*
 * Runs the downloaded-videos tab. It lists video records from DbManager in a RecyclerView through
 * DownloadsVideoAdapter. When its arguments carry a stream URL with type "VIDEO", it starts a
 * PRDownloader download of that video into an app-private folder. Each download writes a database
 * record in state "0" at once and marks it by download id when the file is done, and loadList
 * rebuilds the adapter after each such change. The adapter calls back into cancelDownloading,
 * deleteAll, downloadIfURLisAvailable and showEmpty, and the pager adapter forwards search text to
 * onTextChanged.
 */
package co.lorrefen.study.trend1.fragment;

import android.app.DownloadManager;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.players.exo.utils.LogUtils;
import co.lorrefen.study.trend1.sqlite.model.DbManager;
import co.lorrefen.study.trend1.type.VideoModel;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.DownloadFinishedReceiver;
import co.lorrefen.study.trend1.util.ObjectUtil;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;

import java.io.File;
import java.util.List;

public class DownloadsVideoFragmentTabView extends BaseFragment {

    LinearLayout resultNotFoundLinearLayout;
    TextView resultNotFoundTextView;

    RecyclerView downloadsRecyclerView;

    DownloadsVideoAdapter adapter;

    /**
     * The video to download reaches the fragment only through these arguments, which the framework
     * restores when it re-creates the fragment.
     */
    public static DownloadsVideoFragmentTabView newInstance(String videoTitle, String videoId,String videoImg, String videoStreamURL,String downloadType) {
        DownloadsVideoFragmentTabView fragment = new DownloadsVideoFragmentTabView();
        Bundle args = new Bundle();
        args.putString("videoTitle", videoTitle);
        args.putString("videoId", videoId);
        args.putString("videoImg", videoImg);
        args.putString("videoStreamURL", videoStreamURL);
        args.putString("downloadType", downloadType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_downloads, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init has to run first because loadList and downloadFromUrl use the views it finds.
        init(view);

        if(getArguments()!=null
                && ObjectUtil.notNull(getArguments().getString("videoStreamURL"))
                && ObjectUtil.notNull(getArguments().getString("downloadType"))
                && "VIDEO".equals(getArguments().getString("downloadType"))
        ){

            getLifecycleActivity().registerReceiver(downloadFinishedReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            // The saved file is named from the video id plus ".doc"; isVideoAlreadyDownloaded and
            // cancelDownloading rebuild the same path, so all three must change together.
            downloadFromUrl(getArguments().getString("videoStreamURL"), "Sample Academy", getArguments().getString("videoId") + ".doc");
        }

        loadList();


    }

    /**
     * Same check as in onViewCreated, run again by the adapter's resume option after the old
     * record and file are gone, so isVideoAlreadyDownloaded is false and a fresh download starts.
     */
    public void downloadIfURLisAvailable() {

        if(getArguments()!=null
                && ObjectUtil.notNull(getArguments().getString("videoStreamURL"))
                && ObjectUtil.notNull(getArguments().getString("downloadType"))
                && "VIDEO".equals(getArguments().getString("downloadType"))
        ){

            getLifecycleActivity().registerReceiver(downloadFinishedReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            downloadFromUrl(getArguments().getString("videoStreamURL"), "Sample Academy", getArguments().getString("videoId") + ".doc");
        }

        loadList();

    }

    private void init(View view) {

        downloadsRecyclerView = view.findViewById(R.id.downloadsRecyclerView);

        downloadsRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        resultNotFoundLinearLayout = view.findViewById(R.id.resultNotFoundLinearLayout);
        resultNotFoundTextView = view.findViewById(R.id.resultNotFoundTextView);

        resultNotFoundLinearLayout.setVisibility(View.GONE);

    }


    /**
     * Each non-empty load attaches a new adapter, which drops any filter typed into the old one.
     * An empty result detaches the old adapter and shows the empty view.
     */
    private void loadList() {

        // Each call rereads every record from the database instead of patching the adapter's
        // lists.
        List<VideoModel> videoModelList = DbManager.getInstance(context).getAllVideos();

        if(videoModelList!=null && videoModelList.size()>0){

            resultNotFoundLinearLayout.setVisibility(View.GONE);

            adapter = new DownloadsVideoAdapter(context,this,videoModelList);

            downloadsRecyclerView.setAdapter(adapter);

            AnimationUtil.animate(context,downloadsRecyclerView);
        }else{
            downloadsRecyclerView.setAdapter(null);
            showEmpty();
        }
    }

    /**
     * Also called by the adapter's getItemCount whenever it has no rows.
     */
    public void showEmpty() {

        resultNotFoundLinearLayout.setVisibility(View.VISIBLE);

        resultNotFoundTextView.setText("No download content found!");

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // PRDownloader sends no completion broadcast, so the receiver may still be registered.
            getLifecycleActivity().unregisterReceiver(downloadFinishedReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Created as a field so it exists before onViewCreated registers it; its callback unregisters
     * it, ignoring failure, and then reloads the list.
     */
    DownloadFinishedReceiver downloadFinishedReceiver = new DownloadFinishedReceiver("VIDEO", new Runnable() {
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
     * Id returned by the last PRDownloader start in this fragment; it is 0 until a download
     * starts, and that value is what a record for an existing file receives.
     */
    long downloadId = 0;

    /**
     * Stops the downloader task only for a state "0" record that has an id, then removes the
     * database record and deletes the file, partial or complete.
     */
    public void cancelDownloading(VideoModel item) {

        if(item.getDownloadingState().equals("0") && ObjectUtil.notNull(item.getDownloadId())){

            int id = Integer.parseInt(item.getDownloadId());

            PRDownloader.cancel(id);

        }

        DbManager.getInstance(context).removeVideo(item.getVideoId());

        File file=new File(context.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS) + "/.OfflineV19/" + item.getVideoId() + ".doc");
        if(file.exists())
            file.delete();

    }

    /**
     * Works from the database rather than the adapter's possibly filtered list, so records hidden
     * by a search are removed too.
     */
    public void deleteAll() {

        List<VideoModel> videoModelList = DbManager.getInstance(context).getAllVideos();

        for(VideoModel videoModel : videoModelList){

            cancelDownloading(videoModel);

        }

        loadList();

    }

    public void notifyForDownloadCompleted(VideoModel videoModel) {



    }

    private void downloadFromUrl(String url, String principalName, final String fileName) {

        LogUtils.log(getClass().getSimpleName()+" | Start download process... | fileName = " + fileName);


        boolean alreadyDownloaded = isVideoAlreadyDownloaded();


        if (!alreadyDownloaded) {

            // PRDownloader returns an int id that is widened into the field; the completion
            // listener later reads the field to mark the record done.
            downloadId = PRDownloader.download(url, new File(context.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS) + "/.OfflineV19").getAbsolutePath(), fileName)
                    .build()
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {

                            Toast.makeText(context, "Completed", Toast.LENGTH_SHORT).show();

                            LogUtils.log("[DownloadsVideoFragmentTabView] :: Downloading done :: No need to encrypt for VIDEO" + " | fileName = " + fileName);

                            DbManager.getInstance(context).updateVideoDownloadingState(String.valueOf(downloadId));

                            loadList();

                        }

                        @Override
                        public void onError(com.downloader.Error error) {

                            Toast.makeText(context, "Downloading Failed", Toast.LENGTH_SHORT).show();
                            loadList();

                        }
                    });

        }

        // The record is written whether or not a download started, after start() has returned, so
        // it carries the id just assigned.
        VideoModel videoModel = new VideoModel();
        videoModel.setVideoTitle(getArguments().getString("videoTitle"));
        videoModel.setVideoId(getArguments().getString("videoId"));
        videoModel.setImageURL(getArguments().getString("videoImg"));
        videoModel.setDownloadId(String.valueOf(downloadId));
        videoModel.setUserId(new AppManager(context).getUserId());

        //Downloading
        videoModel.setDownloadingState("0");

        DbManager.getInstance(context).addVideo(videoModel);



        // For a file already on disk the record is still stored as downloading, then after 2000 ms
        // marked done by the kept id and the list reloaded, so the row briefly shows as
        // downloading.
        if(alreadyDownloaded){

            final long finalDownloadId = downloadId;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    DbManager.getInstance(context).updateVideoDownloadingState(String.valueOf(finalDownloadId));

                    loadList();

                }
            },2000);


        }
    }

    private boolean isVideoAlreadyDownloaded() {

        File file=new File(context.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS) + "/.OfflineV19/"+ getArguments().getString("videoId")+".doc");

        if (file.exists()) {
            return true;
        }

        return false;

    }

    /**
     * Does nothing until loadList has attached an adapter.
     */
    public void onTextChanged(String s) {
        if(adapter!=null){

            adapter.getFilter().filter(s);

        }
    }
}
