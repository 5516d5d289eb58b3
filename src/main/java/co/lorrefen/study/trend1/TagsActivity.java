/*
 * Lists a course's subjects. The courseId extra is posted through RunApi as the course-subjects
 * request, and the "subjects" array of the reply feeds a SubjectAdapter. An API error shows its
 * message in the not-found panel instead. Tapping a subject opens EbookActivity with that
 * subject's id and name, plus the courseId and activityName this screen was started with, so those
 * two extras carry on down the chain.
 */
package co.lorrefen.study.trend1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.views.SimpleDividerItemDecoration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A course's subjects. A tap opens the subject's PDFs in EbookActivity.
 */
public class TagsActivity extends BasePaymentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_tags);
        setTitle("Subjects");
        showBackButton();

        final RecyclerView subjectRecyclerView = findViewById(R.id.subjectRecyclerView);
        subjectRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        subjectRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        final LinearLayout resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        final TextView resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        // The panel stays hidden unless an error arrives, so a successful empty reply shows a
        // blank list.
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        new RunApi(this).post(new UserFunction().courseSubjects(getIntent().getStringExtra("courseId")), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The adapter keeps the JSONArray itself; a reply without "subjects" throws
                    // here, and the list stays empty with no message.
                    subjectRecyclerView.setAdapter(new SubjectAdapter(response.getJSONArray("subjects")));
                    AnimationUtil.animate(getContext(), subjectRecyclerView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(Context context, String errorMessage) {
                resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                resultNotFoundTextView.setText(errorMessage);
            }
        });
    }

    /**
     * Uses the platform one-line row, whose root view is a TextView; that is why onBindViewHolder
     * casts itemView directly.
     */
    private class SubjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private JSONArray jsonArray;

        SubjectAdapter(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            // The subclass is empty because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // optJSONObject returns null for an entry that is not an object.
            final JSONObject subject = jsonArray.optJSONObject(position);
            ((TextView) holder.itemView).setText(subject.optString("subjectName"));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // context is the activity field inherited from BasePaymentActivity, so the new
                    // screen is started from this activity.
                    Intent intent = new Intent(context, EbookActivity.class);
                    intent.putExtra("subjectId", subject.optString("id"));
                    intent.putExtra("subjectName", subject.optString("subjectName"));
                    // Read from this activity's own intent at the moment of the tap.
                    intent.putExtra("activityName", getIntent().getStringExtra("activityName"));
                    intent.putExtra("courseId", getIntent().getStringExtra("courseId"));
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count is the whole array; this list has no filtering.
            return jsonArray.length();
        }
    }
}
