/*
 * Small helpers that write a byte count as text in 1024-based units and check for an active,
 * connected network.
 */
package co.lorrefen.study.trend1.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class Util {

    /**
     * 1536 bytes become "1.50 KB"; sizes under 1 KB stay in bytes.
     */
    public String bytesIntoHumanReadable(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = 0;
        // Divides by 1024 until the size is under 1024 or TB is reached. For example, 1048576
        // gives "1.00 MB", and 2^50 bytes stays at "1024.00 TB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Under 1024, the raw count is shown without decimals, e.g. "1023 B".
        return unit == 0 ? bytes + " B" : String.format(Locale.ENGLISH, "%.2f %s", size, units[unit]);
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // When there is no active network, this returns false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
