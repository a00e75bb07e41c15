/*
 * Static helpers used across the app: "GC_PREF" preferences (plain text, numbers stored as text,
 * and whole objects stored as encrypted JSON), telephony and build facts, HTML escaping, timestamp
 * formatting, the home-screen shortcut, media folders and cached contact photos. Every preference
 * helper goes through prefs(), so all values land in one private file that clearPrefs wipes at
 * once. Object storage layers Gson over AesCrypto over putPrefString, and getPrefObject peels
 * those layers off in reverse. Failures are swallowed and returned as "", 0 or null, so callers
 * check for those values instead of catching exceptions.
 */
package com.evmevik.messenger.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.Launcher;
import com.evmevik.messenger.chat.MediaFolderNames;
import com.evmevik.messenger.model.UserModel;
import com.evmevik.messenger.provider.MessengerDatabase;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** App-wide helpers: the "GC_PREF" preferences, device facts, text and date formats. */
public class AppUtils {

    public static final String PREFS_NAME = "GC_PREF";
    private static final String KEY_APP_LINK = "app_link";
    private static final String CRYPTO_KEY = "gc_pref_objects_";

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Note the order: the value comes before the key. */
    public static void putPrefString(Context context, String value, String key) {
        // apply() writes to disk in the background and returns at once; a read made right after
        // still sees the new value from memory.
        prefs(context).edit().putString(key, value).apply();
    }

    /** The stored text, or "" when there is none. */
    public static String getPrefString(Context context, String key) {
        String value = prefs(context).getString(key, "");
        // The null guard lets callers call String methods on the result without checking.
        return value == null ? "" : value;
    }

    /** A number stored as text; 0 when absent or not a number. */
    public static int getPrefInt(Context context, String key) {
        try {
            // Trimming lets " 42 " parse as 42. An absent value arrives as "" and throws, so it
            // becomes 0; a stored 0 and a missing entry look the same.
            return Integer.parseInt(getPrefString(context, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The key the cached objects in "GC_PREF" are encrypted with (see putPrefObject). */
    public static String getCryptoKey() {
        return CRYPTO_KEY;
    }

    /** Stores the object as Gson JSON, AES-encrypted under getCryptoKey(). */
    public static void putPrefObject(Object object, String key, Context context) {
        try {
            // Gson turns the object into JSON, AesCrypto encrypts it, and the Base64 text is
            // stored. If any step throws, nothing is written and the earlier value stays.
            putPrefString(context, AesCrypto.encrypt(getCryptoKey(), new Gson().toJson(object)), key);
        } catch (Exception e) {
            AppLog.error("putPrefObject " + key + ": " + e);
        }
    }

    /** The object putPrefObject stored under key, or null when absent or unreadable. */
    public static Object getPrefObject(String key, Context context, Class<?> type) {
        String stored = getPrefString(context, key);
        // Skips decryption when nothing is stored under the key.
        if (stored.isEmpty()) return null;
        try {
            // type must be the class that was stored, because Gson builds a new instance of it;
            // the caller casts the result.
            return new Gson().fromJson(AesCrypto.decrypt(getCryptoKey(), stored), type);
        } catch (Exception e) {
            AppLog.error("getPrefObject " + key + ": " + e);
            return null;
        }
    }

    public static void clearPrefs(Context context) {
        // Removes every key in GC_PREF at once, including the app link and all cached objects.
        prefs(context).edit().clear().apply();
    }

    /** Stores the API base URL (from the server's config or a CHANGELINK push). */
    public static void setAppLink(Context context, String link) {
        putPrefString(context, link, KEY_APP_LINK);
    }

    /** The stored API base URL, "" when none was stored. */
    public static String getAppLink(Context context) {
        return getPrefString(context, KEY_APP_LINK);
    }

    /** Drops one pair of surrounding double quotes; any other text is returned as it is. */
    public static String stripQuotes(String text) {
        // Example: the text "abc" with quotes around it becomes abc. A lone quote character
        // (length 1) and null come back unchanged.
        if (text != null && text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }

    public static boolean isValidJson(String text) {
        if (text == null) return false;
        try {
            // Tries an object first, then an array. Anything else, such as a bare quoted string or
            // a number, gives false.
            new JSONObject(text);
            return true;
        } catch (Exception e) {
            try {
                new JSONArray(text);
                return true;
            } catch (Exception e2) {
                return false;
            }
        }
    }

    /**
     * "dd MM yyyy%%HH:mm", zero-padded, with MM counted from 0 (Calendar.MONTH): the chat list
     * shows the part after "%%" as the time and turns the middle number of the first part into
     * the month name of its date header.
     */
    public static String formatTimestamp(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        // The four % signs in the format print the two literal % of the separator. Example: 5
        // March at 14:07 gives "05 02 " followed by the year, then "%%14:07", because March is
        // month 2 here. Calendar uses the device's default time zone.
        return String.format(Locale.US, "%02d %02d %04d%%%%%02d:%02d", c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.MONTH), c.get(Calendar.YEAR), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /** Today's date, compared with the stored "user_date" to run a sync once a day. */
    public static String getCurrentDate(Context context) {
        // The context is unused. The result is the device's local date as day/month/year, with
        // months counted from 1, unlike formatTimestamp.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
    }

    /** Makes text safe to show through Html.fromHtml: &, < and >. */
    public static String escapeTokens(String text) {
        if (text == null) return null;
        // & is replaced first; replacing it after < would turn the &lt; just written into
        // &amp;lt;.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static String unescapeTokens(String text) {
        if (text == null) return null;
        // &amp; is undone last so that escaped text comes back exactly: the text "&lt;" escapes to
        // "&amp;lt;" and returns as "&lt;", not "<".
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    /** As escapeTokens, and the quotes too. */
    public static String escapeTokensStrict(String text) {
        if (text == null) return null;
        // escapeTokens runs first, so the & of the quote entities added afterwards is not escaped
        // a second time.
        return escapeTokens(text).replace("\"", "&quot;").replace("'", "&#39;");
    }

    public static String unescapeTokensStrict(String text) {
        if (text == null) return null;
        // Undoes escapeTokensStrict in reverse order: quote entities first, then unescapeTokens,
        // which restores &amp; last.
        return unescapeTokens(text.replace("&quot;", "\"").replace("&#39;", "'"));
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The SIM's subscriber id; "" when there is no SIM or no permission to read it. */
    public static String getImsi(Context context) {
        try {
            // Reading the subscriber id needs phone-state permission. A SecurityException without
            // it lands in the catch and gives "".
            String imsi = telephony(context).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    /** The device id; "" when unknown or not readable. */
    public static String getImei(Context context) {
        try {
            String imei = telephony(context).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    private static String simOperator(Context context) {
        try {
            String op = telephony(context).getSimOperator();
            return op == null ? "" : op;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSimMcc(Context context) {
        String op = simOperator(context);
        // The SIM operator code is the MCC followed by the MNC, so the first three characters are
        // the MCC; "12345" gives "123".
        return op.length() >= 3 ? op.substring(0, 3) : "";
    }

    public static String getSimMnc(Context context) {
        String op = simOperator(context);
        // The MNC is whatever follows the three MCC characters: "12345" gives "45", and an
        // operator code of three characters or fewer gives "".
        return op.length() > 3 ? op.substring(3) : "";
    }

    public static String getDeviceName() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        // The model is used alone when it already starts with the maker's name, ignoring case. An
        // empty maker always matches, so then the model alone is returned.
        if (model.toLowerCase(Locale.US).startsWith(maker.toLowerCase(Locale.US))) return model;
        return (maker + " " + model).trim();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Asks the home screen for a shortcut to the app (it keeps one, not a duplicate each run). */
    public static void createShortcut(Activity activity) {
        // The shortcut relaunches the app through Launcher with ACTION_MAIN, the same way the home
        // screen starts it.
        Intent launch = new Intent(activity.getApplicationContext(), Launcher.class).setAction(Intent.ACTION_MAIN);
        // This is a plain broadcast; if no home screen listens for this action, nothing happens.
        Intent add = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        add.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        add.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
        add.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, R.drawable.ic_launcher));
        add.putExtra("duplicate", false);
        activity.sendBroadcast(add);
    }

    /** True while one of the app's screens is in the foreground. */
    public static boolean isAppInForeground() {
        Context context = ApplicationContext.getContext();
        // Before the application context is set there is no process to look up, so the answer is
        // false.
        if (context == null) return false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            if (p.processName.equals(context.getPackageName())) {
                // The first process named after the package decides the answer. Any importance
                // other than foreground counts as not in the foreground.
                return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /** &lt;external storage&gt;/&lt;app name&gt;/ with one folder per media kind. */
    public static void createAppDirectories() {
        File root = new File(Environment.getExternalStorageDirectory(), MediaFolderNames.appName);
        String[] folders = {MediaFolderNames.imagesFolder, MediaFolderNames.videoFolder, MediaFolderNames.audioFolder,
                MediaFolderNames.recorderFolder, MediaFolderNames.profileFolder, MediaFolderNames.cacheFolder,
                MediaFolderNames.winksFolder};
        for (String folder : folders) {
            File dir = new File(root, folder);
            // mkdirs also creates the app's root folder on first use. Existing folders are
            // skipped, and a failure is only logged, so the remaining folders are still tried.
            if (!dir.isDirectory() && !dir.mkdirs()) AppLog.error("cannot create " + dir);
        }
    }

    /** The contact's photo if the image loader has it on disk already; null otherwise. */
    public static Bitmap loadBitmap(Context context, String userId) {
        try {
            // The contact's image URL comes from the local database. The file is only looked up in
            // the image loader's disk cache; nothing is downloaded here.
            UserModel user = MessengerDatabase.getUserById(userId);
            if (user == null || user.getImage() == null) return null;
            File file = DiskCacheUtils.findInCache(user.getImage(), ImageLoader.getInstance().getDiskCache());
            // decodeFile reads the cached file at full size. A missing row, an uncached image or
            // any exception all end as null.
            return file == null ? null : BitmapFactory.decodeFile(file.getPath());
        } catch (Exception e) {
            return null;
        }
    }
}
