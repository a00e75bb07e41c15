/*
 * Caches weak references to the incoming audio row's time label, action button, container layout
 * and progress bar, each found once in the inflated view. ChatLeftAudioRow stores the holder as
 * the view's tag, reuses it on every later bind, and reads each widget through get().
 */
package com.evmevik.messenger.chat;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Hala.Messenger.R;

import java.lang.ref.WeakReference;

@SuppressWarnings("ucd")
final class ChatLeftAudioHolder
{

    public WeakReference<TextView> timeText;
    public WeakReference<Button> actionButton;
    public WeakReference<RelativeLayout> rowLayout;
    public WeakReference<ProgressBar> progressBar;
	final ChatLeftAudioRow row;

	public ChatLeftAudioHolder(ChatLeftAudioRow row, View v)
    {
		this.row = row;
        timeText = new WeakReference<TextView>( (TextView) v.findViewById( R.id.left_chat_audio_time ) );
        actionButton = new WeakReference<Button>( (Button) v.findViewById( R.id.left_chat_audio_button_1 ) );
        rowLayout = new WeakReference<RelativeLayout>( (RelativeLayout) v.findViewById( R.id.left_chat_audio_Rowlayout ) );
        progressBar = new WeakReference<ProgressBar>( (ProgressBar) v.findViewById( R.id.left_chat_audio_progressBar ) );
    }
}
