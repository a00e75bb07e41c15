/*
 * Runs the whole app for manual inspection rather than checking results. It starts in-process API,
 * XMPP, signalling and places servers, optionally seeds users, and grants every requested
 * permission. It then follows up to eight activities from Launcher's MAIN intent. Each screen is
 * let settle, its visible texts are printed, and a PNG is saved under target/screens.
 */
package com.evmevik.messenger.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Hala.Messenger.R;
import com.evmevik.messenger.Launcher;
import com.evmevik.messenger.testing.ApiServerRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.places.PlacesServer;
import standin.signalling.SignallingServer;
import standin.xmpp.XmppServer;

/**
 * The start (not a test; README): the stand-in servers on this machine, then the app in its host from Launcher's MAIN
 * intent. It follows each activity and service the app starts, prints each screen's visible texts and saves a PNG of
 * it under target/screens/. -Dstart.user=registered starts it for a user already registered.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The rule is used outside JUnit here, so its before() never runs and the app link is not
        // overridden; the server must therefore listen on the port of the app's api_base_url.
        ApiServerRule api = new ApiServerRule();
        api.server.start(Uri.parse(app.getString(R.string.api_base_url)).getPort());
        XmppServer xmpp = new XmppServer();
        // The XMPP and signalling servers take free ports (0), and the ports they actually got are
        // then handed to the API server through setXmpp and setSignalling.
        xmpp.start(0);
        SignallingServer signalling = new SignallingServer();
        signalling.start(0);
        PlacesServer places = new PlacesServer();
        places.start(Uri.parse(app.getString(R.string.places_search_url)).getPort());
        api.server.setXmpp("localhost", xmpp.getPort());
        api.server.setSignalling("localhost", signalling.getPort());
        if ("registered".equals(System.getProperty("start.user"))) {
            String alice = api.registerUser("33", "611111111", "Alice");
            api.registerUser("33", "633333333", "Carla");
            // Bob is created last through signIn, so the app's preferences belong to Bob, while
            // Alice and Carla exist only on the server.
            String bob = api.signIn("33", "622222222", "Bob");
            // Alice is Bob's favourite and Carla hers: the Feeds tab offers Carla as someone Bob may know
            api.addContact(bob, "0611111111");
            api.addContact(alice, "0633333333");
        }
        // The device: a French SIM, and the permissions the app asks for granted at install.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("fr");
        // All permissions the manifest requests are granted at once, so no screen stops at a
        // permission prompt.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);

        File screens = new File("target/screens");
        screens.mkdirs();
        // Pictures from an earlier run are removed, so the folder only holds this run's numbered
        // screens.
        for (File old : screens.listFiles()) {
            old.delete();
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, Launcher.class));
        // Each pass takes the activity the previous screen started; the chain ends when a screen
        // starts nothing or after the eighth screen, for example 01-Launcher.png, then the next
        // class.
        for (int n = 1; intent != null && n <= 8; n++) {
            Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            settle(app);
            show(activity, new File(screens, String.format("%02d-%s.png", n, activity.getClass().getSimpleName())));
            intent = shadowOf(app).getNextStartedActivity();
        }
        api.server.stop();
        xmpp.stop();
        signalling.stop();
        places.stop();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // The cast is unchecked; a component that is not an Activity would only fail when
        // buildActivity uses it.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** Lets the app's work finish: the main thread's messages, the services it starts and the servers' answers. */
    private static void settle(Application app) throws Exception {
        // Each of the 30 rounds drains the main looper, then creates and starts every queued
        // service by hand, since Robolectric does not run them. It then sleeps 100 ms so network
        // threads and the servers can answer, about 3 s in all; the last idle picks up replies
        // that arrived during the final sleep.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            }
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName());
        printTexts(root);
        // Bitmap.createBitmap rejects zero sizes, so an unlaid-out root still gets a 1×1 picture
        // instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (picture: " + png.getPath() + ")");
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so a whole hidden subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint, so empty input fields still print their
            // placeholder; blank results are skipped and line breaks are joined into one line.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.toString().trim().length() > 0) {
                System.out.println("   " + shown.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
