package co.lorrefen.study.trend1;

/**
 * A course list screen that may host the buy dialog.
 */
public class AllCoursesActivity extends BasePaymentActivity {
}
