/*
 * Lists PDFs from a JSON array, showing each title with a private or public icon, and lets a title
 * search narrow the list. Tapping a row's view area opens PDF_View with a server URL built from
 * the "pdfFile" name, but only while online. Tapping download first checks both external storage
 * permissions and, if either is missing, asks for them through the activity. When both are granted
 * and the device is online, public-mode PDFs go straight to DownloadTask, and other modes open
 * DownloadsTabViewActivity with download extras.
 */
package co.lorrefen.study.trend1.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.DownloadsTabViewActivity;
import co.lorrefen.study.trend1.PDF_View;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.type.DownloadMode;
import co.lorrefen.study.trend1.util.DownloadTask;
import co.lorrefen.study.trend1.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreePdfAdapter extends RecyclerView.Adapter<FreePdfAdapter.ViewHolder> implements Filterable {

    private Context context;
    private JSONArray jsonArray;
    /**
     * Unfiltered list, the same reference as jsonArray at first; every search filters this one.
     */
    private JSONArray jsonArrayOriginal;
    /**
     * Kept apart from context because ActivityCompat.requestPermissions needs an Activity.
     */
    private AppCompatActivity activity ;

    public FreePdfAdapter(Context context,AppCompatActivity activity, JSONArray jsonArray){
        this.context=context;
        this.activity = activity;
        this.jsonArray=jsonArray;
        this.jsonArrayOriginal=jsonArray;
    }

    @Override
    public FreePdfAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_pdf,parent,false);
        return new FreePdfAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FreePdfAdapter.ViewHolder holder, int position) {

        try {
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            String pdfFile = jsonObject.getString("pdfFile");
            String pdfTitle = jsonObject.getString("pdfTitle");
            jsonObject.getString("access");
            // getInt throws if downloadMode is missing or can't be read as a number, which skips
            // the rest of the binding.
            int downloadMode = jsonObject.getInt("downloadMode");

            holder.pdfNameTextView.setText(pdfTitle);

            // Only DOWNLOAD_PRIVATE gets the private icon; every other mode value shows the public
            // one.
            if (downloadMode == DownloadMode.DOWNLOAD_PRIVATE.getValue()){
                holder.greenTickView.setBackgroundResource(R.drawable.ic_private);
            }else {
                holder.greenTickView.setBackgroundResource(R.drawable.ic_public);
            }

            // The divider is hidden under the last row of whatever is shown. For example, with 3
            // rows only position 2 loses it, and recycled rows show it again.
            if (position == getItemCount()-1){
                holder.dividerLine.setVisibility(View.GONE);
            }else {
                holder.dividerLine.setVisibility(View.VISIBLE);
            }


            holder.viewPdfRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PDF_View.class);
                    // The URL is the server base plus "adminImage/pdfFile/" plus the file name.
                    // Without a connection, the tap does nothing here.
                    intent.putExtra("pdf",context.getString(R.string.server_url) + "adminImage/pdfFile/"+pdfFile);
                    if (Util.isInternetConnected(context)) {
                        context.startActivity(intent);
                    }
                }
            });

            holder.downloadPdfRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The title plus ".pdf" becomes the saved file name, while the raw pdfFile
                    // value is used to build the URL.
                    downloadPDF(pdfFile,pdfTitle + ".pdf", downloadMode);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        if(jsonArray!=null){
            return jsonArray.length();
        }else {
            return 0;
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                JSONArray shownArray;
                // An empty query shows the original list. Otherwise, a case-insensitive title
                // substring match builds a new array, skipping entries without pdfTitle.
                if (charString.isEmpty()) {
                    shownArray = jsonArrayOriginal;
                } else {
                    JSONArray filteredList = new JSONArray();
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject pdf = jsonArrayOriginal.getJSONObject(i);
                            String pdfTitle = pdf.getString("pdfTitle");
                            if (pdfTitle.toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.put(pdf);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    shownArray = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = shownArray;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                // Replaces the shown list on the UI thread and rebinds every row.
                jsonArray = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }



    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView pdfNameTextView;
        public RelativeLayout viewPdfRelativeLayout,downloadPdfRelativeLayout;
        public View dividerLine,greenTickView;
        public ViewHolder(View v) {
            super(v);
            pdfNameTextView =  v.findViewById(R.id.pdfNameTextView);
            viewPdfRelativeLayout =  v.findViewById(R.id.viewPdfRelativeLayout);
            downloadPdfRelativeLayout =  v.findViewById(R.id.downloadPdfRelativeLayout);
            dividerLine =  v.findViewById(R.id.dividerLine);
            greenTickView =  v.findViewById(R.id.greenTickView);
        }
    }

    /**
     * Without both permissions, this only requests them, so the user must tap download again after
     * granting. With permission but no connection, nothing happens.
     */
    private void downloadPDF(String fileUrl, String fileName, int downloadMode) {
        //pdfFile, filename, downloadMode
        if(hasFilePermission()) {
            String url = context.getString(R.string.server_url) + "adminImage/pdfFile/" + fileUrl;
            if (Util.isInternetConnected(context)) {
                // Public mode downloads directly. Every other mode hands off to
                // DownloadsTabViewActivity with FLAG_ACTIVITY_CLEAR_TOP, reusing its video extras
                // with downloadType "PDF" and selectedTab 1.
                if (downloadMode == DownloadMode.DOWNLOAD_PUBLIC.getValue()){
                    new DownloadTask(context, url,fileUrl,fileName);
                }else {
                    Intent intent = new Intent(context, DownloadsTabViewActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("videoStreamURL",url);
                    intent.putExtra("downloadType","PDF");
                    intent.putExtra("videoTitle",fileName);
                    intent.putExtra("videoId",fileUrl);
                    intent.putExtra("videoImg","");
                    intent.putExtra("selectedTab",1);
                    context.startActivity(intent);
                }
            }
        }else {
            requestFilePermission();
        }
    }

    /**
     * Returns false at the first of the two storage permissions that is not granted, and true only
     * when both are.
     */
    private boolean hasFilePermission() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String permission:permissions) {
            if (ActivityCompat.checkSelfPermission(context,permission)!= PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }

    private void requestFilePermission() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 5 identifies this request in the activity's onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity,permissions,5);
    }
}
