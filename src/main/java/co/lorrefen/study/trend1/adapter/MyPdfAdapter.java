/*
 * Shows a subject's PDFs by reusing FreePdfAdapter's rows, title filter and view and download
 * actions unchanged, and adds no behaviour of its own.
 */
package co.lorrefen.study.trend1.adapter;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import co.lorrefen.study.trend1.fragment.FreePdfAdapter;

import org.json.JSONArray;

/**
 * A subject's PDF list: the same list as FreePdfAdapter.
 */
public class MyPdfAdapter extends FreePdfAdapter {

    public MyPdfAdapter(Context context, AppCompatActivity activity, JSONArray jsonArray, String activityName, String courseId) {
        super(context, activity, jsonArray);
    }
}
