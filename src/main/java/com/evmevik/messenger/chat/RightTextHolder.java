/*
 * Holds weak references to the message text, time and status icon views of one outgoing text row,
 * found once by id so that RightTextRow can reuse them through the row view's tag.
 */
package com.evmevik.messenger.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Hala.Messenger.R;

import java.lang.ref.WeakReference;

final class RightTextHolder {
	public WeakReference<TextView> messageText;//TextView
	public WeakReference<TextView> timeText;//TextView
	public WeakReference<ImageView> statusIcon;//ImageView
	final RightTextRow parent;
	public RightTextHolder(RightTextRow parent, View vi) {
		this.parent = parent;
		messageText = new WeakReference<TextView>((TextView) vi.findViewById(R.id.right_chat_text));
		timeText = new WeakReference<TextView>((TextView) vi.findViewById(R.id.right_chat_time));
		statusIcon= new WeakReference<ImageView>((ImageView) vi.findViewById(R.id.right_chat_status));
	}
}
