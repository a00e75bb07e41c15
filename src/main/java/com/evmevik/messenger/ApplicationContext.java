/*
 * Application subclass that keeps a static reference to itself and runs process-wide setup in
 * onCreate: crash reporting, a main-thread Handler for MediaHelper, the ImageLoaderManager,
 * Fresco, the Facebook SDK, the current theme and a chained uncaught-exception handler. Static
 * methods give other classes the instance, an active flag, a stop-activity flag and the theme
 * resource. getContext and applyTheme rely on the constructor having set instance, so they give
 * null or throw before the application object exists.
 */
package com.evmevik.messenger;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.multidex.MultiDex;

import com.Hala.Messenger.R;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.evmevik.messenger.imageloader.ImageLoaderManager;
import com.evmevik.messenger.chat.MediaHelper;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class ApplicationContext extends Application{

    public static ImageLoaderManager dbHelper ;
    // Held only by apps signed with this app's key: the app's own broadcast receivers require it of a sender.
    public static final String BROADCAST_PERMISSION = "com.Hala.Messenger.permission.BROADCAST";
    private Locale locale = null;
    /**
     * Static, so every caller in the process shares it; it starts false and changes only through
     * activate and deactivate.
     */
    private static boolean active = false;

    public static int themeResId = R.style.BarTheme_blue;

    public static final int THEME_GREEN = 1;
    public static final int THEME_ORANGE = 2;
    public static final int THEME_BLUE = 3;
    public static final int THEME_RED = 4;
    public static final int THEME_TEAL = 5;
    public static final int THEME_CHARCOAL = 6;

    // True while the chat tab is not the one shown (MainActivity keeps it).
    private static boolean stopActivity = true;

    public ApplicationContext(){
        // The framework builds the Application before other components, so from here on getContext
        // returns this object.
        instance = this;
    }

    public static Context getContext(){
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here, before onCreate, lets classes from secondary dex files load
        // during the setup that follows.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this,new Crashlytics());
        // A Handler on the main looper makes work posted through MediaHelper run on the UI thread.
        MediaHelper.mainHandler = new Handler(getMainLooper());
        dbHelper = new ImageLoaderManager(getApplicationContext());
        Fresco.initialize(this);
        FacebookSdk.sdkInitialize(this);
        instance.setTheme(themeResId);

        // The previous default handler is read before it is replaced, so ApplicationContext$1 can
        // delegate to it instead of losing it.
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new ApplicationContext$1(this, defaultHandler));
    }

    public static void applyTheme(int id){
        // The id is stored before it is applied, so getApplyThemeValue reports the new theme on
        // its next call.
        themeResId = id;
        instance.setTheme(themeResId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // If we have a locale specified in the configuration class, apply it.
        if (locale != null) {
            Locale.setDefault(locale);
            // newConfig is copied rather than changed; the copy is given the stored locale and
            // pushed into the base resources, and the JVM default locale is set to match.
            Configuration config = new Configuration(newConfig);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }

    }

    private static ApplicationContext instance;

    public static boolean isActive() {
        return active;
    }

    public static void activate() {
        active = true;
    }

    public static void deactivate() {
        active = false;
    }

    public static boolean getActivityState() {
        // Inverse of stopActivity: it starts true, so this returns false until
        // setStopActivity(false) is called.
        return !stopActivity;
    }

    public static void setStopActivity(boolean stop) {
        stopActivity = stop;
    }

    /** The THEME_* colour set of the applied theme; BarTheme.blue is the app's only bar theme. */
    public static int getApplyThemeValue() {
        // Any themeResId other than BarTheme_blue maps to 0, which matches none of the THEME_*
        // constants.
        return themeResId == R.style.BarTheme_blue ? THEME_BLUE : 0;
    }
}
