/*
 * Writes debug messages to Logcat under the fixed tag "LogUtils".
 */
package co.lorrefen.study.trend1.players.exo.utils;

import android.util.Log;

public class LogUtils {

    public static void log(String message) {
        Log.d("LogUtils", message);
    }
}
