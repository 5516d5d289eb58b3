/*
 * Hosts the two download tabs in a ViewPager that stays in step with a TabLayout in both
 * directions. The launching intent's video fields and downloadType are passed unchanged to the
 * fragment adapter, which hands them to the tabs. selectedTab chooses the first page shown and
 * defaults to 0, the Videos tab. Header search text is routed to whichever page is current.
 */
package co.lorrefen.study.trend1;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import co.lorrefen.study.trend1.callback.HeaderSearchCallback;
import co.lorrefen.study.trend1.fragment.DownloadsVideoPdfFragmentAdapter;

import com.google.android.material.tabs.TabLayout;

/**
 * The downloads screen: a video tab and a PDF tab. Opened with a URL, the tab of its
 * downloadType starts that download.
 */
public class DownloadsTabViewActivity extends BasePaymentActivity {

    ViewPager viewPager;
    DownloadsVideoPdfFragmentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_downloads_tab_view);
        setTitle("Downloads");
        showBackButton();

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("Videos"));
        tabLayout.addTab(tabLayout.newTab().setText("PDF"));

        viewPager = findViewById(R.id.viewPager);
        // The tab count is read after both tabs are added, so the adapter receives 2; any missing
        // extra reaches it as null.
        adapter = new DownloadsVideoPdfFragmentAdapter(getSupportFragmentManager(), this, tabLayout.getTabCount(),
                getIntent().getStringExtra("videoTitle"), getIntent().getStringExtra("videoId"), getIntent().getStringExtra("videoImg"),
                getIntent().getStringExtra("videoStreamURL"), getIntent().getStringExtra("downloadType"));
        viewPager.setAdapter(adapter);
        // One listener follows swipes on the tab strip and the other follows tab taps on the
        // pager; without both, the two can drift apart.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        // FreePdfAdapter sends 1 here to open the PDF tab.
        viewPager.setCurrentItem(getIntent().getIntExtra("selectedTab", 0));

        enableSearchView(new HeaderSearchCallback() {
            @Override
            public void onTextChanged(String queryText) {
                // The current page index tells the adapter which tab receives the query.
                adapter.onTextChanged(viewPager.getCurrentItem(), queryText);
            }
        });
    }
}
