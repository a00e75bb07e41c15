/*
 * Caches weak references to the info row's text and icon views. They are looked up once when the
 * holder is created, so later binds skip findViewById.
 */
package com.evmevik.messenger.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Hala.Messenger.R;

import java.lang.ref.WeakReference;

@SuppressWarnings("ucd")
final class ChatInfoRowHolder
{

	public WeakReference<TextView> messageText;
	public WeakReference<ImageView> iconView;
	final ChatInfoRow row;

	public ChatInfoRowHolder(ChatInfoRow row,View v) {
		this.row = row;
		messageText = new WeakReference<TextView>((TextView) v.findViewById(R.id.chat_info_text));
		iconView = new WeakReference<ImageView>((ImageView) v.findViewById(R.id.chat_info_image));		


	}
}
