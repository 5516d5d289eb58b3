package co.lorrefen.study.trend1.adapter;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import co.lorrefen.study.trend1.fragment.FreeDpfAdapter;

import org.json.JSONArray;

/**
 * A subject's PDF list: the same list as FreeDpfAdapter.
 */
public class MyDpfAdapter extends FreeDpfAdapter {

    public MyDpfAdapter(Context context, AppCompatActivity activity, JSONArray jsonArray, String activityName, String courseId) {
        super(context, activity, jsonArray);
    }
}
