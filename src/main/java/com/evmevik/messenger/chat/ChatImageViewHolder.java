/*
 * Holds the child views of one image-row layout, looked up once by id, so rebinding a recycled
 * view skips findViewById. Each view is kept through a WeakReference, so get() returns null once
 * the view has been collected.
 */
package com.evmevik.messenger.chat;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.Hala.Messenger.R;

import java.lang.ref.WeakReference;

final class ChatImageViewHolder {

	public WeakReference<ImageView> photoView;
	public WeakReference<TextView> timeText;
	public WeakReference<ImageView> statusIcon;
	public WeakReference<Button> actionButton;
	public WeakReference<AntroidProgressBar> progressBar;
	/**
	 * This is the ChatImageRow that inflated the view, not necessarily the row currently bound to
	 * it.
	 */
	final ChatImageRow row;
	

	public ChatImageViewHolder(ChatImageRow row, View view) {
	
		this.row=row;
		photoView=new WeakReference<ImageView>((ImageView) view.findViewById(R.id.right_chat_image_image));
		timeText=new WeakReference<TextView>( (TextView) view.findViewById(R.id.right_chat_image_time));
		statusIcon=new WeakReference<ImageView>((ImageView) view.findViewById(R.id.right_chat_image_status));
		progressBar =new WeakReference<AntroidProgressBar>((AntroidProgressBar) view.findViewById(R.id.right_chat_image_progress));
		actionButton=new WeakReference<Button>((Button) view.findViewById(R.id.right_chat_image_button));
		
	}
	
	
	
}
