/*
 * Wraps each screen's own layout in a shared frame with a title, an optional back arrow and a
 * search box. setFrameView inflates the shared base layout first and then the screen's layout into
 * its frameContainer, so subclasses call it instead of setContentView. Screens turn on the back
 * arrow and the search box themselves. Every search edit is forwarded as a string to a
 * HeaderSearchCallback. callPayment passes the course details to the billing helper and shows its
 * result message as a short toast.
 */
package co.lorrefen.study.trend1;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.lorrefen.study.trend1.callback.HeaderSearchCallback;

import billing.BillingStandIn;

/**
 * Base of every screen: a common header (title, back arrow, search box) over the screen's own
 * layout, and the course payment.
 */
public class BasePaymentActivity extends AppCompatActivity {

    /**
     * Set to the activity itself so that anonymous listeners in subclasses can reach a Context,
     * because inside them this names the listener.
     */
    protected Context context = this;

    public void setFrameView(int layoutResID) {
        setContentView(R.layout.activity_base);
        // This must follow setContentView, because frameContainer exists only in activity_base;
        // the true flag attaches the screen's layout as that container's child.
        getLayoutInflater().inflate(layoutResID, findViewById(R.id.frameContainer), true);
    }

    public void showBackButton() {
        // Requires the theme to provide an action bar, since getSupportActionBar returns null
        // without one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The arrow enabled by showBackButton arrives as android.R.id.home and closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void enableSearchView(final HeaderSearchCallback headerSearchCallback) {
        EditText headerSearchEditText = findViewById(R.id.headerSearchEditText);
        headerSearchEditText.setVisibility(View.VISIBLE);
        headerSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change and passes the whole current text, not just the edited
                // part.
                headerSearchCallback.onTextChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public Context getContext() {
        return context;
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void callPayment(String courseId, String courseName, String price, String coursePackageId) {
        BillingStandIn.purchase(courseId, courseName, price, coursePackageId, new BillingStandIn.PurchaseListener() {
            @Override
            public void onPurchaseResult(boolean paid, String message) {
                // The message is shown whatever the outcome of the purchase.
                showToast(message);
            }
        });
    }
}
