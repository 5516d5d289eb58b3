package co.lorrefen.study.trend1.framework;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Answer of a RunApi request, on the main thread. An error is toasted unless the caller shows it
 * itself.
 */
public abstract class ApiCallback {

    public abstract void onSuccess(JSONObject response);

    public void onErrorMessage(Context context, String errorMessage) {
        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
    }
}
