/*
 * Shows a list of courses from a JSON array as recycler rows with name, cover image, price and a
 * buy or purchased button, and lets a name search narrow the list. Binding decides for each row
 * whether to show a struck-through list price, "FREE", or a purchased state with an expiry date.
 * Tapping a row opens TagsActivity for that course. Tapping "Buy Now" fetches course info from the
 * server and builds a purchase dialog whose plan rows update the shared coursePrice and
 * coursePackageId fields. The dialog's buy button hands those two fields to whichever supported
 * host activity the context is.
 */
package co.lorrefen.study.trend1.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.AllCoursesActivity;
import co.lorrefen.study.trend1.DashboardActivity;
import co.lorrefen.study.trend1.EBookListActivity;
import co.lorrefen.study.trend1.PlanDetail;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.TagsActivity;
import co.lorrefen.study.trend1.TopCoursesActivity;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.DateTimeUtil;
import co.lorrefen.study.trend1.util.ObjectUtil;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EBookListAdapter extends RecyclerView.Adapter<EBookListAdapter.ViewHolder> implements Filterable {

    /**
     * Used for resources, Picasso URLs and starting activities; in the purchase dialog it is cast
     * to the host activity that receives callPayment.
     */
    private Context context;
    /**
     * Rows currently shown. The filter swaps this reference, and getItemCount and onBindViewHolder
     * read it.
     */
    private JSONArray jsonArray;
    /**
     * Full unfiltered list. It starts as the same reference as jsonArray and is never replaced, so
     * an empty query brings back every course.
     */
    private JSONArray jsonArrayOriginal;
    /**
     * Passed on unchanged to TagsActivity as the "activityName" extra.
     */
    private String activityName;
    /**
     * Price and package of the plan currently selected in the purchase dialog. They are set when
     * the dialog is built and by plan-row taps, then read by the dialog's buy button. The local
     * coursePrice in onBindViewHolder shadows this field and leaves it untouched.
     */
    String coursePrice,coursePackageId;
    public EBookListAdapter(Context context, JSONArray jsonArray, String activityName){
        this.context=context;
        this.jsonArray=jsonArray;
        this.jsonArrayOriginal=jsonArray;
        this.activityName = activityName;
    }

    @Override
    public EBookListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves attaching the row view to RecyclerView.
        View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ebook_list,parent,false);
        return new EBookListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EBookListAdapter.ViewHolder holder, int position) {

        try {
            // Position indexes the currently shown array, so after a search it follows the
            // filtered order.
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            final String courseId = jsonObject.getString("id");
            String courseName = jsonObject.getString("courseName");
            String strikeoutPrice = jsonObject.getString("strikeoutPrice");
            String coursePrice = jsonObject.getString("coursePrice");
            // Stays null when the key is absent, which later keeps the price text instead of an
            // expiry line.
            String expiryDate = null;
            if(jsonObject.has("expiryDate")){
                expiryDate = jsonObject.getString("expiryDate");
            }

            holder.courseName.setText(courseName);
            holder.courseName.setSelected(true);
            // The struck list price appears only when it is greater than the selling price. For
            // example, strikeoutPrice "499" with coursePrice "299" shows 499 struck through, while
            // equal or lower values hide it.
            if(ObjectUtil.notNull(strikeoutPrice) && ObjectUtil.notNull(coursePrice)){
                if(Float.parseFloat(strikeoutPrice)>Float.parseFloat(coursePrice)){
                    holder.strikeoutPriceTextView.setVisibility(View.VISIBLE);
                    holder.strikeoutPriceTextView.setText((Html.fromHtml(context.getResources().getString(R.string.Rs)))+" "+strikeoutPrice);
                    holder.strikeoutPriceTextView.setPaintFlags(holder.strikeoutPriceTextView.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
                }else {
                    holder.strikeoutPriceTextView.setVisibility(View.GONE);
                }
            }else {
                holder.strikeoutPriceTextView.setVisibility(View.GONE);
            }

            holder.courseAmount.setText((Html.fromHtml(context.getResources().getString(R.string.Rs)))+" "+coursePrice);
            // FREE applies only when both prices are exactly the text "0", and the buy button is
            // hidden then. Every other row shows the button again, because views are recycled.
            if(ObjectUtil.notNull(strikeoutPrice) && ObjectUtil.notNull(coursePrice) && strikeoutPrice.equals("0") && coursePrice.equals("0")){
                holder.courseAmount.setText("FREE");
                holder.buyButton.setVisibility(View.GONE);
            }else {
                holder.buyButton.setVisibility(View.VISIBLE);
            }

            // A recycled row drops the previous course's image, or its pending load, first.
            Picasso.get().cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(null);
            if(jsonObject.has("courseImg")) {
                String courseImg = jsonObject.getString("courseImg");
                if (ObjectUtil.jsonStringNotNull(courseImg)) {
                    Picasso.get().load(context.getString(R.string.server_url) + "adminImage/course/" + jsonObject.getString("courseImg")).placeholder(R.drawable.ic_list_placeholder_potrate).into(holder.imageView);
                } else {
                    // With no usable image name, the row gets a plain grey background instead of a
                    // Picasso load.
                    holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.grey));
                }
            }else {
                holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.grey));
            }

            // An assignedId that reads as the text "null" (org.json returns that for a JSON null)
            // marks the course as not bought; any other value marks it purchased. If the key is
            // missing, getString throws, and the rest of the binding, including both click
            // listeners, is skipped.
            if(jsonObject.getString("assignedId")!=null && "null".equals(jsonObject.getString("assignedId"))){
                holder.buyButton.setText("Buy Now");
                holder.buyButton.setBackgroundResource(R.drawable.button_buy_bg);
            }else if(jsonObject.getString("assignedId")!=null){
                // Purchased rows hide the list price. When an expiry date exists, they replace the
                // price text with the formatted date.
                holder.strikeoutPriceTextView.setVisibility(View.GONE);
                if(ObjectUtil.notNull(expiryDate)) {
                    holder.courseAmount.setText("Expiry Date : " + DateTimeUtil.convertDBDateToUIDate(expiryDate));
                }
                holder.buyButton.setText("Purchased");
                holder.buyButton.setBackgroundResource(R.drawable.button_upgrade_bg);
            }


            // The whole row opens TagsActivity for this course, whatever its purchase state.
            holder.mainLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context,TagsActivity.class);
                    intent.putExtra("courseId",courseId);
                    intent.putExtra("activityName",activityName);
                    context.startActivity(intent);
                }
            });

            holder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The label set during binding decides the action: "Purchased" rows ignore
                    // taps, and only "Buy Now" rows open the purchase dialog.
                    if(holder.buyButton.getText().toString().equals("Buy Now")){
                        showCourseInfo(courseId);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Posts a course-info request and, on success, builds the dialog from the first entry of
     * "courses" and the top-level "plans" array; an empty "courses" array shows nothing. Each call
     * rewrites the coursePrice and coursePackageId fields, so the most recently built dialog owns
     * them.
     */
    private void showCourseInfo(String courseId) {
        new RunApi(context).post(new UserFunction().courseInfo(courseId), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("courses");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_buy_course);
                        ImageView imageView = dialog.findViewById(R.id.imageView);
                        TextView courseName = dialog.findViewById(R.id.courseName);
                        TextView courseAmount = dialog.findViewById(R.id.courseAmount);
                        TextView courseDetailTextView = dialog.findViewById(R.id.courseDetailTextView);
                        final TextView readMoreButton = dialog.findViewById(R.id.readMoreButton);
                        Button buyButton = dialog.findViewById(R.id.buyButton);
                        final TableLayout tableLayout = dialog.findViewById(R.id.table);
                        // The table is emptied before plan rows go in, so its only children are
                        // plan rows; the plan click handler casts each of them to RelativeLayout.
                        tableLayout.removeAllViews();

                        JSONObject course = (JSONObject) jsonArray.get(0);
                        String courseTitle = course.getString("courseName");
                        String courseImg = course.getString("courseImg");
                        // Starts as the course's own price. If any plan exists, the last plan
                        // overwrites it below.
                        coursePrice = course.getString("coursePrice");
                        final String courseDetail = course.getString("courseDetail");

                        // Read-more stays hidden unless the text is long. For example, a
                        // 250-character detail shows its first 200 characters plus "..." and
                        // reveals the button, while a 150-character one is shown whole.
                        readMoreButton.setVisibility(View.GONE);
                        if (ObjectUtil.notNull(courseDetail)) {
                            if (courseDetail.length() > 200) {
                                String shortDetail = courseDetail.substring(0, 200) + "...";
                                courseDetailTextView.setText(shortDetail);
                                readMoreButton.setVisibility(View.VISIBLE);
                            } else {
                                courseDetailTextView.setText(courseDetail);
                            }
                        }

                        readMoreButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Toggles on the button's current label: read_more expands to the
                                // full text, and anything else collapses back to 200 characters.
                                // The collapse branch is reachable only for long text, since the
                                // button is visible only then.
                                if (readMoreButton.getText().toString().equals(context.getResources().getString(R.string.read_more))) {
                                    courseDetailTextView.setText(courseDetail);
                                    readMoreButton.setText(context.getResources().getString(R.string.read_less));
                                } else {
                                    String shortDetail = courseDetail.substring(0, 200) + "...";
                                    courseDetailTextView.setText(shortDetail);
                                    readMoreButton.setText(context.getResources().getString(R.string.read_more));
                                }
                            }
                        });
                        courseName.setText(courseTitle);
                        Picasso.get().load(context.getString(R.string.server_url) + "adminImage/course/" + courseImg).placeholder(R.drawable.ic_list_placeholder).into(imageView);
                        courseAmount.setText((Html.fromHtml(context.getResources().getString(R.string.Rs))) + " " + coursePrice);
                        Gson gson = new Gson();
                        // Gson parses the response's top-level "plans" array into PlanDetail
                        // objects. A missing key throws JSONException, and the dialog is never
                        // shown.
                        PlanDetail[] planDetails = gson.fromJson(jsonObject.getJSONArray("plans").toString(), PlanDetail[].class);
                        if (planDetails != null && planDetails.length > 0) {
                            for (int i = 0; i < planDetails.length; i++) {
                                final PlanDetail planDetail = planDetails[i];
                                final View view = LayoutInflater.from(context).inflate(R.layout.plan_list_item, null, false);
                                TextView selectedAmountText = view.findViewById(R.id.selectedAmountText);
                                TextView selectedMonthText = view.findViewById(R.id.selectedMonthText);
                                final ImageView selectedPlanImageView = view.findViewById(R.id.selectedPlanImageView);
                                selectedAmountText.setText(planDetail.getAmount() + "/");
                                selectedMonthText.setText(planDetail.getPackageDisplayName());

                                // the last plan is selected by default
                                if (i == planDetails.length - 1) {
                                    coursePrice = planDetail.getAmount();
                                    courseAmount.setText((Html.fromHtml(context.getResources().getString(R.string.Rs))) + " " + coursePrice);
                                    selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                    coursePackageId = planDetail.getCoursePackageId();
                                }

                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Clears the selected arrow on every row before marking
                                        // the tapped one, so exactly one plan looks selected. This
                                        // relies on each plan_list_item root being a
                                        // RelativeLayout.
                                        for (int i = 0; i < tableLayout.getChildCount(); i++) {
                                            RelativeLayout row = (RelativeLayout) tableLayout.getChildAt(i);
                                            ImageView imageView = row.findViewById(R.id.selectedPlanImageView);
                                            imageView.setImageResource(R.drawable.ic_double_arrow);
                                        }

                                        selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                        // The tapped plan becomes the price and package the buy
                                        // button will send. The amount text is updated and
                                        // animated to show the change.
                                        coursePrice = planDetail.getAmount();
                                        coursePackageId = planDetail.getCoursePackageId();
                                        courseAmount.setText((Html.fromHtml(context.getResources().getString(R.string.Rs))) + " " + coursePrice);
                                        AnimationUtil.animate(context, courseAmount);
                                    }
                                });
                                tableLayout.addView(view);
                            }


                        }

                        buyButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Dispatches on the concrete host activity type; with any other
                                // context type, the tap only dismisses the dialog. coursePrice and
                                // coursePackageId are read at tap time, so they reflect the last
                                // plan selection.
                                dialog.dismiss();
                                if (context instanceof AllCoursesActivity) {
                                    ((AllCoursesActivity) context).callPayment(courseId, courseTitle, coursePrice, coursePackageId);
                                } else if (context instanceof TopCoursesActivity) {
                                    ((TopCoursesActivity) context).callPayment(courseId, courseTitle, coursePrice, coursePackageId);
                                } else if (context instanceof DashboardActivity) {
                                    ((DashboardActivity) context).callPayment(courseId, courseTitle, coursePrice, coursePackageId);
                                }else if (context instanceof EBookListActivity) {
                                    ((EBookListActivity) context).callPayment(courseId, courseTitle, coursePrice, coursePackageId);                            }
                            }
                        });
                        dialog.show();
                        // keep the image container at a 16:9 aspect ratio once it has been measured
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RelativeLayout imageContainerRelativeLayout = dialog.findViewById(R.id.imageContainerRelativeLayout);
                                int measuredWidth = imageContainerRelativeLayout.getMeasuredWidth();
                                // 0.5625 is 9/16. For example, a measured width of 1080 gives
                                // (int) 607.5 = 607 pixels of height.
                                int imgHeight = (int) (measuredWidth * 0.5625f);
                                ViewGroup.LayoutParams lp = imageContainerRelativeLayout.getLayoutParams();
                                lp.height = imgHeight;
                                imageContainerRelativeLayout.setLayoutParams(lp);
                            }
                        }, 10);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null array counts as an empty list.
        if(jsonArray!=null){
            return jsonArray.length();
        }else {
            return 0;
        }
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call. performFiltering runs off the UI thread and
        // publishResults on it, so jsonArray is only swapped on the UI thread.
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                JSONArray shownArray;
                // An empty query returns the original array itself, not a copy.
                if (charString.isEmpty()) {
                    shownArray = jsonArrayOriginal;
                } else {
                    JSONArray filteredList = new JSONArray();
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject course = jsonArrayOriginal.getJSONObject(i);
                            String courseName = course.getString("courseName");
                            // Case-insensitive substring match on courseName; for example, "bio"
                            // matches "Biology Basics". Entries lacking courseName are logged and
                            // skipped.
                            if (courseName.toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.put(course);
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
                // Swapping the reference and calling notifyDataSetChanged rebinds every row from
                // the new array.
                jsonArray = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Holds the row's child views, looked up once per inflated item_ebook_list layout; buyButton
     * is held as a TextView.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView courseName,strikeoutPriceTextView,courseAmount,buyButton;
        public ImageView imageView ;
        public LinearLayout mainLinearLayout;

        public ViewHolder(View v) {
            super(v);
            imageView =  v.findViewById(R.id.imageView);
            courseName =  v.findViewById(R.id.courseName);
            strikeoutPriceTextView =  v.findViewById(R.id.strikeoutPriceTextView);
            courseAmount =  v.findViewById(R.id.courseAmount);
            buyButton =  v.findViewById(R.id.buyButton);
            mainLinearLayout =  v.findViewById(R.id.mainLinearLayout);

        }
    }
}
