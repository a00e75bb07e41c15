/*
 * Binds a cursor of suggested users to a horizontal row of avatars and opens a chat with the
 * tapped user. Each bind moves the shared cursor to its row and reads columns by name. The click
 * handler therefore moves the cursor back before reading, since later binds leave it elsewhere.
 * The name comes from user_name, or from user_fullname as a fallback, and feeds a lettered
 * placeholder shown while the image URI loads.
 */
package com.evmevik.messenger.adapters;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Hala.Messenger.R;
import com.facebook.drawee.drawable.ScalingUtils;
import com.evmevik.messenger.chat.ChatActivity;
import com.evmevik.messenger.utils.AppUtils;
import com.evmevik.messenger.utils.TextDrawableFactory;
import com.evmevik.messenger.viewholders.PymkViewHolder;

public class PymkChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private TextDrawableFactory placeholderFactory;
  Activity activity;
  Cursor mCursor;

  public PymkChatAdapter(Activity activity, Cursor cursor) {
    placeholderFactory = new TextDrawableFactory(activity);
    mCursor = cursor;
    this.activity = activity;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return PymkViewHolder.create(
      LayoutInflater.from(activity).inflate(R.layout.row_horizontal_pymk, parent, false),
      activity
    );
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    final PymkViewHolder viewHolder = (PymkViewHolder) holder;

    mCursor.moveToPosition(position);

    String name = mCursor.getString(mCursor.getColumnIndex("user_name"));
    // A name of one character or fewer, e.g. "A", is replaced by the full name; the label is then
    // hidden, so the name only drives the placeholder letter.
    if (name == null || name.length() <= 1) {
      name = mCursor.getString(mCursor.getColumnIndex("user_fullname"));
      viewHolder.name.setText(name);
    } else {
      viewHolder.name.setText(name);
    }

    viewHolder.name.setVisibility(View.GONE);

    if (name != null && name.length() > 1) {
      // The placeholder is the upper-cased first letter; a name that is still null or one
      // character long gets "." instead.
      viewHolder.image.getHierarchy().setPlaceholderImage(placeholderFactory.createBorderedRoundTextDrawable(("" + name.charAt(0)).toUpperCase()), ScalingUtils.ScaleType.CENTER_CROP);
    } else {
      viewHolder.image.getHierarchy().setPlaceholderImage(placeholderFactory.createBorderedRoundTextDrawable("."), ScalingUtils.ScaleType.CENTER_CROP);
    }

    Uri uri = Uri.parse(mCursor.getString(mCursor.getColumnIndex("image")));
    viewHolder.image.setImageURI(uri);

    viewHolder.image.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Seeks again to the position captured at bind time, because binding other rows has since
        // moved the cursor.
        mCursor.moveToPosition(position);
        String userName = mCursor.getString(mCursor.getColumnIndex("user_name"));
        String userFullName;

        if (userName == null || userName.length() < 2) {
          userFullName = mCursor.getString(mCursor.getColumnIndex("user_fullname"));
        } else {
          userFullName = userName;
        }

        String imageUrl = mCursor.getString(mCursor.getColumnIndex("image"));

        final String user_id = mCursor.getString(mCursor.getColumnIndex("user_id"));
        String contactId = mCursor.getString(mCursor.getColumnIndex("user_msisdn"));
        String xmppDom = mCursor.getString(mCursor.getColumnIndex("xmpp_domain"));
        Intent intent = new Intent(activity, ChatActivity.class);
        // With CLEAR_TOP, any activities above an existing ChatActivity in the task are finished
        // before it is shown.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        // The contact id is user_id, while "contact-mo" carries the msisdn column; voip-servers is
        // always sent empty.
        bundle.putString("BUNDLE_CONTACT_ID", user_id);
        bundle.putString("BUNDLE_CONTACT_NAME", AppUtils.unescapeTokens(userFullName));
        bundle.putString("BUNDLE_CONTACT_THUMB_URL", imageUrl);
        bundle.putString("contact-mo", contactId);
        bundle.putString("xmpp-server", xmppDom);
        bundle.putString("voip-servers", "");
        intent.putExtras(bundle);
        activity.startActivity(intent);
      }
    });
  }

  @Override
  public int getItemCount() {
    mCursor = getCursor();

    return mCursor == null ? 0 : mCursor.getCount();
  }

  public Cursor getCursor() {
    return mCursor;
  }

  @Override
  public int getItemViewType(int position) {
    // Position 0 reports type 2 and the rest type 1, but onCreateViewHolder ignores the type, so
    // every row gets the same layout.
    return isHeaderPosition(position) ? 2 : 1;
  }

  private boolean isHeaderPosition(int position) {
    return position == 0;
  }
}
