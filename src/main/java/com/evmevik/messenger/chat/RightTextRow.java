/*
 * Renders one outgoing text message as a chat list row. getView reuses or inflates the row and
 * keeps a RightTextHolder in its tag. It then fills the row with the message as HTML with inline
 * emoticon images, the user's font size, the time and the status icon.
 */
package com.evmevik.messenger.chat;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.chat.utils.ImageLoader;
import com.evmevik.messenger.utils.AppUtils;

import java.util.HashMap;

public class RightTextRow implements ChatRow {

	MessageObject message;
	int imageSize;
	/**
	 * Works out the emoticon edge once per row as 24 dp in pixels, rounded. For example, density
	 * 2.0 gives 48.5, which becomes 48.
	 */
	public RightTextRow(MessageObject message) {
		this.message = message;
		// smiley size in pixels (24dp)
		imageSize = (int) (24 * ApplicationContext.getContext().getResources().getDisplayMetrics().density + 0.5f);
	}
	@Override
	public int getViewType() {		
		return ChatBaseAdapter.RowType.RIGHT_CHAT_TEXT.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView, int position, 
			 ImageLoader imgLoader, HashMap<String, Integer> selections) {
		View vi=convertView;
		RightTextHolder holder=null;
		if(convertView==null){
			vi = inflater.inflate(R.layout.chat_right_chat_row, null);

			holder = new RightTextHolder(this, vi);
			vi.setTag(holder);
		}else{
			holder = (RightTextHolder) vi.getTag();
		}

		// A non-null entry for this message's thumbUrl marks the row as selected and paints it a
		// fixed highlight color. Otherwise the background is cleared, which a recycled row needs.
		if(selections.get(message.thumbUrl)==null){
			vi.setBackgroundColor(Color.TRANSPARENT);
		}else{
			vi.setBackgroundColor(0x9972BCE1);
		}

		((ViewGroup)vi).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		if(ChatActivity.chatActive)

			Log.i("message.getMessage()",message.getMessage());

		holder.messageText.get().setText(Html.fromHtml(message.getMessage(),
				new Html.ImageGetter() {
			// Each img source is read as a drawable resource id. A non-numeric source or a missing
			// resource falls back to e001, and the image is bounded to an imageSize square.
			public Drawable getDrawable(String source) {
				int id = R.drawable.e001;
				try {
					id = Integer.parseInt(source);
				} catch (NumberFormatException nfe) {

				}
				Drawable emoticon;
				try {
					emoticon = ApplicationContext.getContext().getResources().getDrawable(id);
				} catch (Resources.NotFoundException e) {
					emoticon = ApplicationContext.getContext().getResources().getDrawable(R.drawable.e001);
				}
				emoticon.setBounds(0, 0, imageSize, imageSize);
				return emoticon;
			}
		}, null));

		String font = AppUtils.getPrefString(ApplicationContext.getContext(), "FONT_SIZE");
		// An empty stored value keeps the layout's own size. Otherwise the string is parsed, so
		// "16" sets 16 through setTextSize(float).
		if (!font.equals("")){	
			float fontSize=Float.parseFloat(font);

			holder.messageText.get().setTextSize(fontSize); //set chosen font size
		}
		// Caps the bubble at 80% of the screen width, for example 864 px on a screen 1080 px wide.
		holder.messageText.get().setMaxWidth((int)(MediaHelper.screenSize.x * 0.8));
		// The stored date must contain "%%", and only the part after the first separator is shown,
		// so "x%%y" shows "y".
		holder.timeText.get().setText(message.getDate().split("%%")[1]);
		holder.statusIcon.get().setImageResource(message.getStatusIcon());
		// Runs after setText so that the link spans land on the final text, because a later
		// setText would drop them.
		Linkify.addLinks(holder.messageText.get(), Linkify.ALL);

		return vi;
	}

	@Override
	public String getDate() {
		return message.getDate();
	}
	@Override
	public MessageObject getMessageObject() {
		return message;
	}
}
