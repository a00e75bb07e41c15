/*
 * Shows a received audio message as a list row and drives its download and playback from one
 * action button. getView binds the recycled or newly inflated view and sets the button label from
 * the message's file state. onActionClick then acts on that same state: it cancels an active
 * download, starts a pending one, or opens a finished file in an external player. The two methods
 * share the holder field, so onActionClick touches the widgets from the most recent bind.
 */
package com.evmevik.messenger.chat;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.chat.utils.ImageLoader;
import com.evmevik.messenger.http.DownloadTask;
import com.evmevik.messenger.provider.MessengerDatabase;

import java.io.File;
import java.util.HashMap;

import org.jivesoftware.smack.util.StringUtils;

public class ChatLeftAudioRow implements ChatRow
{
	MessageObject message;
	/**
	 * Set in getView before the click listener is attached, which onActionClick relies on.
	 */
	ChatLeftAudioHolder holder;
    public ChatLeftAudioRow(MessageObject message) 
    {
        this.message=message;
    }

    @Override
   	public int getViewType() 
    {
   		return ChatBaseAdapter.RowType.LEFT_CHAT_AUDIO.ordinal();
   	}

    @Override
	public View getView(LayoutInflater inflator, View convertView, int position, ImageLoader loader, HashMap<String , Integer> selected)
    {
    	 
       if(convertView == null)
        {
    	   convertView = inflator.inflate(R.layout.chat_left_audio_row, null);
    	   holder = new ChatLeftAudioHolder(this,convertView);
    	   convertView.setTag(holder);
        }
    	 
        else
        {
        	 holder = (ChatLeftAudioHolder) convertView.getTag();  
        }
 
		// selected is keyed by thumbUrl, and a present entry marks the row as selected. The
		// transparent branch removes any highlight left on a recycled view.
		if(selected.get(message.thumbUrl) == null)
		{
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		else
		{
			convertView.setBackgroundColor(0x9972BCE1);
		}

        holder.rowLayout.get().getLayoutParams().width = (int)( MediaHelper.screenSize.x * 0.8 );
        // The stored date holds two parts joined by "%%" and only the second is shown, so "A%%B"
        // displays B. A date without "%%" throws.
        holder.timeText.get().setText( message.getDate().split("%%")[1] );     
        holder.actionButton.get().setFocusable(false);
        
        if( message.state == ChatBaseAdapter.FileStatus.FILE_STARTING.ordinal() )
        {
        	holder.progressBar.get().setVisibility(View.VISIBLE);
        	holder.actionButton.get().setText(R.string.cancel);
        }    
        
        else  if ( message.state == ChatBaseAdapter.FileStatus.FILE_IN_PROGRESS.ordinal() )
        {
            holder.progressBar.get().setVisibility(View.VISIBLE);
            holder.actionButton.get().setText(R.string.cancel);
        }   
        
        else  if ( message.state == ChatBaseAdapter.FileStatus.FILE_PENDING.ordinal() )
        {
        	holder.actionButton.get().setVisibility(View.VISIBLE);
        	holder.progressBar.get().setVisibility(View.INVISIBLE);
        	String download = ApplicationContext.getContext().getResources().getString(R.string.Download);
        	// The value of getPosition() is formatted as the file size shown on the download
        	// button.
        	String size = MediaHelper.formatFileSize(message.getPosition());
        	holder.actionButton.get().setText( download + " " + size );
        }
        
        else
        {
            holder.actionButton.get().setVisibility(View.VISIBLE);
        	holder.progressBar.get().setVisibility(View.INVISIBLE);
            holder.actionButton.get().setText(R.string.play);
        }

        // A new listener is attached on each bind, so a click always reaches this row rather than
        // the one that last used the recycled view.
        holder.actionButton.get().setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				onActionClick();
			}
        	
        });

        return convertView;

    }

    /**
     * Branches on message.state; a click in FILE_STARTING, or in any state without a branch, does
     * nothing.
     */
    void onActionClick()
    {
        if( message.state == ChatBaseAdapter.FileStatus.FILE_IN_PROGRESS.ordinal() )
        {
            DownloadTask task = MediaHelper.mediaTasks.get(message.thumbUrl);

            if(task!=null)
            {
                try
                {
                    task.cancel(ApplicationContext.getContext() ,true);
                }
                catch(Exception ignore) {

                }
            }
            else
            {
                // With no running task the download is treated as failed. The stored status goes
                // back to pending, and a per-contact broadcast carrying the message lets listeners
                // refresh.
                try
                {
                    MessengerDatabase.getInstance().updateFileStatus(message.thumbUrl, ChatBaseAdapter.FileStatus.FILE_PENDING);
                    ApplicationContext.getContext().sendBroadcast(new Intent( "ACTION_FILE_DOWNLOAD_FAILED_" + StringUtils.parseName(message.userId) ).putExtra("BUNDLE_MESSAGE_OBJECT", message ));
                }
                catch( Exception ignore ) {

                }
            }
        }
        else if( message.state == ChatBaseAdapter.FileStatus.FILE_PENDING.ordinal() )
        {
            // The in-memory state is switched first so that the adapter refresh triggered by the
            // broadcast already shows progress. The stored status is updated after that, and then
            // the download starts.
            holder.progressBar.get().setVisibility(View.VISIBLE);
            message.setState(ChatBaseAdapter.FileStatus.FILE_IN_PROGRESS.ordinal());
            ApplicationContext.getContext().sendBroadcast(new Intent("ACTION_NOTIFY_CHAT_ADAPTER_" + StringUtils.parseName ( getMessageObject().userId ) ) );
            MessengerDatabase.getInstance().updateFileStatus(message.thumbUrl, ChatBaseAdapter.FileStatus.FILE_IN_PROGRESS);

            DownloadTask task = new DownloadTask();
            if (Build.VERSION.SDK_INT >= 11)
            {
                MediaHelper.downloadFile(message, task, "audio");
            }
            else
            {
                MediaHelper.downloadFile(message, task, "audio");
            }
        }

        else if( message.state == ChatBaseAdapter.FileStatus.FILE_COMPLETED.ordinal() )
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File (message.getPath())),"audio/*");
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ApplicationContext.getContext().startActivity(intent);
        }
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
