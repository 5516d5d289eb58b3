/*
 * Shows a two-column grid of courses from the server: the user's own courses or all courses,
 * chosen by the "fetchType" intent extra, which defaults to "myEBook". Each onResume posts a
 * request through RunApi. The shared apiCallback either builds a new EBookListAdapter from the
 * response's "courses" array and installs it, or shows the error text in the not-found layout. The
 * header search box filters through whichever adapter is current at the time.
 */
package co.lorrefen.study.trend1;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.callback.HeaderSearchCallback;
import co.lorrefen.study.trend1.fragment.EBookListAdapter;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.views.SimpleDividerItemDecoration;

import org.json.JSONException;
import org.json.JSONObject;

public class EBookListActivity extends BasePaymentActivity {

    RecyclerView courseRecyclerView;
    /**
     * Null until the first successful response arrives; each later response replaces it with a new
     * adapter.
     */
    EBookListAdapter adapter;
    LinearLayout resultNotFoundLinearLayout;
    TextView resultNotFoundTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_ebook_list);

        // Uses the "label" extra as the title, or an empty title when the extra is absent.
        setTitle(getIntent().getExtras().getString("label", ""));
        showBackButton();

        courseRecyclerView = findViewById(R.id.courseRecyclerView);
        courseRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        courseRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(courseRecyclerView.getContext()));

        resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);

        // Starts hidden and is shown only by onErrorMessage.
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        enableSearchView(new HeaderSearchCallback() {
            @Override
            public void onTextChanged(String queryText) {
                // Typing can happen before any response has arrived, so with no adapter yet the
                // query is simply dropped.
                if(adapter != null)
                    adapter.getFilter().filter(queryText);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting here rather than in onCreate reloads the list each time the activity returns
        // to the foreground.
        callAPI();
    }

    private void callAPI() {
        // A missing extra counts as "myEBook"; any other value takes the all-courses request.
        if (getIntent().getExtras().getString("fetchType", "myEBook").equals("myEBook")) {
            new RunApi(this).post(
                    new UserFunction().myCourses(new AppManager(this).getUserId(), true),
                    apiCallback
            );
        } else {
            new RunApi(this).post(
                    new UserFunction().allCourses(new AppManager(this).getUserId(), true),
                    apiCallback
            );
        }
    }

    /**
     * Both request branches share this callback, so their responses are handled the same way.
     */
    ApiCallback apiCallback = new ApiCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                // Reads fetchType with the same default as callAPI, so the adapter is told which
                // list it is showing.
                adapter = new EBookListAdapter(EBookListActivity.this.context, response.getJSONArray("courses"), getIntent().getExtras().getString("fetchType", "myEBook"));
                courseRecyclerView.setAdapter(adapter);
                AnimationUtil.animate(EBookListActivity.this.context, courseRecyclerView);
            } catch (JSONException e) {
                // A response without a "courses" array is only logged, and any earlier adapter
                // stays in place.
                e.printStackTrace();
            }
        }

        @Override
        public void onErrorMessage(Context context, String errorMessage) {
            resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
            resultNotFoundTextView.setText(errorMessage);
        }
    };

}
