/*
 * Renders an informational chat line, such as a call notice, as a list row with text and a
 * matching icon. getView reuses the recycled view's holder when one exists; otherwise it inflates
 * the layout and tags the view with a new holder. The icon is chosen by comparing the message text
 * with the localized call strings.
 */
package com.evmevik.messenger.chat;

import android.view.LayoutInflater;
import android.view.View;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.chat.utils.ImageLoader;

import java.util.HashMap;

public class ChatInfoRow implements ChatRow
{
	MessageObject message;
	
	public ChatInfoRow(MessageObject message)
	{
		this.message = message;
	}
	
	@Override
	public int getViewType()
	{
		return ChatBaseAdapter.RowType.INFO_TEXT_ROW.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflator, View convertView, int position, ImageLoader loader, HashMap<String , Integer> selected)
	{

		ChatInfoRowHolder holder = null;

		
		if(convertView == null)
		{
			 convertView = inflator.inflate(R.layout.chat_info_text, null);
			 holder = new ChatInfoRowHolder(this,convertView);
			 convertView.setTag(holder);
		}
		else
		{
			holder = (ChatInfoRowHolder) convertView.getTag();
		}

		holder.messageText.get().setText(message.getMessage());
		// Caps the width at 80% of the screen width, e.g. a 1080 px wide screen gives 864.
		holder.messageText.get().setMaxWidth((int) (MediaHelper.screenSize.x * 0.8));
		
		// This is an exact match against the current locale's strings; any other text falls
		// through to clearing the icon.
		if ( message.getMessage().equals( ApplicationContext.getContext().getString(R.string.Missed_Call) ) )
		{
			holder.iconView.get().setImageResource( R.drawable.missed_call );
		}
		
		else if ( message.getMessage().equals( ApplicationContext.getContext().getString(R.string.incoming_call) ) )
		{
			holder.iconView.get().setImageResource( R.drawable.received_call );
		}
		
		else if ( message.getMessage().equals( ApplicationContext.getContext().getString(R.string.outgoing_call) ) )
		{
			holder.iconView.get().setImageResource( R.drawable.outgoing_call );
		}
		
		else
		{
			// The icon must be cleared because a recycled view may still show the previous row's
			// icon.
			holder.iconView.get().setImageBitmap(null);
		}
		
		return convertView;
	}      
	


	@Override
	public String getDate()
	{
		return message.getDate() ;
	}

	@Override
	public MessageObject getMessageObject()
	{
		return message;
	}
	
	
}
