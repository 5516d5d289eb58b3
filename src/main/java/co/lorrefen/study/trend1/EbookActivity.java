/*
 * Lists the PDFs of one subject in a vertical list. init chooses one of two server requests by the
 * "activityName" extra, "myEBook" or "allEBook", and sends the "subjectId" extra with the current
 * user id. Both callbacks build a MyPdfAdapter from the response's "pdf" array, or show the error
 * text in the not-found layout. With any other activityName, or no extras at all, no request is
 * sent and the list stays empty. Permission results for request code 5 are reported with a toast.
 */
package co.lorrefen.study.trend1;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.adapter.MyPdfAdapter;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.ObjectUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EbookActivity extends BasePaymentActivity {

    /**
     * Null until a request succeeds.
     */
    MyPdfAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_ebook);
        // The "PDF" title is used only when the intent has no extras; with extras but no
        // "subjectName", the title is empty.
        setTitle(ObjectUtil.notNull(getIntent().getExtras()) ? getIntent().getExtras().getString("subjectName", "") : "PDF");
        showBackButton();
        // Runs only once from onCreate, so unlike a reload on resume, the PDF list is fetched once
        // per activity instance.
        init();
    }

    private void init() {
        RecyclerView pdfRecyclerView = findViewById(R.id.pdfRecyclerView);
        pdfRecyclerView.setLayoutManager(new LinearLayoutManager(EbookActivity.this));

        LinearLayout resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        TextView resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);

        resultNotFoundLinearLayout.setVisibility(View.GONE);
        // The null check comes first, so getString is reached only when extras exist.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("activityName").equals("myEBook")) {
            new RunApi(getContext()).post(
                    new UserFunction().myCoursePdf(getIntent().getExtras().getString("subjectId"), AppManager.getInstance(getContext()).getUserId()),
                    new ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                // The adapter receives the activity itself as well as a context,
                                // plus the activityName and courseId extras.
                                adapter = new MyPdfAdapter(getContext(), EbookActivity.this
                                        , response.getJSONArray("pdf"),getIntent().getExtras().getString("activityName"),getIntent().getExtras().getString("courseId"));
                                pdfRecyclerView.setAdapter(adapter);

                                AnimationUtil.animate(getContext(), pdfRecyclerView);
                            } catch (JSONException e) {
                                // A response without a "pdf" array is only logged and the list
                                // stays empty, with no message shown.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onErrorMessage(Context context, String errorMessage) {
                            // The views are local variables captured by this callback, so it can
                            // reach them after init has returned.
                            resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                            resultNotFoundTextView.setText(errorMessage);
                        }
                    }
            );

        } else if (getIntent().getExtras() != null && getIntent().getExtras().getString("activityName").equals("allEBook")) {

            // Same shape as the "myEBook" branch but calls allCoursePdf; the adapter then receives
            // "allEBook" as its activityName.
            new RunApi(getContext()).post(
                    new UserFunction().allCoursePdf(getIntent().getExtras().getString("subjectId"), AppManager.getInstance(getContext()).getUserId()),
                    new ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                adapter = new MyPdfAdapter(getContext(), EbookActivity.this
                                        , response.getJSONArray("pdf"),getIntent().getExtras().getString("activityName"),getIntent().getExtras().getString("courseId"));
                                pdfRecyclerView.setAdapter(adapter);
                                AnimationUtil.animate(getContext(), pdfRecyclerView);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onErrorMessage(Context context, String errorMessage) {
                            resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                            resultNotFoundTextView.setText(errorMessage);
                        }
                    }
            );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The base class handles the result first; the code below only adds the toast.
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        switch (requestCode) {
            // Only code 5 is handled; any other code gets nothing beyond the base class handling.
            case 5: {
                // A single non-granted entry marks the request as denied: results [GRANTED,
                // DENIED] give "Permission denied".
                boolean foundDenied = false;
                // An empty grantResults array skips the loop, leaves foundDenied false and so
                // shows "Permission granted".
                for (int r : grantResults) {
                    if (r != PackageManager.PERMISSION_GRANTED) {
                        foundDenied = true;
                        break;
                    }
                }

                showToast(foundDenied ? "Permission denied" : "Permission granted");

                return;
            }
        }
    }

}
