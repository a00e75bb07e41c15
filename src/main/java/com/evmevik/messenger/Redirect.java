/*
 * Activity that routes match and like notifications. It reads is_match_like and user_id_from_push
 * from its intent. When a task rooted at MainActivity exists, value 2 opens the other user's
 * profile and value 1 brings MainActivity to the front with both extras. When no such task exists,
 * it sends both extras to Launcher, which hands them on to MainActivity once registration is
 * complete.
 */
package com.evmevik.messenger;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evmevik.messenger.ui.ProfileActivity;

import java.util.List;

public class Redirect extends AppCompatActivity {

    public String userIdFromPush = "";

    public int matchLike;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Intent intent = getIntent();
        try {
            // A missing is_match_like extra reads as 0, and a missing user id reads as null,
            // replacing the field's initial empty string.
            matchLike = intent.getIntExtra("is_match_like", 0);
            userIdFromPush = intent.getStringExtra("user_id_from_push");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isActivityRunning(MainActivity.class)) {
            if (matchLike == 2) {
                Intent intentLoveProfileScreen = new Intent(Redirect.this, ProfileActivity.class).putExtra(ProfileActivity.EXTRA_TYPE_USER, ProfileActivity.TYPE_OTHER_USER).putExtra("is_match_like", matchLike).putExtra(ProfileActivity.EXTRA_USER_ID, userIdFromPush);
                startActivity(intentLoveProfileScreen);
                finish();
            } else if (matchLike == 1) {
                // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing MainActivity instance forward
                // rather than stacking a new one, and the new extras go to that instance.
                Intent mainActivityIntent = new Intent(Redirect.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("is_match_like", matchLike).putExtra("user_id_from_push", userIdFromPush);
                startActivity(mainActivityIntent);
                finish();
            }
        } else {
            Intent intentLogin = new Intent(Redirect.this, Launcher.class).putExtra("is_match_like", matchLike).putExtra("user_id_from_push", userIdFromPush);
            startActivity(intentLogin);
            finish();
        }
    }

    protected Boolean isActivityRunning(Class<MainActivity> activityClass) {
        ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo task : tasks) {
            // Only each task's root activity is compared, case-insensitively against the canonical
            // class name, as in ChannelsRedirect.
            if (activityClass.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName()))
                return true;
        }
        return false;
    }
}
