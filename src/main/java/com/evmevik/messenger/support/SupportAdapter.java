/*
 * Feeds the support screen's RecyclerView from a conversations cursor, using two row types.
 * getItemViewType makes position 0 a horizontal detail row when MessengerDatabase has the
 * conversation with a fixed id, and every other position a SupportViewHolder row. Conversation
 * rows get an HTML name and last message with inline drawables, a letter avatar that the image
 * loader then covers with the contact thumbnail, and a pending-count badge. The detail row runs
 * its own query for users marked as matches and shows them in a nested horizontal PymkChatAdapter.
 */
package com.evmevik.messenger.support;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.adapters.CursorRecyclerViewAdapter;
import com.evmevik.messenger.adapters.PymkChatAdapter;
import com.evmevik.messenger.provider.MessengerDatabase;
import com.evmevik.messenger.provider.UserColumns;
import com.evmevik.messenger.utils.AppUtils;
import com.evmevik.messenger.utils.TextDrawableFactory;
import com.evmevik.messenger.viewholders.DetailRowViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class SupportAdapter extends CursorRecyclerViewAdapter<RecyclerView.ViewHolder> {


    /**
     * Scratch holder used only in the constructor to resolve the theme attribute.
     */
    private final TypedValue mTypedValue = new TypedValue();
    Activity activity;
    ImageLoader imageLoader;
    private TextDrawableFactory letterIconFactory;
    private DisplayImageOptions displayOptions;
    /**
     * Resource id of the theme's selectableItemBackground, resolved once when the adapter is
     * built.
     */
    private int selectableBackgroundRes;

    public SupportAdapter(Activity activity, Cursor cursor) {
        super(activity, cursor);

        letterIconFactory = new TextDrawableFactory(activity);
        this.activity = activity;
        // Passing true follows attribute references, so resourceId ends up as the final resource
        // id.
        activity.getTheme().resolveAttribute(R.attr.selectableItemBackground,
                mTypedValue,
                true);
        selectableBackgroundRes = mTypedValue.resourceId;
        imageLoader = ApplicationContext.dbHelper.getImageLoader();


        // Unlike ConversationCursorAdapter, no loading, empty-URI or failure drawable is
        // configured here; only rounding and caching are set.
        displayOptions = new DisplayImageOptions.Builder()

                .displayer(new RoundedBitmapDisplayer(150))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        RecyclerView.ViewHolder ret;
        // Type 1 inflates a conversation row and type 2 the horizontal detail container;
        // getItemViewType returns only these two values, so the exception branch is reached only
        // when another caller passes some other type.
        if (viewType == 1) {

            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.support_list_row, parent, false);
            ret = SupportViewHolder.fromView(view);
        } else if (viewType == 2) {


            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.layout_recycler_horizontal, parent, false);
            ret = DetailRowViewHolder.create(view);
        } else {

            throw new RuntimeException(
                    "There is no type that matches the type "
                            + viewType
                            + " + make sure your using types    correctly"
            );
        }

        return ret;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        // The type RecyclerView recorded for this holder is the one getItemViewType returned for
        // its position, so each cast below matches the holder that onCreateViewHolder built.
        int viewType = viewHolder.getItemViewType();
        //if this is a detail row(The 'pymk' list)
        if (viewType == 2) {
            DetailRowViewHolder curHolder = (DetailRowViewHolder) viewHolder;
            bindMatchesList(curHolder, cursor);

        } else if (viewType == 1) {
            SupportViewHolder curHolder = (SupportViewHolder) viewHolder;

            String contactName = cursor.getString(cursor.getColumnIndex("CONTACT_NAME"));
            String recentMsg = cursor.getString(cursor.getColumnIndex("conversation_chat"));
            int status = Integer.parseInt(cursor.getString(cursor.getColumnIndex("conversation_status")));
            String contactImage = cursor.getString(cursor.getColumnIndex("CONTACT_THUMB"));
            String conversationContactID = AppUtils.unescapeTokens(cursor.getString(cursor.getColumnIndex("conversation_id")));
            String conversationGroupJid = cursor.getString(cursor.getColumnIndex("conversation_mo"));
            String pendingCount = cursor.getString(cursor.getColumnIndex("conversation_nrc"));
            String conversationChatServer = cursor.getString(cursor.getColumnIndex("conversation_server"));
            if (contactName != null) {


                // SupportTitleImageGetter turns each img tag in the name into a drawable whose
                // source is read as a resource id.
                curHolder.callerNameView.setText(Html.fromHtml(contactName, new SupportTitleImageGetter(this), null));
            }
            // The message is unescaped with AppUtils before parsing, while the name above is
            // parsed as stored.
            recentMsg = AppUtils.unescapeTokens(recentMsg);
            curHolder.callerInfoView.setText(Html.fromHtml(recentMsg, new SupportMessageImageGetter(this), null));
            applyHolderState(curHolder, status);
            // A name longer than one character shows its first letter in upper case, e.g.
            // "support" gives "S"; a null or single-character name shows ".".
            if (contactName != null && contactName.length() > 1) {
                curHolder.avatarView.setImageDrawable(letterIconFactory.createBorderedRoundTextDrawable(("" + contactName.charAt(0)).toUpperCase()));
            } else {
                curHolder.avatarView.setImageDrawable(letterIconFactory.createBorderedRoundTextDrawable("."));
            }


            // Only the exact string "0" hides the badge; any other count, such as "3", shows it.
            if (pendingCount.equals("0")) {
                curHolder.pendingCountView.setVisibility(View.GONE);
            } else {

                curHolder.pendingCountView.setVisibility(View.VISIBLE);
            }
            curHolder.pendingCountView.setText(pendingCount);
            // The thumbnail load starts after the letter drawable is set, so a loaded image
            // replaces the letter.
            imageLoader.displayImage(contactImage, curHolder.avatarView, displayOptions);
        }

    }

    @Override
    public int getItemCount() {
        return getRowCount();
    }

    public int getRowCount() {
        // A null cursor counts as zero rows, so the list is empty until a cursor is set.
        return getCursor() == null ? 0 : getCursor().getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can become the detail row, and only while MessengerDatabase reports that
        // conversation; otherwise it binds as an ordinary conversation row.
        return position == 0 && MessengerDatabase.conversationExists("-123456789")
                ? 2 : 1;
    }

    /**
     * Every state reaches the default branch, which returns without changing the holder.
     */
    public void applyHolderState(SupportViewHolder holder, int state) {

        switch (state) {
            default:
                return;
        }
    }

    /**
     * Query for pymk items and set the data view's collection values
     *
     * @param holder
     */
    public void bindMatchesList(DetailRowViewHolder holder, Cursor location) {


        final String[] projectionTransaction = {"*"};
        final Uri transactionUri = UserColumns.CONTENT_URI;
        // Selects every column of users whose user_ismatch equals "1", in the provider's default
        // order.
        final String[] selectionArguments = {"1"};
        final String selectionTransaction = "user_ismatch=?";
        final Cursor cursor = activity.getContentResolver().query(transactionUri, projectionTransaction, selectionTransaction,
                selectionArguments, null);

        int cursorSize = cursor.getCount();


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);

        PymkChatAdapter adapter = new PymkChatAdapter(activity, cursor);

        // The previous adapter is captured before the swap so its cursor can be closed once the
        // new one is installed; without this, each rebind of the row would leave another cursor
        // open.
        RecyclerView.Adapter oldAdapter = holder.detailRecyclerView.getAdapter();
        holder.detailRecyclerView.setLayoutManager(mLayoutManager);
        holder.detailRecyclerView.setAdapter(adapter);
        if (oldAdapter instanceof PymkChatAdapter) {
            Cursor oldCursor = ((PymkChatAdapter) oldAdapter).getCursor();
            // Skips a missing cursor, the cursor just installed, and one that is already closed.
            if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
                oldCursor.close();
            }
        }

    }


}
