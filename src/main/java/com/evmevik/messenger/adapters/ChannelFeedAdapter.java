/*
 * Renders a channel's screen as one RecyclerView list of ListItem entries, each carrying its own
 * view type: a header record, text posts, image or video posts, or an empty-state row.
 * onCreateViewHolder picks a layout by that type, and onBindViewHolder routes to the matching bind
 * method, which casts the row's object to a Feed or a MultiFieldRecord. The header's join button
 * drives the network flow: its label and action follow membershipStatus, and its confirmation
 * dialogs lead to joinOrLeaveChannel or deleteChannel. Both requests send an AES-encrypted JSON
 * body and decrypt the reply. A successful join or leave rewrites membershipStatus and the
 * header's member count in place, so later clicks follow the new state. Tapping post media opens a
 * full-screen fragment inside the hosting DetailedChannelActivity.
 */
package com.evmevik.messenger.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.Hala.Messenger.R;
import com.google.gson.Gson;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.channels.DetailedChannelActivity;
import com.evmevik.messenger.chat.MediaHelper;
import com.evmevik.messenger.connectivity.ApiHelper;
import com.evmevik.messenger.connectivity.MyApiEndpointInterface;
import com.evmevik.messenger.fragment.MediaImageFragment;
import com.evmevik.messenger.fragment.VideoPlayerFragment;
import com.evmevik.messenger.model.ChannelSubscription;
import com.evmevik.messenger.model.Feed;
import com.evmevik.messenger.model.JoinChannelRequest;
import com.evmevik.messenger.model.ListItem;
import com.evmevik.messenger.model.MultiFieldRecord;
import com.evmevik.messenger.model.StatusResponse;
import com.evmevik.messenger.utils.AesCrypto;
import com.evmevik.messenger.utils.AppTheme;
import com.evmevik.messenger.utils.AppUtils;
import com.evmevik.messenger.utils.SnackbarUtils;
import com.evmevik.messenger.viewholders.ChannelHeaderHolder;
import com.evmevik.messenger.viewholders.FeedRowHolder;
import com.evmevik.messenger.viewholders.FeedViewHolder;
import com.evmevik.messenger.viewholders.NoPostsHolder;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final AppTheme themeColors;
    /**
     * Static, so it holds the most recent media transaction built by any instance of this adapter;
     * openMediaFragment overwrites it on each tap.
     */
    public static FragmentTransaction transaction;
    Activity activity;
    /**
     * Rows in display order; each entry's type field selects the layout and the binder, and its
     * object is cast to the class that binder expects.
     */
    List<ListItem> items;
    Bitmap placeholderBitmap = null;
    /**
     * Width-to-height ratio of the last image bound; bindImageFeed resets it to 1 on every call,
     * so it reflects only the most recent row.
     */
    float imageRatio;
    AlertDialog.Builder dialogBuilder;
    AlertDialog dialog;
    private String channelName;
    /**
     * Consulted for the join button only when membershipStatus is none of "1", "2" or "3".
     */
    int channelType;
    /**
     * Read on every header bind and again at click time; joinOrLeaveChannel sets it to "2" after a
     * successful join and to "3" after a successful leave.
     */
    String membershipStatus;
    int channelId;
    /**
     * Built once in the constructor and shared by the join, leave and delete requests.
     */
    MyApiEndpointInterface apiService;
    /**
     * Holds the last enqueued join, leave or delete call; each new request replaces it.
     */
    Call<String> pendingCall;

    public ChannelFeedAdapter(Activity activity,
                              List<ListItem> items, int channelType, int channelId, String membStatus) {
        this.items = items;
        this.activity = activity;
        themeColors = AppTheme.INSTANCE;

        this.channelType = channelType;
        this.membershipStatus = membStatus;
        this.channelId = channelId;

        apiService = ApiHelper.createApiEndpoint();
    }

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    /**
     * A null list counts as zero rows, so the RecyclerView shows nothing instead of failing.
     */
    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each item decides its own type, so header, post and empty-state rows can be mixed in any
        // order.
        return items.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Types 1 and 2 share the image layout; they differ only at bind time, where type 2 shows
        // the play button.
        switch (viewType) {

            case 0:
                holder = FeedViewHolder.create(
                        inflater.inflate(R.layout.feed_row_text, parent, false));
                break;
            case 1:
                holder = FeedRowHolder.create(inflater.inflate(R.layout.feed_row_image, parent, false));
                break;
            case 2:
                holder = FeedRowHolder.create(inflater.inflate(R.layout.feed_row_image, parent, false));
                break;
            case 6:
                holder = ChannelHeaderHolder.create(
                        inflater.inflate(R.layout.detailed_channel_header_item, parent, false), activity);
                break;
            // The empty-state row is built here with the activity but has no case in
            // onBindViewHolder, so nothing about it changes per position.
            case 11:
                holder = NoPostsHolder.create(
                        inflater.inflate(R.layout.detailed_channel_empty_item, parent, false), activity);
                break;

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Switches on the holder's own type, which RecyclerView set from getItemViewType when the
        // holder was created, so each cast matches the holder built for that type.
        switch (holder.getItemViewType()) {

            case 0:
                bindTextFeed((FeedViewHolder) holder, position);
                break;
            case 1:
                bindImageFeed((FeedRowHolder) holder, false, position);
                break;
            case 2:
                bindImageFeed((FeedRowHolder) holder, true, position);
                break;

            case 6:
                bindChannelHeader((ChannelHeaderHolder) holder,
                        (MultiFieldRecord) items.get(position).object);
                break;
        }

    }

    /**
     * One array shared by all image rows; on every bind the caption view receives it together with
     * that row's position.
     */
    private SparseBooleanArray expandedItems = new SparseBooleanArray();

    /**
     * Fills the header from the record's numbered parts (part1 image URI, part7 member count,
     * part8 title, part9 short description, part10 long description) and wires the join and expand
     * buttons. Example: a part7 of "1" switches the label beside the count to the member_ string;
     * any other count keeps the current label.
     */
    protected void bindChannelHeader(final ChannelHeaderHolder holder, final MultiFieldRecord item) {
        if (item.part7.equals("1")) {
            holder.followingMembers.setText(activity.getString(R.string.member_));
        }
        holder.headerImage.setImageURI(Uri.parse(item.part1));
        holder.memberCount.setText(item.part7);
        holder.channelTitle.setText(item.part8);
        holder.description.setText(item.part10);
        holder.smallDescription.setText(item.part9);

        // The button label follows membershipStatus first; channelType is used only when the
        // status matches none of the three values. With channelType 1 the button is shown and
        // keeps whatever text it already has.
        if(membershipStatus.equals("1")){
            holder.joinButton.setText(activity.getString(R.string.delete));
            holder.joinButton.setVisibility(View.VISIBLE);
        }else if(membershipStatus.equals("2")){
            holder.joinButton.setText(activity.getString(R.string.member));
            holder.joinButton.setVisibility(View.VISIBLE);
        }else if(membershipStatus.equals("3")){
            holder.joinButton.setText(activity.getString(R.string.JOIN));
            holder.joinButton.setVisibility(View.VISIBLE);
        }else {
            if (channelType == 1) {
                holder.joinButton.setVisibility(View.VISIBLE);
            } else if (channelType == 2) {
                holder.joinButton.setText(activity.getString(R.string.member));
                holder.joinButton.setVisibility(View.VISIBLE);
            } else if (channelType == 3) {
                holder.joinButton.setText(activity.getString(R.string.member));
                holder.joinButton.setVisibility(View.VISIBLE);
            }
        }


        // The listener reads membershipStatus when it is clicked, not when it is bound, so after a
        // successful join the same button leads to the unjoin dialog. Status "1" asks before
        // deleting, "2" asks before leaving, and "3" joins at once; any other status does nothing
        // on click.
        holder.joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(membershipStatus.equals("1")){
                    confirmDeleteChannel();
                }else if(membershipStatus.equals("2")){
                    confirmUnjoin(channelId + "",holder,item);

                }else if(membershipStatus.equals("3")){
                    // The button stays disabled until the join request ends; every callback path
                    // and the local exception path turn it back on, so repeated taps can't send a
                    // duplicate join.
                    holder.joinButton.setEnabled(false);
                    joinOrLeaveChannel(channelId + "", true, holder,item);

                }

            }
        });

        holder.arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the long description and flips the arrow icon to match its new state.
                if (holder.description.getVisibility() == View.VISIBLE) {
                    holder.description.setVisibility(View.GONE);
                    holder.arrowView.setImageResource(R.drawable.arrowdown);
                } else {
                    holder.description.setVisibility(View.VISIBLE);
                    holder.arrowView.setImageResource(R.drawable.arrowup);
                }
            }
        });


    }

    /**
     * Binds an image or video post; playBtnVisibile is true for type 2 rows. The image area is
     * collapsed when the post has no image; otherwise it is sized from the post's reported width
     * and height against the screen width.
     */
    protected void bindImageFeed(final FeedRowHolder holder, boolean playBtnVisibile, final int position) {
        imageRatio = 1;

        final Feed feed = (Feed) items.get(position).object;

        // Both branches are needed because holders are recycled: a holder last used for a video
        // row would otherwise keep its play button.
        if (!playBtnVisibile) {
            holder.playButton.setVisibility(View.GONE);
        } else {
            holder.playButton.setVisibility(View.VISIBLE);
        }

        // An image value of "0" or an empty string counts as no image, and the 0 by 0 layout
        // params hide the image area entirely.
        if (feed.getFeedImage().equals("0") || feed.getFeedImage().equals("")) {

            holder.mainImage.setMaxHeight(0);
            holder.mainImage.setMinimumHeight(0);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
            holder.mainImage.setLayoutParams(lp);
        } else {

            // Full-width params are restored here, because a recycled holder may still carry the 0
            // by 0 params from a post without an image.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.mainImage.setLayoutParams(lp);

            // The minimum height keeps the image's aspect at full screen width, and multiplying
            // before dividing keeps integer precision. Example: width 800, height 600 and screen
            // width 1080 give a ratio of about 1.33 and a height of 600 * 1080 / 800 = 810 px. A
            // width of 0 falls back to 282 dp.
            if (Integer.parseInt(feed.getWidth()) != 0) {
                imageRatio = (float) Integer.parseInt(feed.getWidth()) / (float) Integer.parseInt(feed.getHeight());
                int height = ((Integer.parseInt(feed.getHeight()) * MediaHelper.screenSize.x) / Integer.parseInt(feed.getWidth()));
                holder.mainImage.setMinimumHeight(height);
            } else {
                holder.mainImage.setMinimumHeight(MediaHelper.dpToPx(282));

            }

            holder.mainImage.setImageURI(Uri.parse(feed.getFeedImage()));
        }

        holder.mainImage.setBackgroundColor(themeColors.getBackgroundColor());

        holder.userName.setText(feed.getChannelTitle());
        holder.userInfo.setText("");
        holder.captionText.setText(feed.getDescription(), expandedItems, position);

        Linkify.addLinks(holder.expandableText, Linkify.ALL);

        // Created holds whole seconds, scaled by 1000 to the milliseconds DateUtils expects; the
        // result is an abbreviated relative string such as "5 min. ago".
        holder.time.setText(DateUtils.getRelativeTimeSpanString(
                Long.parseLong(feed.getCreated()) * 1000,
                System.currentTimeMillis(),
                0L, DateUtils.FORMAT_ABBREV_RELATIVE).toString());

        // Likes, comments and the bottom bar are hidden for channel posts, and a null channel
        // image becomes an empty URI string.
        holder.likesCount.setVisibility(View.GONE);
        holder.commentsCount.setVisibility(View.GONE);
        holder.likesIcon.setVisibility(View.GONE);
        holder.userImage.setImageURI(Uri.parse((feed.getChannelImage() == null ? "" : feed.getChannelImage())));
        holder.bottomLayout.setVisibility(View.GONE);

        // Position is captured at bind time; on click the item at that position is re-read to
        // compute the ratio, and the viewer opens for the row's type (1 image, 2 video).
        holder.mainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Feed tempFeed = (Feed) items.get(position).object;
                float ratio = (float) Integer.parseInt(tempFeed.getWidth()) / (float) Integer.parseInt(tempFeed.getHeight());
                openMediaFragment(items.get(position).type, feed.getFeedImage(), feed.getDescription(), ratio);
            }
        });

    }

    /**
     * Shows the same header fields and hides the same counters as the image binder, but the
     * caption is a plain text view that gets its links added directly.
     */
    protected void bindTextFeed(FeedViewHolder holder, int position) {
        Feed feed = (Feed) items.get(position).object;
        holder.userName.setText(feed.getChannelTitle());
        holder.userInfo.setText("");
        holder.caption.setText(feed.getDescription());
        Linkify.addLinks(holder.caption, Linkify.ALL);
        holder.time.setText(DateUtils.getRelativeTimeSpanString(
                Long.parseLong(feed.getCreated()) * 1000,
                System.currentTimeMillis(),
                0L, DateUtils.FORMAT_ABBREV_RELATIVE).toString());
        holder.likesCount.setVisibility(View.GONE);
        holder.commentsCount.setVisibility(View.GONE);
        holder.likesImage.setVisibility(View.GONE);
        holder.userImage.setImageURI(Uri.parse((feed.getChannelImage() == null ? "" : feed.getChannelImage())));
        holder.bottomLayout.setVisibility(View.GONE);
    }

    /**
     * Starts from a plain VideoPlayerFragment, so a type other than 1 or 2 still opens a player.
     * Only the image viewer gets the ratio; both viewers get the URL and caption under the keys
     * image_url and caption_text.
     */
    public void openMediaFragment(int type, String url, String caption, float ratio) {

        Fragment mBaseFragmentObject = new VideoPlayerFragment();

        Bundle bundle = new Bundle();

        if (1 == type) {
            mBaseFragmentObject = MediaImageFragment.newInstance();
            bundle.putFloat("ratio", ratio);

        } else if (2 == type) {
            mBaseFragmentObject = VideoPlayerFragment.newInstance();

        }
        bundle.putString("image_url", url);
        bundle.putString("caption_text", caption);

        mBaseFragmentObject.setArguments(bundle);

        // The hosting activity is cast here, so this adapter can open media only when attached to
        // a DetailedChannelActivity; any other host throws ClassCastException.
        transaction = ((DetailedChannelActivity) activity).getSupportFragmentManager().beginTransaction();

        // Fades in and out on enter, on exit and in both back-stack directions.
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);

        // Added to the back stack so that Back pops the viewer and returns to the feed in
        // mainFragmentContainer.
        transaction.addToBackStack(null);

        transaction.replace(R.id.mainFragmentContainer, mBaseFragmentObject);

        transaction.commit();
    }

    /**
     * Sends one join (isJoin true) or leave request for channel chId and, on success, updates the
     * header in place. The body is Gson JSON with quotes stripped, AES-encrypted with the stored
     * key_enc_dec preference. The reply is unquoted, decrypted with the same key and parsed as a
     * StatusResponse.
     */
    public void joinOrLeaveChannel(final String chId, final boolean isJoin, final ChannelHeaderHolder holder, final MultiFieldRecord item) {

        JoinChannelRequest joinChannelRequest = new JoinChannelRequest();
        joinChannelRequest.setUserId(AppUtils.getPrefString(activity, "user_id"));
        joinChannelRequest.setChannelId(chId);


        if (isJoin) {
            joinChannelRequest.setIsJoin("1");
        } else {
            joinChannelRequest.setIsJoin("0");
        }


        final String encKey = AppUtils.getPrefString(ApplicationContext.getContext(), "key_enc_dec");

        final Gson gson = new Gson();
        String jsonstring = gson.toJson(joinChannelRequest).toString();
        jsonstring = AppUtils.stripQuotes(jsonstring);
        try {
            String encRequest = AesCrypto.encrypt(encKey, jsonstring);


            pendingCall = apiService.joinChannel(encRequest);
            pendingCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Only HTTP 200 replies are decrypted; other codes show a generic error
                    // snackbar. Parsing or decryption failures are printed, and the header stays
                    // unchanged.
                    if (response.code() == 200) {
                        String r = response.body();

                        try {
                            String a = AppUtils.stripQuotes(r);
                            String plainResp = AesCrypto.decrypt(encKey, a);
                            StatusResponse statusResponse = gson.fromJson(plainResp, StatusResponse.class);
                            // On status "0" a join adds one member and a leave removes one, and
                            // part7 is rewritten so later binds and requests start from the new
                            // count. Example: part7 "4" with a join shows 5 and the plural label;
                            // part7 "2" with a leave shows 1 and the singular label.
                            if (statusResponse.getStatusCode().getCode().equals("0")) {
                                if (isJoin) {
                                    membershipStatus = "2";
                                    if ((Integer.parseInt(item.part7) + 1) > 1) {
                                        holder.followingMembers.setText(activity.getString(R.string.members));
                                    } else {
                                        holder.followingMembers.setText(activity.getString(R.string.member_));
                                    }
                                    holder.memberCount.setText(((Integer.parseInt(item.part7) + 1) + " "));
                                    item.part7 = "" + (Integer.parseInt(item.part7) + 1);
                                    holder.joinButton.setText(activity.getString(R.string.member));
                                } else {
                                    membershipStatus = "3";
                                    if ((Integer.parseInt(item.part7) - 1) > 1) {
                                        holder.followingMembers.setText(activity.getString(R.string.members));
                                    } else {
                                        holder.followingMembers.setText(activity.getString(R.string.member_));
                                    }
                                    holder.memberCount.setText(((Integer.parseInt(item.part7) - 1) + " "));
                                    item.part7 = "" + (Integer.parseInt(item.part7) - 1);
                                    holder.joinButton.setText(activity.getString(R.string.JOIN));
                                }
                                // Broadcasts action_get_channels to any registered receiver after
                                // the membership change.
                                Intent updateChannelAction = new Intent("action_get_channels");
                                activity.sendBroadcast(updateChannelAction);
                            }
                            else if (statusResponse.getStatusCode().getCode().equals("-7")){
                                Intent updateChannelAction = new Intent("action_get_channels");
                                activity.sendBroadcast(updateChannelAction);
                                Toast.makeText(activity, statusResponse.getStatusCode().getMessageToDisplay(), Toast.LENGTH_SHORT).show();
                                activity.finish();
                            }else
                            {
                                ApiHelper.handleErrorCode(activity,statusResponse.getStatusCode());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        SnackbarUtils.showErrorSnackbar(activity, activity.getResources().getString(R.string.error_occured));
                    }

                    // Reached after every 200 or non-200 reply, so the button disabled before a
                    // join becomes usable again.
                    holder.joinButton.setEnabled(true);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    SnackbarUtils.showErrorSnackbar(activity, activity.getResources().getString(R.string.internet_cnx_error));
                    holder.joinButton.setEnabled(true);
                }
            });


        } catch (Exception e) {
            // Encryption and request-building failures land here before any call is sent, so the
            // button is re-enabled directly.
            e.printStackTrace();
            holder.joinButton.setEnabled(true);

        }
    }

    /**
     * Replaces any earlier unjoin dialog held in the fields, dismissing it first if it is still
     * showing, so at most one is open from this adapter. The dialog can't be cancelled; only Yes
     * leads to the leave request, and No just closes it.
     */
    void confirmUnjoin(final String chId, final ChannelHeaderHolder holder, final MultiFieldRecord item) {
        if (dialogBuilder != null && dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialogBuilder = null;
            dialog = null;
        }
        dialogBuilder = new AlertDialog.Builder(activity);

        dialogBuilder.setMessage(activity.getString(R.string.are_you_sure_unjoin))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        joinOrLeaveChannel(chId, false, holder,item);

                    }


                })
                .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        dialog = dialogBuilder.create();
        dialog.show();

    }

    /**
     * Builds a fresh, cancelable dialog on each call; only its delete button calls deleteChannel,
     * passing this adapter's channelId.
     */
    void confirmDeleteChannel() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getResources().getString(R.string.are_you_sure_delete_channel))
                .setCancelable(true)
                .setPositiveButton(activity.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteChannel(Integer.toString(channelId));
                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Sends a ChannelSubscription with state "0" for chId, wrapped and unwrapped the same way as
     * in joinOrLeaveChannel. Status "0" broadcasts action_get_channels and finishes the activity;
     * "-7" does the same after a toast of the server message; other codes go to
     * ApiHelper.handleErrorCode.
     */
    public void deleteChannel(final String chId) {

        ChannelSubscription channelSubscription = new ChannelSubscription();
        channelSubscription.setChannelId(chId);
        channelSubscription.setChannelState("0");
        final String encKey = AppUtils.getPrefString(ApplicationContext.getContext(), "key_enc_dec");

        final Gson gson = new Gson();
        String jsonstring = gson.toJson(channelSubscription).toString();
        jsonstring = AppUtils.stripQuotes(jsonstring);
        try {
            String encRequest = AesCrypto.encrypt(encKey, jsonstring);

            pendingCall = apiService.deleteChannel(encRequest);
            pendingCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    // Non-200 replies and network failures only show a snackbar, and the screen
                    // stays open.
                    if (response.code() == 200) {
                        String r = response.body();

                        try {
                            String a = AppUtils.stripQuotes(r);
                            String plainResp = AesCrypto.decrypt(encKey, a);
                            StatusResponse statusResponse = gson.fromJson(plainResp, StatusResponse.class);
                            if (statusResponse.getStatusCode().getCode().equals("0")) {
                                Intent updateChannelAction = new Intent("action_get_channels");
                                activity.sendBroadcast(updateChannelAction);
                                activity.finish();
                            }
                            else if (statusResponse.getStatusCode().getCode().equals("-7")){
                                Intent updateChannelAction = new Intent("action_get_channels");
                                activity.sendBroadcast(updateChannelAction);
                                Toast.makeText(activity, statusResponse.getStatusCode().getMessageToDisplay(), Toast.LENGTH_SHORT).show();
                                activity.finish();
                            }else
                            {
                                ApiHelper.handleErrorCode(activity,statusResponse.getStatusCode());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        SnackbarUtils.showErrorSnackbar(activity, activity.getResources().getString(R.string.error_occured));
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    SnackbarUtils.showErrorSnackbar(activity, activity.getResources().getString(R.string.internet_cnx_error));

                }
            });


        } catch (Exception e) {
            // Failures before sending are only printed; no message reaches the user.
            e.printStackTrace();
        }
    }
}
