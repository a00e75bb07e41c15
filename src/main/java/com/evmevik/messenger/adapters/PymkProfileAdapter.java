/*
 * Binds a cursor of suggested users to a horizontal row of avatars and opens the tapped user's
 * profile when a connection is available. Binding reads the shared cursor at the row's position
 * and picks user_name, or user_fullname as a fallback. It then shows a lettered placeholder until
 * the image column's URI loads.
 */
package com.evmevik.messenger.adapters;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Hala.Messenger.R;
import com.facebook.drawee.drawable.ScalingUtils;
import com.evmevik.messenger.connectivity.NetworkChecker;
import com.evmevik.messenger.ui.ProfileActivity;
import com.evmevik.messenger.utils.SnackbarUtils;
import com.evmevik.messenger.utils.TextDrawableFactory;
import com.evmevik.messenger.viewholders.PymkViewHolder;

public class PymkProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private TextDrawableFactory placeholderFactory;
  Activity activity;
  Cursor mCursor;

  public PymkProfileAdapter(Activity activity, Cursor cursor) {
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

    // Names of one character or fewer fall back to the full name; the label is hidden, so the
    // result only picks the placeholder letter.
    if (name == null || name.length() <= 1) {
      name = mCursor.getString(mCursor.getColumnIndex("user_fullname"));
      viewHolder.name.setText(name);
    } else {
      viewHolder.name.setText(name);
    }

    viewHolder.name.setVisibility(View.GONE);


    String url = mCursor.getString(mCursor.getColumnIndex("image"));
    Uri uri = Uri.parse(url);

    // Uses the upper-cased first letter when the name is longer than one character, otherwise ".".
    if (name != null && name.length() > 1) {
      viewHolder.image.getHierarchy().setPlaceholderImage(placeholderFactory.createBorderedRoundTextDrawable(("" + name.charAt(0)).toUpperCase()), ScalingUtils.ScaleType.CENTER_CROP);
    } else {
      viewHolder.image.getHierarchy().setPlaceholderImage(placeholderFactory.createBorderedRoundTextDrawable("."), ScalingUtils.ScaleType.CENTER_CROP);
    }

    viewHolder.image.setImageURI(uri);
    viewHolder.image.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Takes the holder's adapter position at click time rather than the bound one, so a row
        // shifted since binding still opens its own user; other binds have moved the cursor since.
        getCursor().moveToPosition(viewHolder.getAdapterPosition());
        // Without a connection, only an error snackbar appears and no activity starts.
        if (new NetworkChecker(activity).isConnected()) {
          Intent intent = new Intent(activity, ProfileActivity.class);
          intent.putExtra(ProfileActivity.EXTRA_TYPE_USER, ProfileActivity.TYPE_OTHER_USER);
          // user_id is read as an integer and passed on as its decimal string.
          intent.putExtra(ProfileActivity.EXTRA_USER_ID, Integer.toString(mCursor.getInt(mCursor.getColumnIndex("user_id"))));
          activity.startActivity(intent);
        } else {
          SnackbarUtils.showErrorSnackbar(activity, activity.getString(R.string.no_connection));
        }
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
    // Row 0 reports type 2 and the others type 1; onCreateViewHolder ignores the type, so every
    // row uses the same layout.
    return isHeaderPosition(position) ? 2 : 1;
  }

  private boolean isHeaderPosition(int position) {
    return position == 0;
  }
}
