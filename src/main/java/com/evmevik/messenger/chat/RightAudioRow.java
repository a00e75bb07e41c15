/*
 * Renders an outgoing audio message as a chat list row and turns taps on its button into opening
 * the file, retrying an upload, or cancelling one. getView binds the time, the status icon and the
 * transfer state into a recycled view through the RightAudioHolder kept in the view's tag.
 * onAudioTap branches on message.state, updates it in memory and in MessengerDatabase, and sends
 * broadcasts so the adapter and other listeners redraw.
 */
package com.evmevik.messenger.chat;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.chat.ChatBaseAdapter.RowType;
import com.evmevik.messenger.chat.utils.ImageLoader;
import com.evmevik.messenger.http.DownloadTask;
import com.evmevik.messenger.provider.MessengerDatabase;

import java.io.File;
import java.util.HashMap;

import org.jivesoftware.smack.util.StringUtils;

public class RightAudioRow implements ChatRow {

    /**
     * Replaced on every getView call, so onAudioTap updates the button of the view this row was
     * last bound to.
     */
    RightAudioHolder holder;
    MessageObject message;

    public RightAudioRow(MessageObject message){
        this.message = message;
    }
    @Override
    public int getViewType() {
        return RowType.RIGHT_CHAT_AUDIO.ordinal();
    }

    @Override
    public View getView(LayoutInflater in, View convertView, int position, ImageLoader im, HashMap<String,Integer> map) {

        View view = convertView;

        // A layout is inflated only when there is no view to recycle; otherwise the holder comes
        // from the recycled view's tag.
        if (convertView == null) {
            view = in.inflate(R.layout.chat_right_audio_row, null);
            holder = new RightAudioHolder(this,view);
            view.setTag(holder);
        }else{
            holder = (RightAudioHolder) convertView.getTag();
        }

        // The row is tinted when its thumbUrl is a key in map and transparent otherwise.
        if(map.get(message.thumbUrl) == null){
            view.setBackgroundColor(Color.TRANSPARENT);
        }else{
            view.setBackgroundColor(0x9972BCE1);
        }
        // The row is 80 percent of the screen width; for example, 1080 px gives 864.
        holder.rowLayout.get().getLayoutParams().width = (int) (MediaHelper.screenSize.x * 0.8);

        // The stored date must contain at least one "%%"; the text shown is what follows the first
        // one, so "a%%12:30" shows "12:30".
        holder.timeText.get().setText(message.getDate().split("%%")[1]);
        holder.audioButton.get().setFocusable(false);

        // Starting and in-progress states show the spinner with Cancel, pending shows Retry, and
        // completed shows Play; any other state leaves the button text from whatever this recycled
        // view showed before.
        if (message.state == ChatBaseAdapter.FileStatus.FILE_STARTING.ordinal()) {
            holder.progressBar.get().setVisibility(View.VISIBLE);
            holder.audioButton.get().setText(R.string.cancel);
        } else if (message.state == ChatBaseAdapter.FileStatus.FILE_IN_PROGRESS.ordinal()) {
            holder.progressBar.get().setVisibility(View.VISIBLE);
            holder.audioButton.get().setText(R.string.cancel);
        } else if (message.state == ChatBaseAdapter.FileStatus.FILE_PENDING.ordinal()) {
            holder.progressBar.get().setVisibility(View.INVISIBLE);
            holder.audioButton.get().setText(R.string.Retry);
        } else if (message.state == ChatBaseAdapter.FileStatus.FILE_COMPLETED.ordinal()) {
            holder.progressBar.get().setVisibility(View.INVISIBLE);
            holder.audioButton.get().setText(R.string.play);
        } else {
            holder.audioButton.get().setVisibility(View.VISIBLE);
            holder.progressBar.get().setVisibility(View.INVISIBLE);
        }

        holder.statusIcon.get().setImageResource(message.getStatusIcon());

        // The listener is set on every bind, so a recycled button always calls the row it
        // currently shows.
        holder.audioButton.get().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAudioTap();
            }
        });

        return view;
    }

    void onAudioTap(){
        if (message.state == ChatBaseAdapter.FileStatus.FILE_COMPLETED.ordinal()) {

            // A completed file opens in an external player; FLAG_ACTIVITY_NEW_TASK is needed
            // because the activity is started from the application context.
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(message.getPath())), "audio/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ApplicationContext.getContext().startActivity(intent);

        } else if (message.state == ChatBaseAdapter.FileStatus.FILE_PENDING.ordinal()) {

            // A pending upload is marked in progress in memory and in the database before the
            // upload starts, and the adapter is told to redraw.
            holder.audioButton.get().setText(R.string.cancel);
            message.setState(ChatBaseAdapter.FileStatus.FILE_IN_PROGRESS.ordinal());

            ApplicationContext.getContext().sendBroadcast(new Intent("ACTION_NOTIFY_CHAT_ADAPTER_" + StringUtils.parseName(getMessageObject().userId)));
            MessengerDatabase.getInstance().updateFileStatus(message.thumbUrl, ChatBaseAdapter.FileStatus.FILE_IN_PROGRESS);
            DownloadTask task = new DownloadTask();
            MediaHelper.uploadFile(message, task, "audio", ApplicationContext.getContext());

        } else if (message.state == ChatBaseAdapter.FileStatus.FILE_IN_PROGRESS.ordinal() ||
                message.state == ChatBaseAdapter.FileStatus.FILE_STARTING.ordinal()) {

            // A running task is cancelled by its thumbUrl key; with no task, the message falls
            // back to pending and an upload failed broadcast is sent. Exceptions are ignored, and
            // the button shows Retry either way.
            DownloadTask task = MediaHelper.mediaTasks.get(message.thumbUrl);

            try {
                if (task != null) {
                    task.cancel(ApplicationContext.getContext(), true);
                } else {
                    MessengerDatabase.getInstance().updateFileStatus(message.thumbUrl, ChatBaseAdapter.FileStatus.FILE_PENDING);
                    message.setState(ChatBaseAdapter.FileStatus.FILE_PENDING.ordinal());
                    ApplicationContext.getContext().sendBroadcast(new Intent("ACTION_FILE_UPLOAD_FAILED_" + StringUtils.parseName(message.userId)).putExtra("BUNDLE_MESSAGE_ID", message.thumbUrl));
                }
            } catch (Exception e) {

            }
            holder.audioButton.get().setText(R.string.Retry);
        }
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
