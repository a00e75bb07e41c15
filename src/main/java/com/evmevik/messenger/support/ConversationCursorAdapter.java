/*
 * Binds conversation rows from a database cursor into the forward_list_row layout, showing each
 * conversation's avatar and name. newView inflates a row and attaches a ContactViewHolder as its
 * tag, and bindView reads that tag back to fill the row for the cursor's current position. Avatars
 * load asynchronously through the shared image loader. The name is parsed as HTML, with
 * ConversationImageGetter turning img tags into inline drawables.
 */
package com.evmevik.messenger.support;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.utils.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ConversationCursorAdapter extends CursorAdapter {


    ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;


    public ConversationCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        // The loader comes from the application-wide helper, so its memory and disk caches are
        // shared with other screens.
        imageLoader = ApplicationContext.dbHelper.getImageLoader();

        // The default contact drawable stands in while loading, for an empty URI and on failure,
        // and loaded images are drawn with rounded corners.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.avatar_contact)
                .showImageForEmptyUri(R.drawable.avatar_contact)
                .showImageOnFail(R.drawable.avatar_contact)
                .displayer(new RoundedBitmapDisplayer(150))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ContactViewHolder holder = (ContactViewHolder) view.getTag();
        String contactName = cursor.getString(cursor.getColumnIndex("conversation_name"));
        // Integer.parseInt throws NumberFormatException if the column is null or not a number.
        Integer status = Integer.parseInt(cursor.getString(cursor.getColumnIndex("conversation_status")));
        String contactImageUrl = cursor.getString(cursor.getColumnIndex("conversation_image_url"));
        String recentMsg = AppUtils.unescapeTokens(cursor.getString(cursor.getColumnIndex("conversation_chat")));
        String unReadCount = cursor.getString(cursor.getColumnIndex("conversation_nrc"));

            /* load contact's profile image */
        if (contactImageUrl.trim().equals("0") || contactImageUrl.trim().equals("")) {
            holder.avatarView.get().setImageResource(R.drawable.avatar_contact);
        } else {
            imageLoader.displayImage(cursor.getString(cursor.getColumnIndex("conversation_image_url")), holder.avatarView.get(), displayOptions);
        }
        // The name is unescaped with AppUtils before HTML parsing.
        holder.nameView.get().setText(Html.fromHtml(AppUtils.unescapeTokens(contactName), new ConversationImageGetter(this,context), null));

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.forward_list_row, parent, false);
        ContactViewHolder holder = new ContactViewHolder(view);
        view.setTag(holder);
        return view;
    }

}
