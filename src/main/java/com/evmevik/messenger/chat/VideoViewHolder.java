/*
 * Caches the five child views of an inflated chat_right_video_row so SentVideoRow can rebind a
 * recycled view without looking them up again. It is stored as the row view's tag. The views are
 * held through weak references, so the holder does not keep them alive.
 */
package com.evmevik.messenger.chat;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.Hala.Messenger.R;

import java.lang.ref.WeakReference;

final class VideoViewHolder {

    final SentVideoRow row;
    public WeakReference<ImageView> image;

    public WeakReference<TextView> time;

    public WeakReference<ImageView> status;
    public WeakReference<AntroidProgressBar> progress;
    public WeakReference<Button> button;

    /**
     * Each lookup is cast to the expected type, so a layout whose ids belong to other view types
     * throws ClassCastException here.
     */
    public VideoViewHolder(SentVideoRow row, View root) {
        this.row = row;
        image = new WeakReference<ImageView>((ImageView) root.findViewById(R.id.right_chat_Video_image));
        time = new WeakReference<TextView>((TextView) root.findViewById(R.id.right_chat_Video_time));
        status = new WeakReference<ImageView>((ImageView) root.findViewById(R.id.right_chat_Video_status));
        progress = new WeakReference<AntroidProgressBar>((AntroidProgressBar) root.findViewById(R.id.right_chat_Video_progress));
        button = new WeakReference<Button>((Button) root.findViewById(R.id.right_chat_Video_button));

    }


}
