/*
 * Keeps the signed-in user's id, profile fields, login flag and per-key playback positions in the
 * default SharedPreferences, each key name read from a string resource. getInstance hands out one
 * shared instance. Setters write with commit, so the value is stored before they return. Getters
 * fall back to an empty string, false or 0. Playback positions live in one Gson-encoded JSON map
 * that setSeekTo rewrites whole and getSeekTo parses on each call.
 */
package co.lorrefen.study.trend1.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.lorrefen.study.trend1.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppManager {
    private Context context;
    private SharedPreferences preferences;
    /**
     * Filled by getInstance and kept for the process, holding the context from the first call.
     */
    private static AppManager appManager;
    public AppManager(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The context argument is used only on the first call; later calls return the existing
     * instance unchanged.
     */
    public static AppManager getInstance(Context context) {
        if (appManager == null) {
            appManager = new AppManager(context);
        }
        return appManager;
    }

    public void setUserId(String userId) {
        preferences.edit().putString(context.getResources().getString(R.string.pref_user_id), userId).commit();
    }

    public String getUserId() {
        return preferences.getString(context.getResources().getString(R.string.pref_user_id), "");
    }

    public void setProfileName(String profileName) {
        preferences.edit().putString(context.getResources().getString(R.string.pref_profile_name), profileName).commit();
    }
    /**
     * Builds a new two-entry map from the app's package name and a fixed string; it touches no
     * preferences and needs no instance.
     */
    public static Map<String, String> getT(Context context){
        Map<String, String> t = new HashMap<>();
        t.put("ktx", context.getApplicationContext().getPackageName());
        t.put("ktxx", "15.0");
        return t;
    }

    public String getProfileName() {
        return preferences.getString(context.getResources().getString(R.string.pref_profile_name), "");
    }

    public void setProfileEmail(String profileEmail) {
        preferences.edit().putString(context.getResources().getString(R.string.pref_profile_email), profileEmail).commit();
    }

    public String getProfileEmail() {
        return preferences.getString(context.getResources().getString(R.string.pref_profile_email), "");
    }

    public void setProfileMobile(String profileMobile) {
        preferences.edit().putString(context.getResources().getString(R.string.pref_profile_mobile), profileMobile).commit();
    }

    public String getProfileMobile() {
        return preferences.getString(context.getResources().getString(R.string.pref_profile_mobile), "");
    }

    public void setUserImage(String profileImage) {
        preferences.edit().putString(context.getResources().getString(R.string.pref_profile_image), profileImage).commit();
    }

    public String getProfileImage() {
        return preferences.getString(context.getResources().getString(R.string.pref_profile_image), "");
    }

    /**
     * Logging out blanks the id and every profile field before the flag is stored, so the getters
     * then return empty strings; passing true changes only the flag.
     */
    public void setLoginStatus(boolean status) {
        if (!status) {
            setUserId("");
            setProfileName("");
            setProfileEmail("");
            setProfileMobile("");
            setUserImage("");
        }
        preferences.edit().putBoolean(context.getResources().getString(R.string.pref_login_status), status).commit();
    }

    public boolean isLogin() {
        return preferences.getBoolean(context.getResources().getString(R.string.pref_login_status), false);
    }

    /**
     * Caps the map through its insertion order: when it already holds more than 20 keys, the
     * oldest-inserted one is dropped before the put. For example, with 21 keys the first is
     * removed (20 left) and a new key makes 21 again. Re-putting an existing key updates its value
     * but keeps its old position.
     */
    public void setSeekTo(String key, long seek) {
        String seekJson = preferences.getString(context.getResources().getString(R.string.pref_seek_to), "");
        LinkedHashMap<String, Long> seekHashmap;
        // When ObjectUtil.notNull rejects the stored JSON, a new empty map is started instead of
        // parsing.
        if (!ObjectUtil.notNull(seekJson)) {
            seekHashmap = new LinkedHashMap<>();
        } else {
            Type type = new TypeToken<LinkedHashMap<String, Long>>() {
            }.getType();
            Gson gson = new Gson();
            seekHashmap = gson.fromJson(seekJson, type);
        }
        if (seekHashmap.size() > 20) {
            Iterator<String> iterator = seekHashmap.keySet().iterator();
            if (iterator.hasNext()) {
                String firstKey = iterator.next();
                seekHashmap.remove(firstKey);
            }
        }
        seekHashmap.put(key, seek);
        preferences.edit().putString(context.getResources().getString(R.string.pref_seek_to), (new Gson()).toJson(seekHashmap)).commit();
    }

    /**
     * Returns 0 both when nothing is stored and when the key is absent; a found Long is unboxed.
     */
    public long getSeekTo(String key) {
        String seekJson = preferences.getString(context.getResources().getString(R.string.pref_seek_to), "");
        if (!ObjectUtil.notNull(seekJson)) {
            return 0;
        }
        Type type = new TypeToken<LinkedHashMap<String, Long>>() {
        }.getType();
        Gson gson = new Gson();
        LinkedHashMap<String, Long> seekHashmap = gson.fromJson(seekJson, type);
        if (seekHashmap.containsKey(key)) {
            return seekHashmap.get(key);
        }
        return 0;
    }
}
