// Stand-in for the payment gateway that the app hands a course purchase to: no payment is taken
// here. It answers unpaid, unless a test's own call to setPaidForTest says otherwise.
package billing;

public final class BillingStandIn {

    public interface PurchaseListener {
        void onPurchaseResult(boolean paid, String message);
    }

    private static boolean paidForTest;

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static void purchase(String courseId, String courseName, String price, String coursePackageId, PurchaseListener listener) {
        listener.onPurchaseResult(paidForTest, (paidForTest ? "Payment successful: " : "Payment not completed: ")
                + courseName + " (" + courseId + ", plan " + coursePackageId + ", " + price + ")");
    }
}
