/*
 * Sends one form-encoded POST to the server_url setting plus "api" and reports the answer to an
 * ApiCallback on the main thread. The caller's map is first extended with the fields from
 * AppManager.getT, then encoded on an AsyncTask worker, where the reply body is also read. Three
 * cases go to onErrorMessage: a transport failure, a reply that is not JSON, and a JSON reply
 * whose "status" is not true. Only status true reaches onSuccess.
 */
package co.lorrefen.study.trend1.framework;

import android.content.Context;
import android.os.AsyncTask;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.util.AppManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts a UserFunction request to the server off the main thread and hands the answer to the
 * callback on the main thread.
 */
public class RunApi {

    private Context context;

    public RunApi(Context context) {
        this.context = context;
    }

    public void post(final Map<String, String> request, final ApiCallback apiCallback) {
        // This changes the caller's map in place. Where a key appears in both maps, the value from
        // getT wins.
        request.putAll(AppManager.getT(context));
        final String url = context.getString(R.string.server_url) + "api";
        // execute() queues the task on AsyncTask's shared serial executor, so a slow request
        // delays the posts queued after it.
        new AsyncTask<Void, Void, String>() {
            // Written on the worker thread and read in onPostExecute. AsyncTask makes the worker's
            // writes visible there.
            String errorMessage;

            @Override
            protected String doInBackground(Void... voids) {
                try {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> entry : request.entrySet()) {
                        // Puts '&' only between pairs, so an empty map sends an empty body.
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        // A null value is sent as the text "null", because String.valueOf turns
                        // null into that text.
                        body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(body.toString().getBytes("UTF-8"));
                    outputStream.close();
                    // For an HTTP error status, getInputStream throws, so a 4xx or 5xx reply ends
                    // in the catch below with the exception's text as the message.
                    InputStream inputStream = connection.getInputStream();
                    ByteArrayOutputStream response = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = inputStream.read(buffer)) != -1) {
                        response.write(buffer, 0, read);
                    }
                    inputStream.close();
                    connection.disconnect();
                    return response.toString("UTF-8");
                } catch (Exception e) {
                    // toString keeps the exception class name. For example, a refused connection
                    // yields text beginning with java.net.ConnectException.
                    errorMessage = e.toString();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String response) {
                // A null response means the worker's catch ran.
                if (response == null) {
                    apiCallback.onErrorMessage(context, errorMessage);
                    return;
                }
                // An exception thrown inside onSuccess is also caught here and passed to
                // onErrorMessage.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optBoolean gives false when "status" is missing. optString gives an empty
                    // message when "message" is missing.
                    if (jsonObject.optBoolean("status")) {
                        apiCallback.onSuccess(jsonObject);
                    } else {
                        apiCallback.onErrorMessage(context, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    apiCallback.onErrorMessage(context, e.toString());
                }
            }
        }.execute();
    }
}
