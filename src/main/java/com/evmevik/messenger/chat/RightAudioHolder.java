/*
 * Caches the views of one outgoing audio chat row so that a recycled row can be refilled without
 * repeated lookups. The constructor finds each view by id and wraps it in a WeakReference, and
 * callers read the views through get().
 */
package com.evmevik.messenger.chat;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Hala.Messenger.R;

import java.lang.ref.WeakReference;

final class RightAudioHolder {
	public WeakReference<RelativeLayout> rowLayout;
	public WeakReference<Button> audioButton;
	public  WeakReference<TextView> timeText;
	public WeakReference<ProgressBar> progressBar;
	public WeakReference<ImageView> statusIcon;
	final RightAudioRow parent;
	
	/**
	 * The view must come from a layout that holds these ids. An absent id gives a reference whose
	 * get() returns null, and a wrong widget type makes the cast fail here.
	 */
	public RightAudioHolder(RightAudioRow parent,View view) {
		this.parent = parent;
		timeText = new WeakReference<TextView>((TextView) view.findViewById(R.id.right_chat_audio_time));
		audioButton = new WeakReference<Button>((Button) view.findViewById(R.id.right_chat_audio_button));
		statusIcon= new WeakReference<ImageView>((ImageView) view.findViewById(R.id.right_chat_audio_status));
		progressBar=new WeakReference<ProgressBar>((ProgressBar) view.findViewById(R.id.right_chat_audio_progressBar));
		rowLayout=new WeakReference<RelativeLayout>((RelativeLayout) view.findViewById(R.id.right_Chat_audio_Rowlayout));

	}
}
