/*
 * Launcher screen with three buttons. Two open EBookListActivity with a display label and a
 * fetchType key ("myEBook" or "allEBook"). The third opens the downloads screen with no extras, so
 * nothing starts downloading and it only lists what is already stored.
 */
package co.lorrefen.study.trend1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The launcher: my e-books, all e-books and the downloads screen.
 */
public class DashboardActivity extends BasePaymentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses setFrameView so the dashboard sits inside the shared header layout.
        setFrameView(R.layout.activity_dashboard);

        findViewById(R.id.myEBooksButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEBookList("My E-Books", "myEBook");
            }
        });
        findViewById(R.id.allEBooksButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEBookList("All E-Books", "allEBook");
            }
        });
        findViewById(R.id.downloadsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, DownloadsTabViewActivity.class));
            }
        });
    }

    /**
     * Both list buttons share this method; only the label and fetchType differ between them.
     */
    private void openEBookList(String label, String fetchType) {
        Intent intent = new Intent(context, EBookListActivity.class);
        intent.putExtra("label", label);
        intent.putExtra("fetchType", fetchType);
        startActivity(intent);
    }
}
