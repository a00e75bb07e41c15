/*
 * Builds and shows an AlertDialog at once. Its OK button has no listener, so it only dismisses the
 * dialog. Call it on the main thread with an activity that is still alive.
 */
package com.evmevik.messenger.chat.places;

import android.app.Activity;
import android.app.AlertDialog;

/** Shows a message with an OK button. */
public class DialogHelper {

    public void showDialog(Activity activity, String title, String message, boolean cancelable) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
