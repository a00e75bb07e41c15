/*
 * Sends "read" receipts for one contact's pending rows over the Messages_service connection,
 * addressed to remoteJid@host, and deletes each pending row as it goes. Only the first row sets
 * sendEnabled. If that row is not a text message, every row, the first included, gets a receipt
 * from the second block. If it is a text message, only the first row's receipt is sent and the
 * later rows get none. Rows with an empty message or remote id, and timeout or XMPP errors, are
 * skipped silently.
 */
package com.evmevik.messenger.chat;

import android.database.Cursor;
import android.os.AsyncTask;

import com.evmevik.messenger.chat.service.Messages_service;
import com.evmevik.messenger.provider.MessengerDatabase;

import java.net.SocketTimeoutException;

import org.jivesoftware.smack.XMPPException;

public class MarkReadTask  extends AsyncTask<Void, Void, Void> {
	boolean sendEnabled = true;
	boolean firstTime = true;
	private String jid;
	public MarkReadTask(String jid) {
		super();
		this.jid = jid;
	}
	@Override
	protected Void doInBackground(Void... unused) {
		Cursor c = MessengerDatabase.getInstance().queryPendingByJid(jid);
		while (c.moveToNext()) {
			String messageId = c.getString(c.getColumnIndex("message_id"));
			String remoteJid = c.getString(c.getColumnIndex("remote_jid"));
			// The pending row is deleted by its first column before any receipt is attempted, so
			// it is gone even when the send below fails.
			MessengerDatabase.getInstance().deletePending(c.getLong(0));
			if (firstTime) {
				if (!MessengerDatabase.getInstance().isTextMessage(remoteJid, messageId))
					sendEnabled = false;
				else {
					try {
						if (sendEnabled && !messageId.equals("") && !remoteJid.equals("") && Messages_service.connection != null) {
							Messages_service.sendReceipt( messageId, remoteJid + "@" + Messages_service.connection.getHost(), "read");
						}
					} catch (SocketTimeoutException e) {

					} catch (XMPPException e) {

					}
				}
			}
			if (!sendEnabled && !messageId.equals("") && !remoteJid.equals("")) {
				try {
					if (Messages_service.connection != null) 
					  Messages_service.sendReceipt(messageId, remoteJid +"@" + Messages_service.connection.getHost(), "read");
				} catch (SocketTimeoutException e) {
				} catch (XMPPException e) {
				}
			}
			firstTime = false;
		}
		c.close();
		return null;
	}

}
