/*
 * Shows short, long, error-coloured and settings-action snackbars. All four public methods pass
 * their choices to show, which posts the work to the UI thread, so callers on background threads
 * can use them too. Each call builds a new snackbar on the activity's root content view.
 */
package com.evmevik.messenger.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.Hala.Messenger.R;

/** Snackbars on an activity's content view; safe to call from any thread. */
public class SnackbarUtils {

    public static void showSnackbar(Activity activity, String message) {
        show(activity, message, Snackbar.LENGTH_SHORT, 0, false);
    }

    public static void showLongSnackbar(Activity activity, String message) {
        show(activity, message, Snackbar.LENGTH_LONG, 0, false);
    }

    public static void showErrorSnackbar(Activity activity, String message) {
        show(activity, message, Snackbar.LENGTH_LONG, R.color.snackbar_error, false);
    }

    /** With an action that opens the app's system settings (to grant a refused permission). */
    public static void showSnackbarGoSettings(Activity activity, String message) {
        show(activity, message, Snackbar.LENGTH_LONG, 0, true);
    }

    private static void show(final Activity activity, final String message, final int length,
                             final int colorId, final boolean settingsAction) {
        // A null or finishing activity drops the message silently, because there is no screen left
        // to show it on.
        if (activity == null || activity.isFinishing()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View root = activity.findViewById(android.R.id.content);
                // The root view is checked again on the UI thread, because the layout may be gone
                // by the time the posted work runs.
                if (root == null) return;
                Snackbar snackbar = Snackbar.make(root, message, length);
                // colorId 0 keeps the default background; any other value is treated as a colour
                // resource id.
                if (colorId != 0) {
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(activity, colorId));
                }
                if (settingsAction) {
                    snackbar.setAction(R.string.snackbar_settings, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens this app's own page in the system settings, where the user can
                            // grant the permission that was refused.
                            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null)));
                        }
                    });
                }
                snackbar.show();
            }
        });
    }
}
