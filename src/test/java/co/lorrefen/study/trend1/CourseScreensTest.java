/*
 * Drives the course screens end to end under Robolectric. Each flow goes from DashboardActivity
 * through EBookListActivity, the course dialog, TagsActivity and EbookActivity, clicking real
 * views and checking what they show. AppTestBase starts StandInServer and signs in u1, so any
 * switch to u2 must come before a screen opens, since the lists load as soon as their activity
 * starts. Rows are looked up through row(), which waits for the adapter to fill before any count
 * is asserted.
 */
package co.lorrefen.study.trend1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.fragment.EBookListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

public class CourseScreensTest extends AppTestBase {

    /**
     * Any fetchType other than "myEBook" presses the all-e-books button. Returns the activity
     * built from the intent the dashboard started, so that activity's own loading runs.
     */
    private EBookListActivity openList(String fetchType) {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        click(dashboard.findViewById("myEBook".equals(fetchType) ? R.id.myEBooksButton : R.id.allEBooksButton));
        return started(dashboard, EBookListActivity.class);
    }

    /**
     * Fails with a ClassCastException if the view under id is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherOpensTheDownloadsScreen() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Only the class of the started intent is checked. The downloads screen itself is not
        // built.
        click(dashboard.findViewById(R.id.downloadsButton));
        assertEquals(DownloadsTabViewActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myEBooksListsTheBoughtCoursesWithTheirExpiry() throws Exception {
        EBookListActivity activity = openList("myEBook");
        assertEquals("My E-Books", activity.getSupportActionBar().getTitle().toString());
        RecyclerView list = activity.findViewById(R.id.courseRecyclerView);
        // Fetching row 0 first waits for the data, so the count below is read after the list has
        // loaded.
        View physics = row(list, 0);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Physics Foundation", text(physics, R.id.courseName));
        assertEquals("Expiry Date : 31 Mar 2027", text(physics, R.id.courseAmount));
        assertEquals("Purchased", text(physics, R.id.buyButton));
        assertEquals(View.GONE, physics.findViewById(R.id.strikeoutPriceTextView).getVisibility());
    }

    @Test
    public void allEBooksShowPricesDiscountsAndFreeCourses() throws Exception {
        // u2's list has a discounted course, a course at full price and a free course, in that
        // order.
        signIn("u2");
        RecyclerView list = openList("allEBook").findViewById(R.id.courseRecyclerView);
        View physics = row(list, 0);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Buy Now", text(physics, R.id.buyButton));
        TextView strikeout = physics.findViewById(R.id.strikeoutPriceTextView);
        assertEquals(View.VISIBLE, strikeout.getVisibility());
        assertEquals("₹ 499", strikeout.getText().toString());
        // The strike-through is a paint flag, so it is checked with a bit mask rather than through
        // the text.
        assertTrue((strikeout.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        View chemistry = row(list, 1);
        assertEquals("₹ 199", text(chemistry, R.id.courseAmount));
        // Equal prices are no discount.
        assertEquals(View.GONE, chemistry.findViewById(R.id.strikeoutPriceTextView).getVisibility());

        View free = row(list, 2);
        assertEquals("FREE", text(free, R.id.courseAmount));
        assertEquals(View.GONE, free.findViewById(R.id.buyButton).getVisibility());
    }

    @Test
    public void serverErrorShowsInTheNotFoundPanel() throws Exception {
        signIn("u2");
        final EBookListActivity activity = openList("myEBook");
        // The panel appears only after the answer arrives, so the test polls for it instead of
        // asserting at once.
        waitFor(() -> activity.findViewById(R.id.resultNotFoundLinearLayout).getVisibility() == View.VISIBLE);
        assertEquals("No e-book course found", ((TextView) activity.findViewById(R.id.resultNotFoundTextView)).getText().toString());
    }

    @Test
    public void failedConnectionShowsItsReason() throws Exception {
        // Stopping the server first makes RunApi's connection fail. The panel then shows the
        // exception text, and only the part "Connect" is checked.
        StandInServer.stop();
        final EBookListActivity activity = openList("allEBook");
        waitFor(() -> activity.findViewById(R.id.resultNotFoundLinearLayout).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) activity.findViewById(R.id.resultNotFoundTextView)).getText().toString().contains("Connect"));
    }

    @Test
    public void headerSearchFiltersTheCourses() throws Exception {
        EBookListActivity activity = openList("allEBook");
        RecyclerView list = activity.findViewById(R.id.courseRecyclerView);
        // Waits until all three rows are present before filtering.
        row(list, 2);
        // Runs only the background half of the filter. The count must stay 3, which shows that the
        // list's content changes only in the main-thread half.
        filterOffTheMainThread((Filterable) list.getAdapter(), "CHEM");
        assertEquals(3, list.getAdapter().getItemCount());
        ((EditText) activity.findViewById(R.id.headerSearchEditText)).setText("CHEM");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Chemistry Crash Course", text(row(list, 0), R.id.courseName));
    }

    @Test
    public void aRowReboundToACourseWithoutImageDropsTheImageBefore() throws Exception {
        signIn("u2");
        RecyclerView list = openList("allEBook").findViewById(R.id.courseRecyclerView);
        row(list, 2);
        // Rebinds one row as the list does when it recycles it: Physics, then the free course.
        EBookListAdapter adapter = (EBookListAdapter) list.getAdapter();
        // A holder made outside the list's own recycling lets the test bind it twice by hand.
        EBookListAdapter.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        assertNotNull(holder.imageView.getDrawable());
        adapter.onBindViewHolder(holder, 2);
        // The pause and idle give any image load still running from the first bind time to finish.
        // The drawable must be cleared and stay cleared.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(holder.imageView.getDrawable());
    }

    @Test
    public void buyNowOpensTheCourseDialogAndBuyReachesBilling() throws Exception {
        signIn("u2");
        EBookListActivity activity = openList("allEBook");
        click(row(activity.findViewById(R.id.courseRecyclerView), 0).findViewById(R.id.buyButton));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView detail = dialog.findViewById(R.id.courseDetailTextView);
        TextView amount = dialog.findViewById(R.id.courseAmount);
        // 203 and 259 are the collapsed and full lengths of the course detail, and Read More
        // switches between them.
        assertEquals(203, detail.getText().length());
        // The last plan is preselected.
        assertEquals("₹ 799", amount.getText().toString());

        TextView readMore = dialog.findViewById(R.id.readMoreButton);
        click(readMore);
        assertEquals(259, detail.getText().length());
        assertEquals("Read Less", readMore.getText().toString());
        click(readMore);
        assertEquals(203, detail.getText().length());

        TableLayout plans = dialog.findViewById(R.id.table);
        assertEquals(3, plans.getChildCount());
        // Clicking the first of the three plan rows replaces the preselected last plan.
        click(plans.getChildAt(0));
        assertEquals("₹ 299", amount.getText().toString());

        click(dialog.findViewById(R.id.buyButton));
        assertFalse(dialog.isShowing());
        // The toast carries course id c1, the first plan's id p11 and its price 299, so the plan
        // picked above is the one that reached billing.
        assertEquals("Payment not completed: Physics Foundation (c1, plan p11, 299)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCourseOpensItsSubjectsAndASubjectItsPdfs() throws Exception {
        EBookListActivity list = openList("myEBook");
        click(row(list.findViewById(R.id.courseRecyclerView), 0));
        TagsActivity tags = started(list, TagsActivity.class);
        View optics = row(tags.findViewById(R.id.subjectRecyclerView), 1);
        // The subject row's view is itself the TextView, hence the direct cast.
        assertEquals("Optics", ((TextView) optics).getText().toString());
        click(optics);

        // peekNextStartedActivity leaves the intent queued, so started() below can still take it.
        Intent intent = shadowOf(tags).peekNextStartedActivity();
        assertEquals("s2", intent.getStringExtra("subjectId"));
        assertEquals("myEBook", intent.getStringExtra("activityName"));
        assertEquals("c1", intent.getStringExtra("courseId"));
        EbookActivity ebook = started(tags, EbookActivity.class);
        // The PDF screen is titled with the name of the subject that was clicked.
        assertEquals("Optics", ebook.getSupportActionBar().getTitle().toString());
        View pdf = row(ebook.findViewById(R.id.pdfRecyclerView), 0);
        assertEquals("Ray Optics", text(pdf, R.id.pdfNameTextView));
    }
}
