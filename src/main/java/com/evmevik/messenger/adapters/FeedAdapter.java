/*
 * Shows feed rows from a database cursor, picking a layout for each row from its media_type
 * column. getItemViewType moves the cursor to the row and reads that code. onCreateViewHolder
 * inflates the matching layout: 0 text, 1 image, 2 image with play button, 5 header, 7 PYMK strip,
 * any other code a horizontal detail row. bindViewHolder casts the holder and hands it to a
 * binder, which fills names, captions, relative times, counts and images. The binders also wire
 * taps that open the channel screen or push a media fragment into the main activity. Click
 * handlers move the adapter's current cursor to the holder's position before reading it, because
 * the cursor is read by position.
 */
package com.evmevik.messenger.adapters;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Hala.Messenger.R;
import com.evmevik.messenger.MainActivity;
import com.evmevik.messenger.channels.DetailedChannelActivity;
import com.evmevik.messenger.chat.MediaHelper;
import com.evmevik.messenger.fragment.FeedsFragment;
import com.evmevik.messenger.fragment.MediaImageFragment;
import com.evmevik.messenger.fragment.VideoPlayerFragment;
import com.evmevik.messenger.provider.UserColumns;
import com.evmevik.messenger.ui.PYMKActivity;
import com.evmevik.messenger.utils.AppTheme;
import com.evmevik.messenger.viewholders.DetailRowViewHolder;
import com.evmevik.messenger.viewholders.FeedHeaderHolder;
import com.evmevik.messenger.viewholders.FeedRowHolder;
import com.evmevik.messenger.viewholders.FeedViewHolder;
import com.evmevik.messenger.viewholders.SeeMoreViewHolder;

public class FeedAdapter extends CursorRecyclerViewAdapter<RecyclerView.ViewHolder> {
    /**
     * Media kind for openMediaFragment: 1 image, 2 play-button row, 0 otherwise. One field is
     * shared by all rows, so the image click handler sets it again from the tapped holder before
     * using it.
     */
    int type;
    /**
     * Passed with the row's cursor position to every caption view. The adapter itself never reads
     * or changes its entries.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    /**
     * Static, so it holds the latest transaction built by openMediaFragment across all adapter
     * instances.
     */
    public static FragmentTransaction fragmentTransaction;
    final Activity activity;
    private final AppTheme theme;
    FeedsFragment feedsFragment;
    /**
     * Taken again from getCursor() on each count or type query rather than kept from construction.
     */
    private Cursor mCursor;

    public FeedAdapter(Activity context, Cursor cursor , FeedsFragment feedsFragment) {
        super(context, cursor);
        this.feedsFragment=feedsFragment;
        this.activity = context;
        this.mCursor = getCursor();
        theme = AppTheme.INSTANCE;
    }

    @Override
    public int getItemCount() {
        mCursor = getCursor();
        return (mCursor == null) ? 0 : mCursor.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        mCursor = this.getCursor();

        if (position == -1 || getCursor() == null || mCursor.getCount() == 0) {
            return -1;
        }

        if (mCursor.moveToPosition(position)) {
            return mCursor.getInt(mCursor.getColumnIndex("media_type"));
        } else {
            return -1;
        }
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {

        holder.getItemViewType();
        try {
            switch (holder.getItemViewType()) {
                case 0: {
                    bindTextItem((FeedViewHolder) holder, cursor);
                    break;
                }

                case 1: {
                    bindImageItem((FeedRowHolder) holder, cursor , false);
                    break;
                }

                case 2: {
                    bindImageItem((FeedRowHolder) holder, cursor , true);
                    break;
                }

                case 7: {
                    bindPymkItem((SeeMoreViewHolder) holder, cursor);
                    break;
                }
                case 5: {
                    bindHeaderItem((FeedHeaderHolder) holder);
                    break;
                }
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 5: {
                holder = FeedHeaderHolder.create(inflater.inflate(R.layout.feed_row_header, parent, false));
                break;
            }
            case 0: {
                holder = FeedViewHolder.create(inflater.inflate(R.layout.feed_row_text, parent, false));
                break;
            }
            case 1: {
                holder = FeedRowHolder.create(inflater.inflate(R.layout.feed_row_image, parent, false));
                break;
            }
            case 2: {
                holder = FeedRowHolder.create(inflater.inflate(R.layout.feed_row_image, parent, false));
                break;
            }
            case 7: {
                holder = SeeMoreViewHolder.create(inflater.inflate(R.layout.layout_pymk_recycler_horizontal, parent, false));
                break;
            }
            default:
                holder = DetailRowViewHolder.create(inflater.inflate(R.layout.layout_recycler_horizontal, parent, false));
        }
        return holder;
    }

    /**
     * Reads every column from the cursor as passed in by the base adapter. It does not move the
     * cursor itself.
     */
    protected void bindTextItem(final FeedViewHolder holder, final Cursor cursor) {

        holder.userName.setText(cursor.getString(cursor.getColumnIndex("channel_name")));
        holder.userInfo.setText("");
        holder.caption.setText(cursor.getString(cursor.getColumnIndex("description")));

        Linkify.addLinks(holder.caption, Linkify.ALL);

        // The date column holds a number of seconds as text; multiplying by 1000 gives
        // milliseconds, so "90" becomes 90000. Text that is not a number throws, and
        // bindViewHolder catches it. A minimum resolution of 0 lets the relative string go down to
        // seconds.
        holder.time.setText(
                DateUtils.getRelativeTimeSpanString(
                        Long.parseLong(cursor.getString(cursor.getColumnIndex("date"))) * 1000L,
                        System.currentTimeMillis(),
                        0L,
                        DateUtils.FORMAT_ABBREV_RELATIVE).toString());
        // Appending "" turns the count into text, because setText with a bare int would be taken
        // as a string resource id.
        holder.likesCount.setText(cursor.getInt(cursor.getColumnIndex("likescount")) + "");
        holder.commentsCount.setText(cursor.getInt(cursor.getColumnIndex("commentscount")) + "");
        Uri myUri = Uri.parse(cursor.getString(cursor.getColumnIndex("channelimage")));
        holder.userImage.setImageURI(myUri);

        // Tapping the name or the avatar opens the channel screen for this row. The handler moves
        // the current cursor to the holder's position at tap time, because the cursor has moved
        // since binding. Column indexes come from the bind-time cursor, so both cursors are
        // expected to share one column layout. channel_type is always 2 here.
        holder.userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Cursor currentCursor = getCursor();
                currentCursor.moveToPosition(holder.getAdapterPosition());
                Intent intent = new Intent(activity, DetailedChannelActivity.class);
                intent.putExtra("channel_id", currentCursor.getString(cursor.getColumnIndex("idchannel")));
                intent.putExtra("channel_title", currentCursor.getString(cursor.getColumnIndex("channel_name")));
                intent.putExtra("channel_type", 2);
                activity.startActivity(intent);
            }
        });

        holder.userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Cursor currentCursor = getCursor();
                currentCursor.moveToPosition(holder.getAdapterPosition());
                Intent intent = new Intent(activity, DetailedChannelActivity.class);
                intent.putExtra("channel_id", currentCursor.getString(cursor.getColumnIndex("idchannel")));
                intent.putExtra("channel_title", currentCursor.getString(cursor.getColumnIndex("channel_name")));
                intent.putExtra("channel_type", 2);
                activity.startActivity(intent);
            }
        });

        // A display_type of 1 shows the bottom bar and sets the like icon from isliked. Any other
        // value hides the bar.
        if (cursor.getInt(cursor.getColumnIndex("display_type")) == 1) {

            if (cursor.getInt(cursor.getColumnIndex("isliked")) == 1) {
                holder.likesImage.setImageResource(R.drawable.media_like_icon_clicked);

            } else {
                holder.likesImage.setImageResource(R.drawable.like_light_grey_l);
            }

            holder.commentsImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            holder.likesCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            holder.commentsCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            holder.shareImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });


            holder.likesCount.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Cursor cursor = getCursor();
                    cursor.moveToPosition(holder.getAdapterPosition());
                }
            });

            holder.likesImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Cursor cursor = getCursor();
                    cursor.moveToPosition(holder.getAdapterPosition());

                }
            });

            holder.bottomLayout.setVisibility(View.VISIBLE);
        } else {
            holder.bottomLayout.setVisibility(View.GONE);
        }
    }

    //for image and video both
    protected void bindImageItem(final FeedRowHolder holder, final Cursor cursor,final boolean flag) {
        // Unlike bindTextItem, this moves the cursor to the holder's adapter position before
        // reading any column.
        cursor.moveToPosition(holder.getAdapterPosition());

        // flag is true only for view type 2, which shows the play button over the image.
        if(!flag)
        holder.playButton.setVisibility(View.GONE);
        else
            holder.playButton.setVisibility(View.VISIBLE);

        switch (holder.getItemViewType()) {
            case 1: {
                type = 1;
                break;
            }
            case 2: {
                type = 2;
                break;
            }
            default:
                type = 0;
        }

        int height = cursor.getInt(cursor.getColumnIndex("height"));
        int width = cursor.getInt(cursor.getColumnIndex("width"));
        // Float division, so 640 wide by 480 high gives about 1.33. This ratio is captured for the
        // media fragment.
        final float ratio = (float)width/height;

        // The height is scaled so the image fills the screen width. Example: 540 by 400 on a
        // screen 1080 wide gives 400*1080/540 = 800. The multiplication happens before the integer
        // division to keep precision. A width of 0 skips the scaling and uses a 320 dp minimum
        // height instead.
        if (width != 0) {
            int maxWidth = MediaHelper.screenSize.x;
            int heightNew = (height * maxWidth) / width;
            holder.mainImage.setMinimumHeight(heightNew);
            holder.mainImage.setMinimumWidth(maxWidth);
        } else {
            holder.mainImage.setMinimumHeight(MediaHelper.dpToPx(320));
        }

        holder.userName.setText(cursor.getString(cursor.getColumnIndex("channel_name")));
        holder.userInfo.setText("");
        // The caption view also gets the shared selection array and this row's position.
        holder.captionText.setText(cursor.getString(cursor.getColumnIndex("description")),
                selectedItems, cursor.getPosition());

        Linkify.addLinks(holder.expandableText, Linkify.ALL);

        holder.time.setText(
                DateUtils.getRelativeTimeSpanString(
                        Long.parseLong(cursor.getString(cursor.getColumnIndex("date"))) * 1000L,
                        System.currentTimeMillis(),
                        0L,
                        DateUtils.FORMAT_ABBREV_RELATIVE).toString());

        holder.likesCount.setText(cursor.getInt(cursor.getColumnIndex("likescount")) + "");
        holder.commentsCount.setText(cursor.getInt(cursor.getColumnIndex("commentscount")) + "");

        holder.mainImage.setBackgroundColor(theme.getBackgroundColor());

        // Same rule as for text rows: display_type 1 shows the like state and the bottom bar,
        // other values hide it.
        if (cursor.getInt(cursor.getColumnIndex("display_type")) == 1) {

            if (cursor.getInt(cursor.getColumnIndex("isliked")) == 1) {
                holder.likesIcon.setImageResource(R.drawable.media_like_icon_clicked);

            } else {
                holder.likesIcon.setImageResource(R.drawable.like_light_grey_l);
            }

            holder.commentsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            holder.likesCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            holder.commentsCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });


            holder.likesCount.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Cursor cursor = getCursor();
                    cursor.moveToPosition(holder.getAdapterPosition());
                }
            });

            holder.likesIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Cursor cursor = getCursor();
                    cursor.moveToPosition(holder.getAdapterPosition());

                }
            });

            holder.bottomLayout.setVisibility(View.VISIBLE);
        } else {
            holder.bottomLayout.setVisibility(View.GONE);
        }

        // On tap, type is worked out again from the holder, and the cursor is moved to the
        // holder's current position. A play-button row opens its url column, a plain image row
        // opens feedimage, and both pass the caption and the ratio from bind time.
        holder.mainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switch (holder.getItemViewType()) {
                    case 1: {
                        type = 1;
                        break;
                    }
                    case 2: {
                        type = 2;
                        break;
                    }
                    default:
                        type = 0;
                }

                getCursor().moveToPosition(holder.getAdapterPosition());
                String imageUrl = (flag) ? cursor.getString(cursor.getColumnIndex("url")) : cursor.getString(cursor.getColumnIndex("feedimage"));
                String caption = cursor.getString(cursor.getColumnIndex("description"));
                openMediaFragment(type , imageUrl , caption,ratio);
            }
        });

        holder.userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Cursor currentCursor = getCursor();
                currentCursor.moveToPosition(holder.getAdapterPosition());
                Intent intent = new Intent(activity, DetailedChannelActivity.class);
                intent.putExtra("channel_id", currentCursor.getString(cursor.getColumnIndex("idchannel")));
                intent.putExtra("channel_title", currentCursor.getString(cursor.getColumnIndex("channel_name")));
                intent.putExtra("channel_type", 2);
                activity.startActivity(intent);
            }
        });

        holder.userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Cursor currentCursor = getCursor();
                currentCursor.moveToPosition(holder.getAdapterPosition());
                Intent intent = new Intent(activity, DetailedChannelActivity.class);
                intent.putExtra("channel_id", currentCursor.getString(cursor.getColumnIndex("idchannel")));
                intent.putExtra("channel_title", currentCursor.getString(cursor.getColumnIndex("channel_name")));
                intent.putExtra("channel_type", 2);
                activity.startActivity(intent);
            }
        });


        // The avatar comes from channelimage, and the main picture comes from feedimage in both
        // image and play-button rows. url is read only when the row is tapped.
        Uri myUri = Uri.parse(cursor.getString(cursor.getColumnIndex("channelimage")));
        holder.userImage.setImageURI(myUri);
        myUri = Uri.parse(cursor.getString(cursor.getColumnIndex("feedimage")));
        holder.mainImage.setImageURI(myUri);
    }

    /**
     * Header rows get no data from the cursor.
     */
    public void bindHeaderItem(final FeedHeaderHolder holder) {
    }

    /**
     * The fragment defaults to a new VideoPlayerFragment. Type 1 swaps in MediaImageFragment and
     * adds the ratio, type 2 uses VideoPlayerFragment.newInstance, and other types keep the
     * default. All types get the URL and caption. activity must be a MainActivity, or the cast
     * throws. The fragment replaces the main container with fade animations for enter, exit and
     * both pop directions. Because the transaction is added to the back stack, Back returns to the
     * feed.
     */
    public void openMediaFragment(int type, String imageUrl, String captionText, float ratio) {
        Bundle bundle = new Bundle();
        Fragment fragment =new VideoPlayerFragment();
        if(1 == type) {
            fragment = MediaImageFragment.newInstance();
            bundle.putFloat("ratio",ratio);
        }
        else if(2 == type)
            fragment = VideoPlayerFragment.newInstance();

        bundle.putString("image_url", imageUrl);
        bundle.putString("caption_text", captionText);

        fragment.setArguments(bundle);
        fragmentTransaction = ((MainActivity) activity).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.mainFragmentContainer, fragment);
        fragmentTransaction.commit();
    }

    public void bindPymkItem(final SeeMoreViewHolder holder, final Cursor cursor) {
        Uri uri = UserColumns.CONTENT_URI;

        ContentResolver resolver = activity.getContentResolver();

        // Queries the user provider for all columns of rows where user_ispymk is 1. This runs
        // again on every bind, and each bind also builds a new horizontal layout manager and
        // adapter. The row's own cursor argument is not used.
        Cursor userCursor = resolver.query(uri, null, "user_ispymk= 1", null, null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        PymkProfileAdapter pymkProfileAdapter = new PymkProfileAdapter(activity, userCursor);
        holder.rowRecyclerView.setLayoutManager(linearLayoutManager);
        holder.rowRecyclerView.setAdapter(pymkProfileAdapter);

        // "See more" opens the full PYMK screen.
        holder.seeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, PYMKActivity.class);
                activity.startActivity(intent);
            }
        });
    }
}
