/*
 * Supplies the two pages of the downloads screen to a ViewPager, the video tab at position 0 and
 * the PDF tab at position 1, and routes search text to the tab at a given position. Both fragments
 * are created once in the constructor from the same video arguments.
 */
package co.lorrefen.study.trend1.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class DownloadsVideoPdfFragmentAdapter extends FragmentPagerAdapter {

    private Context context;

    private int totalTabs;

    DownloadsVideoFragmentTabView videoFragmentTabView;
    DownloadsPdfFragmentTabView pdfFragmentTabView;

    public DownloadsVideoPdfFragmentAdapter(FragmentManager fm, Context context, int totalTabs, String videoTitle, String videoId, String videoImg,String videoStreamUrl,String downloadType) {
        super(fm);
        this.context = context;
        this.totalTabs = totalTabs;

        videoFragmentTabView = DownloadsVideoFragmentTabView.newInstance(videoTitle, videoId, videoImg, videoStreamUrl,downloadType);
        pdfFragmentTabView = DownloadsPdfFragmentTabView.newInstance(videoTitle, videoId, videoImg, videoStreamUrl,downloadType);

    }

    /**
     * Returns the instances built in the constructor rather than new ones, so these are the
     * fragments that onTextChanged reaches.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return videoFragmentTabView;
            case 1:
                return pdfFragmentTabView;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return totalTabs;
    }

    /**
     * Sends the query to the fragment at that tab position; positions other than 0 and 1 are
     * ignored.
     */
    public void onTextChanged(int position, String s) {

        switch (position) {
            case 0:
                videoFragmentTabView.onTextChanged(s);
                break;
            case 1:
                pdfFragmentTabView.onTextChanged(s);
                break;
        }


    }
}
