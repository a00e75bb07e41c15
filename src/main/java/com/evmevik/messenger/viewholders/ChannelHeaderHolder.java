/*
 * Holds the views of a channel header row so an adapter can fill them without repeated lookups.
 * create finds each child by id in the inflated view and passes them, with the activity, to the
 * constructor. The constructor only stores them in public final fields.
 */
package com.evmevik.messenger.viewholders;

import android.app.Activity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Hala.Messenger.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class ChannelHeaderHolder extends RecyclerView.ViewHolder
{
    /**
     * Found under the arrow_expand id; what it toggles is decided by the binding code.
     */
    public final ImageView arrowView;
   /**
    * Six image slots, from header_img and header_img_1 through header_img_5; the binding code
    * decides what each one shows.
    */
   public final   SimpleDraweeView headerImage;
   public final   SimpleDraweeView headerImage1;
   public final   SimpleDraweeView headerImage2;
   public final   SimpleDraweeView headerImage3;
   public final   SimpleDraweeView headerImage4;
   public final   SimpleDraweeView headerImage5;
   /**
    * Four text views for the channel's description, member count, title and short description, in
    * the order create finds them.
    */
   public final AppCompatTextView description;
   public final AppCompatTextView memberCount;
   public final AppCompatTextView channelTitle;
   public final AppCompatTextView smallDescription;
   /**
    * The members_info container, kept separate from the text views so it can be shown or hidden as
    * a whole.
    */
   public final LinearLayout membersInfo;
   public final AppCompatButton joinButton;
   public final AppCompatTextView followingMembers;

    /**
     * Kept on the holder so binding code can reach the activity; the holder holds this reference
     * for as long as it lives.
     */
    public final  Activity activity;

    /**
     * Parameter order must match the call in create: view, arrow, six images, four texts,
     * container, button, following text, activity. Each field is set once here.
     */
    public ChannelHeaderHolder(final View view, final ImageView arrowView, final SimpleDraweeView headerImage, final SimpleDraweeView headerImage1, final SimpleDraweeView headerImage2,
                                final SimpleDraweeView headerImage3, final SimpleDraweeView headerImage4, final SimpleDraweeView headerImage5, final AppCompatTextView description, final AppCompatTextView memberCount, final AppCompatTextView channelTitle,
                                final AppCompatTextView smallDescription, final LinearLayout membersInfo, final AppCompatButton joinButton, final AppCompatTextView followingMembers, final Activity activity) {
        super(view);

        this.arrowView = arrowView;
        this.headerImage = headerImage;
        this.headerImage1 = headerImage1;
        this.headerImage2 = headerImage2;
        this.headerImage3 = headerImage3;
        this.headerImage4 = headerImage4;
        this.headerImage5 = headerImage5;
        this.description = description;
        this.memberCount = memberCount;
        this.channelTitle = channelTitle;
        this.smallDescription = smallDescription;
        this.membersInfo = membersInfo;
        this.joinButton = joinButton;
        this.followingMembers = followingMembers;
        this.activity = activity;

    }

    /**
     * findViewById returns null for an id the layout lacks, so such a field ends up null. A view
     * of another type under an id makes its cast throw.
     */
    public static ChannelHeaderHolder create(final View view,final Activity activity) {
        final ImageView arrowView = (ImageView) view.findViewById(R.id.arrow_expand);
       final   SimpleDraweeView headerImage = (SimpleDraweeView) view.findViewById(R.id.header_img);
       final   SimpleDraweeView headerImage1 = (SimpleDraweeView) view.findViewById(R.id.header_img_1);
       final   SimpleDraweeView headerImage2 = (SimpleDraweeView) view.findViewById(R.id.header_img_2);
       final   SimpleDraweeView headerImage3 = (SimpleDraweeView) view.findViewById(R.id.header_img_3);
       final   SimpleDraweeView headerImage4 = (SimpleDraweeView) view.findViewById(R.id.header_img_4);
       final   SimpleDraweeView headerImage5 = (SimpleDraweeView) view.findViewById(R.id.header_img_5);
       final        AppCompatTextView description = (AppCompatTextView) view.findViewById(R.id.channel_description);
       final   AppCompatTextView memberCount = (AppCompatTextView) view.findViewById(R.id.channel_member_nbr);
       final  AppCompatTextView channelTitle = (AppCompatTextView) view.findViewById(R.id.channel_title);
       final         AppCompatTextView smallDescription = (AppCompatTextView) view.findViewById(R.id.channel_small_description);
       final  AppCompatTextView followingMembers = (AppCompatTextView) view.findViewById(R.id.following_members);
       final  LinearLayout membersInfo = (LinearLayout) view.findViewById(R.id.members_info);
       final    AppCompatButton joinButton = (AppCompatButton) view.findViewById(R.id.join_btn);

        // followingMembers is found before membersInfo above but is passed after joinButton here,
        // matching the constructor's order.
        return new ChannelHeaderHolder(view, arrowView, headerImage, headerImage1,headerImage2,headerImage3,headerImage4,headerImage5,description,memberCount,channelTitle,
                smallDescription,membersInfo,joinButton,followingMembers,activity);
    }
}
