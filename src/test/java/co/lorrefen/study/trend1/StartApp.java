package co.lorrefen.study.trend1;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

/**
 * The README's start example: the host's part (the stand-in server, Picasso's provider), then the
 * launcher, printing what its screen shows. Run it with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        StandInServer.start(android.net.Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
        Robolectric.setupContentProvider(PicassoProvider.class);
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        System.out.println("Screen: " + activity.getSupportActionBar().getTitle());
        print(activity.getWindow().getDecorView());
        StandInServer.stop();
    }

    private static void print(View view) {
        // Visibility is tested on each view alone, so a visible TextView inside a hidden group is
        // still printed.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
