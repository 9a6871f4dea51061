/*
 * Static helpers around one activity stored by Init: logging, locale, device id, connectivity,
 * opening URLs and MD5. Every helper except Log and md5 reads that activity, so those helpers need
 * Init to have run first.
 */
package core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.security.MessageDigest;

public class Utils {

    private static Activity _activity = null;

    public static void Init(Activity activity) {
        _activity = activity;
    }

    public static void Log(String text) {
        Log.v("AndroidLog", text);
    }

    // 1 for Russian, 2 for any other language
    public static int GetLocale() {
        return _activity.getResources().getConfiguration().locale.getLanguage().equals("ru") ? 1 : 2;
    }

    public static String GetDeviceId() {
        return Settings.Secure.getString(_activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) _activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // When there is no active network, getActiveNetworkInfo returns null, which counts as
        // offline, the same as a network that is not connected.
        return info != null && info.isConnected();
    }

    // True when an activity was started for the URL, false when none can show it
    public static boolean openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Checking resolveActivity first avoids the ActivityNotFoundException that startActivity
        // would throw.
        if (intent.resolveActivity(_activity.getPackageManager()) == null) {
            Log("Utils.openUrl nothing opens " + url);
            return false;
        }
        _activity.startActivity(intent);
        return true;
    }

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            // A failure gives an empty string instead of throwing.
            return "";
        }
    }
}
