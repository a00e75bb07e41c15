/*
 * Runs the phone-contact refresh off the main thread and passes three contact lists to the
 * SplashActivity that started it. Every database step shares one transaction on
 * MessengerDatabase.database. The lists are written straight into the activity's fields, then read
 * back from them in onPostExecute on the main thread.
 */
package com.evmevik.messenger.ui;

import android.os.AsyncTask;

import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.provider.MessengerDatabase;
import com.evmevik.messenger.utils.AppLog;

public class ContactSyncTask extends AsyncTask<Void, Void, Void> {

    final SplashActivity activity;

    public ContactSyncTask(SplashActivity activity){
        this.activity =  activity;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            MessengerDatabase.getInstance();
            MessengerDatabase.database.beginTransaction();

            AppLog.debug("getMyContactsCount()::" + MessengerDatabase.getInstance().countAllContacts());
            MessengerDatabase.getInstance().importPhoneContacts(ApplicationContext.getContext());
            MessengerDatabase.getInstance().removeDuplicateTempContacts();
            activity.favoriteUsers = MessengerDatabase.getInstance().loadUnmatchedContacts();
            MessengerDatabase.getInstance().deleteStaleContacts();
            activity.discoverUsers = MessengerDatabase.getInstance().syncMatchingContacts();
            activity.recentMatches = MessengerDatabase.getInstance().insertNewContacts();
            MessengerDatabase.getInstance().clearContactsTemp();

            MessengerDatabase.getInstance();
            // This line is reached only if no earlier step throws. Otherwise the finally block
            // ends the transaction without it being marked successful. The activity fields then
            // keep whatever lists were already assigned (empty at first), and onPostExecute still
            // submits them.
            MessengerDatabase.database.setTransactionSuccessful();

        } catch ( Exception e ) {
            AppLog.error("ERROR:: UPDATING MY DB " + e.toString());
        } finally {
            MessengerDatabase.getInstance();
            MessengerDatabase.database.endTransaction();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The lists are passed by position: recentMatches becomes newContacts, discoverUsers
        // becomes updatedContacts, and favoriteUsers becomes deletedContacts.
        activity.submitInitialization(activity.recentMatches, activity.discoverUsers, activity.favoriteUsers);
    }
}
