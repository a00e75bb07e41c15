/*
 * Turns gestures on the support fragment's RecyclerView into actions on the conversation under the
 * finger. Both handlers map the touch point to a child view and its layout position, then move the
 * fragment adapter's cursor to that row. A confirmed single tap opens the chat activity with the
 * row's contact id, name, thumbnail, group id and chat server as extras; a long press asks the
 * fragment to show conversation options for that position. Rows whose unescaped id equals the
 * fragment's placeholderId get neither action.
 */
package com.evmevik.messenger.support;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.evmevik.messenger.chat.ChatActivity;
import com.evmevik.messenger.utils.AppUtils;

public class SupportGestureListener extends GestureDetector.SimpleOnGestureListener {

    final SupportFragment supportFragment;

    public SupportGestureListener(SupportFragment supportList) {
        super();
        supportFragment = supportList;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        View child = supportFragment.mRecyclerView.findChildViewUnder(e.getX(), e.getY());
        // The layout position indexes the cursor directly, since SupportAdapter counts one item
        // per cursor row.
        int itemPosition = supportFragment.mRecyclerView.getChildLayoutPosition(child);
        if (itemPosition < 0) {
            // when no view is pressed, dont do anything. -1 means no view is selected.
            return false;
        }



            Cursor cursor = supportFragment.conversationAdapter.getCursor();
            // moveToPosition returns false for a position outside the cursor, so a stale position
            // opens nothing.
            if (cursor.moveToPosition(itemPosition)) {
                String contactName = cursor.getString(cursor.getColumnIndex("CONTACT_NAME"));
                String contactImage = cursor.getString(cursor.getColumnIndex("CONTACT_THUMB"));
                // The id is unescaped before both the placeholder comparison and the extras, so
                // the chat screen receives the unescaped form.
                String contactID = AppUtils.unescapeTokens(cursor.getString(cursor.getColumnIndex("conversation_id")));
                String conversationGroupID = cursor.getString(cursor.getColumnIndex("conversation_mo"));
                String conversationChatServer = cursor.getString(cursor.getColumnIndex("conversation_server"));
                if (contactID.equals(supportFragment.placeholderId)) {

                    // the placeholder entry never opens a chat
                    return false;

                }

                Intent chatIntent = new Intent(this.supportFragment.getActivity(), ChatActivity.class);
                chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Bundle chatExtras = new Bundle();
                chatExtras.putString("BUNDLE_CONTACT_ID", contactID);
                chatExtras.putString("BUNDLE_CONTACT_NAME", contactName);
                chatExtras.putString("BUNDLE_CONTACT_THUMB_URL", contactImage);
                chatExtras.putString("contact-mo", conversationGroupID);
                chatExtras.putString("xmpp-server", conversationChatServer);
                // Conversations opened from this list always send an empty VoIP server extra.
                chatExtras.putString("voip-servers", "");


                chatIntent.putExtras(chatExtras);
                supportFragment.startActivity(chatIntent);
            }
        return super.onSingleTapConfirmed(e);
    }

    @Override
    public void onLongPress(MotionEvent e) {


        View child = supportFragment.mRecyclerView.findChildViewUnder(e.getX(), e.getY());
        // A press on empty space gives -1, for which moveToPosition returns false, so no options
        // are shown.
        int itemPosition = supportFragment.mRecyclerView.getChildLayoutPosition(child);
        Cursor cursor = supportFragment.conversationAdapter.getCursor();
        if (cursor.moveToPosition(itemPosition)) {

            String contactID = AppUtils.unescapeTokens(cursor.getString(cursor.getColumnIndex("conversation_id")));
            // Placeholder rows are skipped so the options menu is offered only for real
            // conversations.
            if (!contactID.equals(supportFragment.placeholderId)) {
                supportFragment.showConversationOptions(itemPosition);

            }
        }
        super.onLongPress(e);
    }

}
