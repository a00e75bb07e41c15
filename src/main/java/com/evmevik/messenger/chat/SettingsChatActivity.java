/*
 * Sets up the chat-settings screen. It inflates the layout, makes the layout's toolbar the action
 * bar with a title and an up arrow, and on a first creation only puts a new SettingsFragment into
 * settings_container.
 */
package com.evmevik.messenger.chat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.Hala.Messenger.R;

/** Chat settings (font size, tones, vibration): hosts SettingsFragment under the screen's toolbar. */
public class SettingsChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_chat);
        setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
        getSupportActionBar().setTitle(R.string.chat_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After a rotation the fragment manager restores the earlier fragment, so replacing it
        // again would only swap in a fresh instance.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, SettingsFragment.newInstance())
                    .commit();
        }
    }
}
