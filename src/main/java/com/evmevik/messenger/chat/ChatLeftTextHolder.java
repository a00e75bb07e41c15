/*
 * Caches weak references to the incoming text row's message and time views. They are found once in
 * the inflated layout, so ChatLeftTextRow can rebind a recycled view without looking them up
 * again.
 */
package com.evmevik.messenger.chat;

import android.view.View;
import android.widget.TextView;

import com.Hala.Messenger.R;

import java.lang.ref.WeakReference;

@SuppressWarnings("ucd")
final class ChatLeftTextHolder
{

    public WeakReference<TextView> messageText;
    public WeakReference<TextView> timeText;
    final ChatLeftTextRow row;

    public ChatLeftTextHolder(ChatLeftTextRow row,View v) {
        this.row = row;
        messageText= new WeakReference<TextView>((TextView) v.findViewById(R.id.left_chat_text));
        timeText = new WeakReference<TextView>((TextView) v.findViewById(R.id.left_chat_time));
    }
}
