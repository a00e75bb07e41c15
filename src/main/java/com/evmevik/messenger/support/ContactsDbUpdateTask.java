/*
 * Runs a fixed chain of contact-table operations on a background thread inside one database
 * transaction and parks three result lists on the given contacts fragment. doInBackground writes
 * the fragment's blocks, discovers and matches fields; the UI-thread callback afterwards passes
 * those same fields to uploadFavorites, so they are only complete once the task has finished.
 */
package com.evmevik.messenger.support;

import android.os.AsyncTask;

import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.provider.MessengerDatabase;
import com.evmevik.messenger.utils.AppLog;

/**
 * Refreshes the contact tables in one transaction and hands the results to the contacts list.
 */
public class ContactsDbUpdateTask extends AsyncTask<Void, Void, Void> {

    final ContactsListFragment contactsFragment;

    public ContactsDbUpdateTask(ContactsListFragment contactsFragment) {
        this.contactsFragment = contactsFragment;
    }

    @Override
    protected void onPostExecute(Void result) {
        refreshContactsUi(result);
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        try {
            // Every step up to setTransactionSuccessful shares this transaction; if any step
            // throws, the error is logged and endTransaction in the finally block rolls all writes
            // back, though fragment fields assigned before the failure keep their values.
            MessengerDatabase.getInstance().database.beginTransaction();
            AppLog.debug("getMyContactsCount()::"+MessengerDatabase.getInstance().countAllContacts());
            MessengerDatabase.getInstance().importPhoneContacts(ApplicationContext.getContext());
            MessengerDatabase.getInstance().removeDuplicateTempContacts();
            // The three list reads sit between the writes, so each list reflects the tables at
            // that point of the sequence; reordering the steps changes what the fragment receives.
            contactsFragment.blocks = MessengerDatabase.getInstance().loadUnmatchedContacts();
            MessengerDatabase.getInstance().deleteStaleContacts();
            contactsFragment.discovers = MessengerDatabase.getInstance().syncMatchingContacts();
            contactsFragment.matches = MessengerDatabase.getInstance().insertNewContacts();
            MessengerDatabase.getInstance().clearContactsTemp();
            MessengerDatabase.getInstance().database.setTransactionSuccessful();
        }catch (Exception ex) {
            AppLog.error("ERROR:: UPDATING MY DB " + ex.toString());
        }finally {
            MessengerDatabase.getInstance().database.endTransaction();
        }
        return null;
    }

    protected void refreshContactsUi(Void result) {
        super.onPostExecute(result);
        // Runs on the UI thread after doInBackground, reading the fields it filled; after a
        // rolled-back run some of them may still hold older values.
        contactsFragment.uploadFavorites(contactsFragment.matches,contactsFragment.discovers,contactsFragment.blocks);
    }
}
