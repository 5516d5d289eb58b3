/*
 * Shows the locally recorded video downloads as RecyclerView rows and lets the user play, retry or
 * delete them. The owning DownloadsVideoFragmentTabView builds the adapter from its database list.
 * The adapter calls back into it to cancel, retry, delete everything and show the empty message. A
 * row whose downloading state is "0" and whose PRDownloader id is running gets a background thread
 * that polls the downloader's stored record and pushes progress to the row. The row's itemView tag
 * holds that thread, so a rebind stops it. A Filter narrows the visible list by title, while a
 * second field keeps the unfiltered list for later queries and deletions.
 */
package co.lorrefen.study.trend1.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.DownloadsTabViewActivity;
import co.lorrefen.study.trend1.ExoPlayerActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.type.VideoModel;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.util.Util;

import com.downloader.PRDownloader;
import com.downloader.Status;
import com.downloader.database.DownloadModel;
import com.downloader.internal.ComponentHolder;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DownloadsVideoAdapter extends RecyclerView.Adapter<DownloadsVideoAdapter.ViewHolder> implements Filterable {

    /**
     * The list rows are drawn from; publishResults replaces it with the filter's result, so
     * adapter positions index this list, not the unfiltered one.
     */
    private List<VideoModel> videoModelList;
    /**
     * Unfiltered list that every query searches; it starts as the same object as videoModelList,
     * so until a filter runs a change to one is seen through the other.
     */
    private List<VideoModel> videoModelListOriginal;
    /**
     * Used to start the player and build dialogs, and cast to Activity by the progress thread to
     * post UI updates.
     */
    private Context context;
    private DownloadsVideoFragmentTabView downloadsVideoFragmentTabView;

    DownloadManager manager;

    public DownloadsVideoAdapter(Context context, DownloadsVideoFragmentTabView downloadsVideoFragmentTabView, List<VideoModel> videoModelList) {
        this.context = context;
        this.downloadsVideoFragmentTabView = downloadsVideoFragmentTabView;
        this.videoModelList = videoModelList;
        this.videoModelListOriginal = videoModelList;

        manager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Caches the views of one item_video_downloads row so they are looked up once per inflated
     * view rather than on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView subjectNameTextView;
        public Button playButton;

        public ImageView optionButton;

        public ProgressBar progressBar;

        /**
         * Parent of the progress bar and the size and percentage labels; binding makes it visible
         * only for a running download.
         */
        public LinearLayout progressBarContainer;

        public TextView currentDownloadSizeTextView,currentProgressPercentageTextView,totalSizeTextView;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            subjectNameTextView = view.findViewById(R.id.subjectNameTextView);

            playButton = view.findViewById(R.id.playButton);
            optionButton = view.findViewById(R.id.optionButton);

            progressBar = view.findViewById(R.id.progressBar);
            progressBarContainer = view.findViewById(R.id.progressBarContainer);

            currentDownloadSizeTextView = view.findViewById(R.id.currentDownloadSizeTextView);
            currentProgressPercentageTextView = view.findViewById(R.id.currentProgressPercentageTextView);
            totalSizeTextView = view.findViewById(R.id.totalSizeTextView);

        }
    }

    /**
     * Points both fields at one fresh empty list, so later filters search nothing and getItemCount
     * reports 0; the caller still has to call notifyDataSetChanged.
     */
    public void clearAll() {
        videoModelList = new ArrayList<>();
        videoModelListOriginal = videoModelList;
    }

    @Override
    public DownloadsVideoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_downloads, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DownloadsVideoAdapter.ViewHolder holder, int position) {
        final VideoModel model = videoModelList.get(position);
        // A progress thread started for an earlier bind of this row stops on seeing this.
        holder.itemView.setTag(null);

        holder.subjectNameTextView.setText(model.getVideoTitle());


        // State "0" marks a download that is recorded but not finished; the live PRDownloader
        // status then decides between a progress row and a failed label, so a state "0" record
        // whose id is no longer running reads "Downloading Failed".
        if (model.getDownloadingState().equals("0")) {
            // Integer.parseInt throws NumberFormatException if the stored id is not a decimal int;
            // the same string is parsed again as a long for the thread.
            if (PRDownloader.getStatus(Integer.parseInt(model.getDownloadId())) == Status.RUNNING) {

                long downloadId = Long.parseLong(model.getDownloadId());

                holder.playButton.setText("Downloading...");

                holder.progressBarContainer.setVisibility(View.VISIBLE);
                holder.progressBar.setMax(100);

                progressBarThread(model, holder, downloadId);
            } else {
                holder.playButton.setText("Downloading Failed");
                holder.progressBarContainer.setVisibility(View.GONE);
            }
        } else {
            holder.playButton.setText("Play");

            holder.progressBarContainer.setVisibility(View.GONE);
        }

        // A row without an image reference cancels any pending Picasso load first, so a request
        // started for the view's previous item cannot land here after recycling.
        if(ObjectUtil.notNull(model.getImageURL())){

            Picasso.get()
                    .load("https://media.example/adminImage/video/"+model.getImageURL())
                    .placeholder(R.drawable.ic_list_placeholder)
                    .resize(640, 360)
                    .centerCrop()
                    .into(holder.imageView);

        }else{

            Picasso.get().cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(null);
            holder.imageView.setBackgroundColor(this.context.getResources().getColor(R.color.grey));

        }

        // The button text doubles as row state: only the "Play" label set during binding opens the
        // player, so taps on downloading or failed rows do nothing.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(holder.playButton.getText().toString().equals("Play")){

                    Intent intent = new Intent(context, ExoPlayerActivity.class);

                    intent.putExtra("videoId", model.getVideoId());

                    intent.putExtra("videoTitle", model.getVideoTitle());

                    intent.putExtra("videoImg", model.getImageURL());

                    context.startActivity(intent);

                }


            }
        });

        // A new bottom sheet is built on each tap, so its listeners capture this row's model and
        // holder.
        holder.optionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);

                bottomSheetDialog.setContentView(R.layout.bottom_sheet_dialog_downloads_options);

                TextView titleTextView,pauseButton,resumeButton,deleteButton,deleteAllButton;

                titleTextView = bottomSheetDialog.findViewById(R.id.titleTextView);

                pauseButton = bottomSheetDialog.findViewById(R.id.downloadPauseButton);
                resumeButton = bottomSheetDialog.findViewById(R.id.downloadResumeButton);
                deleteButton = bottomSheetDialog.findViewById(R.id.downloadDeleteButton);
                deleteAllButton = bottomSheetDialog.findViewById(R.id.downloadDeleteAllButton);

                pauseButton.setVisibility(View.GONE);

                resumeButton.setVisibility(View.GONE);

                // Resume appears when the model reports a failed download, or when the fragment
                // was opened with a stream URL and this row currently reads "Downloading Failed".
                if(model.isDownloadingFailed() || (ObjectUtil.notNull(downloadsVideoFragmentTabView.getArguments().getString("videoStreamURL")) && holder.playButton.getText().toString().equals("Downloading Failed"))){
                    resumeButton.setVisibility(View.VISIBLE);
                }


                if(model.getDownloadingState().equals("0")){

                }

                titleTextView.setText(model.getVideoTitle());

                pauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                    }
                });

                resumeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Retry removes the old record, downloader task and partial file, then
                        // starts the download described by the fragment's arguments and reloads
                        // the list, which attaches a new adapter.
                        downloadsVideoFragmentTabView.cancelDownloading(model);

                        downloadsVideoFragmentTabView.downloadIfURLisAvailable();

                        bottomSheetDialog.dismiss();

                    }
                });

                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The confirmation is shown only when hosted in DownloadsTabViewActivity;
                        // in any other context the tap does nothing.
                        if(context instanceof DownloadsTabViewActivity){

                            new AlertDialog.Builder(context)
                                    .setTitle("Alert")
                                    .setMessage("Are you sure want to remove it?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {


                                            // The database row and file go first, then the row is
                                            // dropped from the visible and the unfiltered list and
                                            // the whole list is redrawn.
                                            downloadsVideoFragmentTabView.cancelDownloading(model);

                                            videoModelList.remove(model);
                                            // Before any filter both fields are the same list;
                                            // after a filter they differ, and this removal keeps
                                            // the item from coming back when the query is cleared.
                                            videoModelListOriginal.remove(model);
                                            bottomSheetDialog.dismiss();

                                            // A full redraw; if the list is now empty,
                                            // getItemCount shows the fragment's empty message.
                                            notifyDataSetChanged();

                                        }})
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            dialog.dismiss();
                                            bottomSheetDialog.dismiss();

                                        }
                                    }).create().show();
                        }



                    }
                });

                deleteAllButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        if(context instanceof DownloadsTabViewActivity){

                            new AlertDialog.Builder(context)
                                    .setTitle("Alert")
                                    .setMessage("Are you sure want to remove all?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            // The fragment cancels and removes every database
                                            // record and file and reloads its own list; clearing
                                            // here stops this adapter from still drawing the old
                                            // rows.
                                            downloadsVideoFragmentTabView.deleteAll();

                                            bottomSheetDialog.dismiss();

                                            clearAll();

                                            notifyDataSetChanged();

                                        }})
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            dialog.dismiss();
                                            bottomSheetDialog.dismiss();

                                        }
                                    }).create().show();
                        }


                    }
                });

                bottomSheetDialog.show();

            }
        });

    }

    /**
     * Polls PRDownloader's stored record for downloadId every 300 ms and pushes the progress to
     * the row on the UI thread. context must be an Activity for the cast to work. An id of 0
     * starts no thread. The loop stops once the download no longer runs, the row is bound again,
     * or one of the three exceptions caught below is thrown.
     */
    private void progressBarThread(VideoModel model, final ViewHolder holder, long downloadId) {

        try{

            if(downloadId!=0){


                // The thread is stored as the row tag before start(), so its first loop check
                // already sees itself as the owner.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean running = true;

                        // Each pass checks the flag set by the catches below, that this row is
                        // still owned by this thread, and the downloader's live status.
                        while (running && holder.itemView.getTag() == Thread.currentThread()
                                && PRDownloader.getStatus((int) downloadId) == Status.RUNNING) {
                            try {
                                Thread.sleep(300);

                                // Reads the downloader's own database row for the id; while it is
                                // null, the bar is set indeterminate and the loop goes to the next
                                // poll.
                                DownloadModel downloadModel = ComponentHolder.getInstance().getDbHelper().find((int) downloadId);

                                if(downloadModel==null) {

                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            holder.progressBar.setIndeterminate(true);
                                        }
                                    });

                                    continue;
                                }

                                long bytesDownloaded = downloadModel.getDownloadedBytes();
                                long bytesTotal = downloadModel.getTotalBytes();
                                // Worked example: 15,728,640 of 62,914,560 bytes gives 25.0, shown
                                // as 25%; the later int cast truncates, so 99.9 shows 99%.
                                double progress = (double) bytesDownloaded / bytesTotal * 100;

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        holder.progressBar.setIndeterminate(false);
                                        holder.progressBar.setProgress((int) progress);

                                        holder.currentDownloadSizeTextView.setText(new Util().bytesIntoHumanReadable(bytesDownloaded));
                                        holder.currentProgressPercentageTextView.setText((int) progress+"%");
                                        holder.totalSizeTextView.setText(new Util().bytesIntoHumanReadable(bytesTotal));

                                    }
                                });


                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                running = false;
                            }catch (NullPointerException n){
                                n.printStackTrace();
                                running = false;
                            }catch (CursorIndexOutOfBoundsException c){
                                c.printStackTrace();
                                running = false;
                            }
                        }
                    }
                });
                holder.itemView.setTag(thread);
                thread.start();
            }

        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    /**
     * Maps the status column of a DownloadManager query row to a message; the cursor must already
     * be on a row, and unknown codes get the default text.
     */
    private String statusMessage(Cursor c) {
        String msg = "???";

        switch (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
            case DownloadManager.STATUS_FAILED:
                msg = "Download failed!";
                break;

            case DownloadManager.STATUS_PAUSED:
                msg = "Download paused!";
                break;

            case DownloadManager.STATUS_PENDING:
                msg = "Download pending!";
                break;

            case DownloadManager.STATUS_RUNNING:
                msg = "Download in progress!";
                break;

            case DownloadManager.STATUS_SUCCESSFUL:
                msg = "Download complete!";
                break;

            default:
                msg = "Download is nowhere in sight";
                break;
        }

        return msg;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty. Every call that finds zero rows shows the fragment's empty
        // message, including a query with no matches; loadList in the fragment is what hides it.
        int i = videoModelList != null ? videoModelList.size() : 0;

        if(i==0){
            downloadsVideoFragmentTabView.showEmpty();
        }

        return i;
    }

    @Override
    public Filter getFilter() {
        // Filter runs performFiltering on a worker thread and publishResults on the UI thread, so
        // only publishResults assigns the visible list.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<VideoModel> shownList;
                // An empty query hands back the unfiltered list object itself rather than a copy.
                if (charString.isEmpty()) {
                    shownList = videoModelListOriginal;
                } else {
                    List<VideoModel> filteredList = new ArrayList<>();
                    for (int i = 0; i < videoModelListOriginal.size(); i++) {

                        VideoModel videoModel = videoModelListOriginal.get(i);

                        // Case-insensitive substring match on the title: the query "alg" keeps
                        // "Linear Algebra" and drops "Calculus".
                        if (videoModel.getVideoTitle().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(videoModel);
                        }
                    }

                    shownList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shownList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Only the visible list is swapped; videoModelListOriginal stays whole, so the
                // next query still searches everything.
                videoModelList = (List<VideoModel>) filterResults.values;

                notifyDataSetChanged();

            }
        };
    }


}
