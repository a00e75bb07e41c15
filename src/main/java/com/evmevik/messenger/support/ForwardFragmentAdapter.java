package com.evmevik.messenger.support;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.Hala.Messenger.R;

/**
 * Pager adapter for the forward screen; every tab shows the recent chats list
 * and uses an icon as its title.
 */
public class ForwardFragmentAdapter extends FragmentStatePagerAdapter{

    /**
     * getCount returns drawableIds.length, so positions run from 0 to 1. Every position produces
     * the same recent chats fragment.
     */
    private final int PAGE_RECENT = 0;
    private final int PAGE_SECOND = 1;
    private final int PAGE_THIRD = 2;

    // Here is a list of drawables for the tabs
    protected final int[] drawableIds = new int[]{R.drawable.forward_recent_chats, R.drawable.forward_recent_chats};
    /**
     * Passed to every page so that tapping a conversation can call back into showForwardDialog.
     */
    ForwardActivity forwardActivity;

    public ForwardFragmentAdapter(FragmentManager fm, ForwardActivity forwardActivity) {
        super(fm);
        this.forwardActivity = forwardActivity;
    }

    @Override
    public int getCount() {
        // Get the number of drawable nodes.
        return drawableIds.length;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment=null;
        if (position==PAGE_RECENT) {
            // First page displays recent chats.
            fragment = (FragmentRecentChats.newInstance(forwardActivity));
        } else if (position==PAGE_SECOND){
            // Second tab also displays recent chats.
            fragment = (FragmentRecentChats.newInstance(forwardActivity));
        }else {
            // Any other tab displays recent chats as well.
            fragment = (FragmentRecentChats.newInstance(forwardActivity));
        }
        return fragment;
    }

    /**
     * position must be a valid index into drawableIds.
     */
    @Override
    public CharSequence getPageTitle(int position){
        // Generate title based on item position
        Drawable image = forwardActivity.getResources().getDrawable(drawableIds[position]);
        // ImageSpan draws using the drawable's bounds, so they are set to its intrinsic size
        // first.
        image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        // The title is a single space, and the span from 0 to 1 replaces that one character with
        // the tab icon.
        SpannableString sb = new SpannableString(" ");
        ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
        sb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Return a CharSequence for the position
        return sb;
    }
}
