/*
 * Activity that routes channel notifications. It reads the channel id, tag and name from its
 * intent. When all three are set, it opens DetailedChannelActivity directly if a task rooted at
 * MainActivity exists, and otherwise passes the three extras to Launcher so the app starts up
 * first. It calls finish at the end of onCreate on every path, so it is never left on screen.
 */
package com.evmevik.messenger;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evmevik.messenger.channels.DetailedChannelActivity;

import java.util.List;

public class ChannelsRedirect extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {

            String channelId = getIntent().getStringExtra("channel-id");
            String messageType = getIntent().getStringExtra("channel-tag");
            String channelName = getIntent().getStringExtra("channel-name");
            // If any of the three extras is missing, nothing is started and the activity only
            // finishes.
            if (channelId != null && messageType!= null && channelName != null){
                if(isActivityRunning(MainActivity.class)) {
                    // A new-post tag opens the channel with channel_type 2 and an approved tag
                    // with 3, both with channel_state "0". A rejected tag or any other tag starts
                    // nothing.
                    switch (messageType) {
                        case "CHANNEL_NEW_POST":
                            Intent i = new Intent(ChannelsRedirect.this,DetailedChannelActivity.class);
                            i.putExtra("channel_id",channelId);
                            i.putExtra("channel_title",channelName);
                            i.putExtra("channel_state","0");
                            i.putExtra("channel_type",2);
                            startActivity(i);
                            break;
                        case "CHANNELAPPROVED":
                            Intent i1 = new Intent(ChannelsRedirect.this,DetailedChannelActivity.class);
                            i1.putExtra("channel_id",channelId);
                            i1.putExtra("channel_title",channelName);
                            i1.putExtra("channel_state","0");
                            i1.putExtra("channel_type",3);
                            startActivity(i1);

                            break;
                        case "CHANNELREJECTED":

                            break;

                        }

                }
                else{
                    // Launcher copies these three extras on to MainActivity when all are present.
                    startActivity(new Intent(ChannelsRedirect.this,Launcher.class).putExtra("channel-name",channelName).putExtra("channel-id",channelId).putExtra("channel-tag",messageType));
                    }
            }
        }
        finish();
    }

    protected Boolean isActivityRunning(Class<MainActivity> activityClass)
    {
        ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService (Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo task : tasks)
        {
            // Only each task's base activity is compared, case-insensitively, so MainActivity
            // counts as running only when it is the root of some task.
            if (activityClass.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName()))
                return true;
        }
        return false;
    }
}
