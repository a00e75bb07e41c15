/*
 * Builds, connects and logs in one XMPP connection for the service, holding xmppLock through the
 * whole setup. After login it attaches the packet listeners and the service's connection listener,
 * resends unsent stanzas from the database, then waits 3 seconds before clearing reconnectLocked
 * and attempts. An Exception anywhere goes back through service.reconnect(false); an Error instead
 * retries here with a new XmppThread after the backoff delay.
 */
package com.evmevik.messenger.chat.service;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.chat.MediaHelper;
import com.evmevik.messenger.model.AccountConfig;
import com.evmevik.messenger.utils.AppLog;
import com.evmevik.messenger.utils.AppUtils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;

class XmppThread extends Thread {

    final Messages_service service;
    /**
     * Limits the Error path to one replacement thread per instance; reset at the start of run.
     */
    boolean errorHandled = false;

    public XmppThread(Messages_service service) {
        super("xmpp");
        this.service = service;
    }

    public void run() {
        try {
            synchronized (service.xmppLock) {
                Log.d("voip_service", "xmppThread THREAD LAUNCHED");
                // Set again here because a thread started from the Error path has not passed
                // through ReconnectionThread.
                service.reconnectLocked = true;
                service.connectPending = true;
                errorHandled = false;
                // isRunning is true after the first run, so any previous connection is dropped
                // first; the empty catch also covers a null connection.
                if (service.isRunning) {
                    try {
                        service.connection.disconnect();
                    } catch (Exception e) {
                    }
                    service.connection = null;
                }

                AccountConfig config = (AccountConfig) AppUtils.getPrefObject("myProfile", ApplicationContext.getContext(), AccountConfig.class);
                ProviderRegistrar.registerProviders(ProviderManager.getInstance());

                service.isRunning = true;

                // A missing profile or a non-numeric port throws here and takes the Exception
                // path, which schedules another reconnect.
                service.connectionConfig = new ConnectionConfiguration(config.getXmppDomain(), Integer.parseInt(config.getXmppPort()), config.getXmppDomain());

                service.connectionConfig.setDebuggerEnabled(false);
                service.connectionConfig.setReconnectionAllowed(true);
                SmackConfiguration.setKeepAliveInterval(0);
                service.connection = new XMPPConnection(service.connectionConfig);
                try {

                    AppLog.errorIfAllowed("!!!!! CONNECTING !!!!");
                    // A failed connect is only logged; whether login is tried and whether it
                    // throws is decided by the steps below.
                    service.connection.connect();

                } catch (Exception e2) {

                    Log.i("connect", e2.getMessage() + "");

                }
                try {
                    ConnectivityManager connManager = (ConnectivityManager) service.getSystemService(
                            Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    service.networkConnected = mWifi.isConnected();


                    Thread.sleep(150);
                } catch (Exception e) {
                    service.networkConnected = false;
                }

                // Listeners are added only after login succeeds, so a failed login never leaves
                // the connection listener attached.
                if (!service.connection.isAuthenticated()) {
                    AppLog.errorIfAllowed("!!!!! LOGGING IN !!!!");
                    service.connection.login(config.getIdUser() + "@" + config.getXmppDomain(), config.getXmppPass());
                    service.connection.sendPacket(new Presence(org.jivesoftware.smack.packet.Presence.Type.available));
                    IncomingMessageListener chatlistener = new IncomingMessageListener(service, service.dbHelper, service.handler);
                    service.connection.addPacketListener(chatlistener, new MessageTypeFilter(Message.Type.chat));
                    service.connection.addConnectionListener(service.connectionListener);
                    DeliveryIqListener listener = new DeliveryIqListener(service, service.dbHelper);
                    service.connection.addPacketListener(listener, new PacketTypeFilter(IQ.class));
                    MessagePacketListener messageReceiptListner = new MessagePacketListener(service, service.dbHelper);
                    service.connection.addPacketListener(messageReceiptListner, new PacketTypeFilter(Packet.class));

                    PacketDispatcher listnerPresence = new PacketDispatcher(service, service.dbHelper, service.handler);
                    service.connection.addPacketListener(listnerPresence, new PacketTypeFilter(Presence.class));
                    service.loggedIn = true;

                    // resend the stanzas stored while the connection was down
                    Cursor uncatchedMessage = service.dbHelper.queryUnsentChats();
                    // Each non-empty stored stanza is put into MediaHelper.currentMediaName and
                    // sent through CopyForwardRunnable, which serializes to exactly that text; the
                    // 100 ms pause spaces the sends, and rows are not marked as sent here.
                    while (uncatchedMessage.moveToNext()) {
                        MediaHelper.currentMediaName = uncatchedMessage.getString(uncatchedMessage.getColumnIndex("message_stanza"));
                        if (!MediaHelper.currentMediaName.equals("")) {
                            service.connection.sendPacket(new CopyForwardRunnable(this));
                            Thread.sleep(100);
                        }

                    }
                    AppLog.errorIfAllowed("!!!!! CONNECTED !!!!");

                    boolean loaderAvailableFlag = service.loadFlag;

                    try {

                        // During this pause xmppLock and reconnectLocked are still held, so
                        // reconnect requests in the window only tear down and start nothing.
                        Thread.sleep(3000);

                    } catch (Exception e) {

                    }
                    service.reconnectLocked = false;
                    // A successful login resets the backoff, so the next failure waits 1 s.
                    service.attempts = 0;
                }
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.d("voip_service", e.getMessage().toString());
            }
            // Clearing both flags first lets the ReconnectionThread started by reconnect pass its
            // lock check.
            service.reconnectLocked = false;
            service.connectPending = false;
            service.reconnect(false);
        } catch (Error e) {
            if (!errorHandled) {
                errorHandled = true;
                // The xmppLock block has already been left when the Error is caught; for example
                // attempts 12 becomes 13 and the sleep is 60 s before the replacement thread
                // starts.
                service.attempts++;
                try {

                    try {
                        Thread.sleep(Messages_service.getReconnectDelay(service.attempts));
                    } catch (Exception error) {

                    }
                    service.xmppThread = null;
                } catch (Exception error) {
                }
                service.xmppThread = new XmppThread(service);
                service.xmppThread.start();
            }

        }
    }
}
