/*
 * Deletes conversation history on a background thread while a non-cancelable progress dialog
 * blocks the screen, then refreshes the owning fragment's conversation list. onPreExecute shows
 * the dialog on the UI thread, and doInBackground runs the database deletes, setting done only if
 * every step returned without throwing. onPostExecute hands off to showResult, which reads done to
 * decide whether to toast an error, requeries the adapter and dismisses the dialog.
 */
package com.evmevik.messenger.support;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.Hala.Messenger.R;
import com.evmevik.messenger.provider.MessengerDatabase;

class ClearHistoryTask extends AsyncTask<Void, Void, Void> implements Thread.UncaughtExceptionHandler {
    final SupportFragment supportFragment;
    ProgressDialog progressDialog;
    String conversationId;
    /**
     * Set on the background thread and read in showResult on the UI thread; AsyncTask runs
     * doInBackground before onPostExecute, so the read sees the final value.
     */
    boolean done = false;
    int action;
    int position;

    ClearHistoryTask(SupportFragment supportList, int type, String id, int pos) {
        super();
        supportFragment = supportList;
        action = type;
        conversationId = id;
        position = pos;
    }


    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(supportFragment.getActivity());
        progressDialog.setMessage(supportFragment.getResources().getString(R.string.Loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... chat) {
        try {
            // action 0 removes a single conversation, any other action clears all of them
            if (action == 0) {
                // Chat rows, pending rows and then the conversation row are removed for the one
                // id; an exception in any step skips the rest and leaves done false.
                MessengerDatabase.getInstance().deleteChatByJid(conversationId);
                MessengerDatabase.getInstance().deletePendingByJid(conversationId);
                MessengerDatabase.getInstance().deleteConversation(conversationId);
            } else {
                MessengerDatabase.getInstance().clearConversations();
                MessengerDatabase.getInstance().clearChat();
                MessengerDatabase.getInstance().clearPending();
                // After all three tables are emptied the fragment resyncs its contacts, and this
                // call runs on the background thread.
                supportFragment.syncChatContact();
            }
            done = true;
        } catch (Exception e) {

            e.getMessage();

        } catch (Error e) {

            e.getMessage();

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        showResult(result);
    }

    protected void showResult(Void result) {
        try {
            if (!done) {
                Toast.makeText(supportFragment.getActivity(), supportFragment.getActivity().getResources().getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            }

            // The list is requeried even when done is false, so it shows whatever rows remain.
            supportFragment.conversationAdapter.changeCursor(supportFragment.queryConversations());

            supportFragment.updateEmptyView();

        } catch (Exception e) {
            Toast.makeText(supportFragment.getActivity(), supportFragment.getActivity().getResources().getString(R.string.error_occured), Toast.LENGTH_SHORT).show();

        }
        // Outside the try, so the dialog closes even when the refresh throws.
        progressDialog.dismiss();

    }


    @Override
    public void uncaughtException(Thread t, Throwable e) {

    }
}
