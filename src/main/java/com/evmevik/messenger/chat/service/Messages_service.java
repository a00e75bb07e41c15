/*
 * Keeps one shared XMPP connection alive for the app and rebuilds it whenever it is lost. onCreate
 * registers a wake/disconnect broadcast receiver, a phone data-state listener, a connection
 * listener and a 30-second polling thread, then makes the first reconnect call. Every rebuild goes
 * through reconnect, which starts a ReconnectionThread; that thread tears down the old connection
 * and XmppThread and, when allowed, waits a backoff delay and starts a new XmppThread. The static
 * flags reconnectLocked and connectPending, the attempts counter and the static connection are
 * shared with XmppThread and with the static send methods.
 */
package com.evmevik.messenger.chat.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.provider.MessengerDatabase;
import com.evmevik.messenger.utils.AppLog;
import com.evmevik.messenger.utils.AppUtils;

import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.DeliveredClientMessage;
import org.jivesoftware.smack.packet.Message;

/**
 * Background service that keeps the XMPP chat connection alive, listens to
 * wake broadcasts and reconnects when the connection is lost.
 */

public class Messages_service extends Service {

    /**
     * Only GCM_WAKE, LAUNCH_WAKE and disconnect_xmpp have a branch in commandReceiver; the other
     * filtered actions reach the receiver and are ignored.
     */
    public static String ACTION_GCM_WAKE = "GCM_WAKE";
    public static String ACTION_LAUNCH_WAKE = "LAUNCH_WAKE";
    public static String ACTION_INIT_CALL_MANAGER = "ACTION_INIT_CALL_MANAGER";
    public static String ACTION_CLOSE_VOICE_CONNECTION = "ACTION_CLOSE_VOICE_CONNECTION";
    public static String ACTION_LAUNCH_CALL = "ACTION_LAUNCH_CALL";
    public static String ACTION_INIT_VOICE_CONNECTION = "ACTION_INIT_VOICE_CONNECTION";

    public static String ACTION_BUILD_GOOGLE_API_CLIENT = "buildGoogleApiClient";
    public static String ACTION_STOP_LOCATION_UPDATES = "stopLocationUpdates";
    public static String ACTION_START_LOCATION_UPDATES = "startLocationUpdates";
    public static String ACTION_CREATE_LOCATION_REQUEST = "createLocationRequest";
    public static String ACTION_MANAGE_ROSTER = "manageRoster";
    public static String ACTION_PRESENCE_AVAILABLE = "presence-availble";
    public static String ACTION_PRESENCE_UNAVAILABLE = "presence-unavailble";
    public static String ACTION_DISCONNECT_XMPP = "disconnect_xmpp";
    public static String ACTION_APP_CLOSED = "ACTION_APP_CLOSED";

    public static String EXTRA_USER_ID = "EXTRA_USER_ID";
    public static String EXTRA_CALLER_NAME = "EXTRA_CALLER_NAME";
    public static String EXTRA_CLOSE_CONNECTION = "EXTRA_CLOSE_CONNECTION";
    public static String EXTRA_CONTACTS_ARRAY_LIST = "EXTRA_CONTACTS_ARRAY_LIST";
    public static String BROADCAST_CHAT_ID = "BROADCAST_CHATID";
    public static String BROADCAST_FROM = "BROADCAST_FROM";
    public static String BROADCAST_SERVER = "BROADCAST_SERVER";
    ConnectionConfiguration connectionConfig;
    /**
     * Static so sendMessage and sendReceipt can use it without a service instance; XmppThread
     * replaces it on every attempt and ReconnectionThread sets it to null between attempts.
     */
    public static XMPPConnection connection;
    public static boolean connectPending = false;
    /**
     * Set while one attempt is committed to building a connection, from the ReconnectionThread
     * check until XmppThread finishes login or fails; while set, ReconnectionThreads only tear
     * down and sendMessage sends no wake broadcast.
     */
    public static boolean reconnectLocked = false;
    static Context appContext;
    /**
     * Consecutive connection attempts, fed to getReconnectDelay; reset to 0 by wake broadcasts,
     * onCreate and a successful login.
     */
    int attempts;
    ConnectionListener connectionListener;
    XmppThread xmppThread;
    Thread networkCheckThread;
    String placeholderText = "";
    MessengerDatabase dbHelper;
    private final IBinder binder = new LocalBinder(this);
    /**
     * Written by XmppThread from the mobile network state after each connect, read by the polling
     * thread.
     */
    boolean networkConnected = false;
    boolean loggedIn = false;
    boolean isRestarting = false;
    /**
     * XmppThread holds xmppLock for its whole setup, so two threads never build a connection at
     * the same time; reconnectLock only covers starting a ReconnectionThread.
     */
    Object xmppLock = new Object();
    Object reconnectLock = new Object();
    private TelephonyManager telephonyManager;
    Handler handler = new Handler();
    boolean isRunning = false;
    boolean loadFlag = false;
    String pendingMessage = "";

    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            Log.d("voip_service", "Intent command received");
            String action = intent.getAction();
            // A push wake reconnects only when there is no connection or it is not authenticated,
            // whereas a launch wake always rebuilds; both zero attempts so the next delay is the
            // short one.
            if (ACTION_GCM_WAKE.equals(action)) {
                Log.d("voip_service", "BroadcastReceiver MY_ACTION_GCM");
                attempts = 0;
                if (connection == null)
                    reconnect(true);
                else if (!connection.isAuthenticated())
                    reconnect(true);
            } else if (ACTION_LAUNCH_WAKE.equals(action)) {
                Log.d("voip_service", "BroadcastReceiver MY_ACTION_LAUNCH");
                attempts = 0;
                reconnect(true);
            } else if (ACTION_DISCONNECT_XMPP.equals(action)) {
                disconnectXmpp();

            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
        Log.e("wz service", "service stoped");
        unregisterReceiver(commandReceiver);
        // Interrupting the polling thread ends its loop, because the sleep is its only blocking
        // point and it returns on InterruptedException.
        networkCheckThread.interrupt();
        try {
            if (connection != null) {
                // without the listener, this close does not start a reconnection
                connection.removeConnectionListener(connectionListener);
                connection.disconnect();
            }
            if (xmppThread != null)
                xmppThread.interrupt();

            xmppThread = null;
        } catch (Exception e) {
            if (e.getMessage() != null)
                AppLog.error("xmpp:: " + e.getMessage().toString());
        } catch (Error e) {
            if (e.getMessage() != null)
                AppLog.error("xmpp:: " + e.getMessage().toString());
        }

    }


    /**
     * Same teardown as onDestroy but the receiver and polling thread stay active, and the static
     * connection is left set, so sendMessage relies on its isConnected check afterwards.
     */
    public void disconnectXmpp() {
        try {
            if (connection != null) {
                // without the listener, this close does not start a reconnection
                connection.removeConnectionListener(connectionListener);
                connection.disconnect();
            }
            if (xmppThread != null)
                xmppThread.interrupt();

            xmppThread = null;
        } catch (Exception e) {
            if (e.getMessage() != null)
                AppLog.error("xmpp:: " + e.getMessage().toString());
        } catch (Error e) {
            if (e.getMessage() != null)
                AppLog.error("xmpp:: " + e.getMessage().toString());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dbHelper = MessengerDatabase.getInstance();
        appContext = getApplicationContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_GCM_WAKE);
        filter.addAction(ACTION_LAUNCH_WAKE);
        filter.addAction(ACTION_INIT_CALL_MANAGER);
        filter.addAction(ACTION_LAUNCH_CALL);
        filter.addAction(ACTION_INIT_VOICE_CONNECTION);
        filter.addAction(ACTION_BUILD_GOOGLE_API_CLIENT);
        filter.addAction(ACTION_STOP_LOCATION_UPDATES);
        filter.addAction(ACTION_START_LOCATION_UPDATES);
        filter.addAction(ACTION_CREATE_LOCATION_REQUEST);
        filter.addAction(ACTION_MANAGE_ROSTER);
        filter.addAction(ACTION_CLOSE_VOICE_CONNECTION);
        filter.addAction(ACTION_DISCONNECT_XMPP);
        filter.addAction(ACTION_PRESENCE_AVAILABLE);
        filter.addAction(ACTION_PRESENCE_UNAVAILABLE);


        // From Android 13 the receiver must declare whether it is exported; RECEIVER_NOT_EXPORTED
        // keeps other apps from delivering these actions, and below 13 the signature permission does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(commandReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(commandReceiver, filter, ApplicationContext.BROADCAST_PERMISSION, null);
        }


        telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        PhoneStateListener psl = new PhoneStateListener() {
            // Only acts on mobile data: any connected Wi-Fi returns early, and the only effect is
            // clearing connectPending, unlocked, when the state is neither connected nor
            // disconnected.
            public void onDataConnectionStateChanged(int state, int networkType) {
                try {
                    String stateString = "N/A";

                    ConnectivityManager connManager = (ConnectivityManager) getSystemService(
                            Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    NetworkInfo mMbl = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    // Both alternatives require Wi-Fi to be connected, so this is true whenever
                    // Wi-Fi is connected, regardless of mobile.
                    if ((mWifi.isConnected() && !mMbl.isConnected())
                            || (mWifi.isConnected() && mMbl.isConnected())) {
                        return;
                    }

                    switch (state) {
                        case TelephonyManager.DATA_DISCONNECTED:
                            if (!((ConnectivityManager) getSystemService(
                                    Context.CONNECTIVITY_SERVICE)).getNetworkInfo(
                                    ConnectivityManager.TYPE_WIFI).isConnected()) {
                                stateString = "Disconnected";
                            }
                            break;
                        case TelephonyManager.DATA_CONNECTED:
                            stateString = "DATA_CONNECTED";
                            break;
                        default:
                            break;
                    }

                    if (stateString.equals("N/A")) {
                        if (!reconnectLocked)
                            connectPending = false;
                    }

                } catch (Exception e) {
                    e.getMessage();
                }
            }
        };

        connectionListener = null;
        // XmppThread attaches this only after login, and deliberate disconnects remove it first;
        // each callback clears both flags so the reconnect it triggers passes the lock check in
        // ReconnectionThread.
        connectionListener = new ConnectionListener() {

            public void reconnectionSuccessful() {
            }

            public void reconnectingIn(int seconds) {
                Log.d("voip_service", "reconnectingIn");
                reconnectLocked = false;
                connectPending = false;
                reconnect(false);
            }

            public void reconnectionFailed(Exception e) {
                Log.d("voip_service", "reconnectionFailed");
                reconnectLocked = false;
                connectPending = false;
                reconnect(false);
            }

            public void connectionClosedOnError(Exception e) {
                Log.d("voip_service", "connectionClosedOnError");
                reconnectLocked = false;
                connectPending = false;
                reconnect(false);
            }

            public void connectionClosed() {
                reconnectLocked = false;
                connectPending = false;
                Log.d("voip_service", "connectionClosed");
                reconnect(false);
            }
        };
        telephonyManager.listen(psl, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);

        // run a thread, until the service is destroyed, which checks for the network connectivity.
        networkCheckThread = new Thread() {
            public void run() {
                while (true) {
                    ConnectivityManager connManager = (ConnectivityManager) getSystemService(
                            Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    Log.d("voip_service", "ALL TIME THREAD Checking");
                    try {
                        Thread.sleep(30 * 1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (mWifi.isConnected() && networkConnected) {
                        Log.d("All Time Thread", "Launching the destroy app");
                        reconnect(false);
                    }

                }

            }
        };
        networkCheckThread.start();

        Log.d("voip_service", "starting chat and voice connection");
        attempts = 0;
        reconnect(true);
    }

    /**
     * The locks only cover starting the thread, so several ReconnectionThreads can run at once;
     * reconnectLocked is what keeps them from each starting an XmppThread.
     */
    public synchronized void reconnect(boolean isFromPush) {
        AppLog.info("destroy app inside");

        try {
            // the reconnection thread tears down the previous connection and xmpp thread before starting a new one.
            Log.d("voip_service", "destroy app run ");

            synchronized (reconnectLock) {
                new ReconnectionThread(isFromPush).start();
            }
        } catch (Exception e) {
            // If the thread cannot be started, a preference is stored and the whole process exits.
            AppUtils.putPrefString(getApplicationContext(), "EXIT", "WHATLOGOUT");
            System.exit(0);
        }

    }

    /**
     * Backoff by attempt number: 0 or 1 gives 1 s, 2 through 12 give 10 s, above 12 gives 60 s;
     * for example attempt 13 waits 60000 ms.
     */
    static int getReconnectDelay(int reconnectionAttempt) {
        int timeDelay = 10000;
        if (reconnectionAttempt > 12) {
            timeDelay = 60000;
        }
        if (reconnectionAttempt == 0 || reconnectionAttempt == 1) {
            timeDelay = 1000;
        }

        Log.e("Time Delay", timeDelay / 1000 + "Sec");
        return timeDelay;
    }


    /**
     * fromPush lets a rebuild go ahead while the app is in the background; calls from listeners
     * and the polling thread pass false.
     */
    class ReconnectionThread extends Thread {
        final boolean fromPush;

        ReconnectionThread(boolean argFromPush) {
            fromPush = argFromPush;
        }

        public void run() {
            try {
                AppLog.errorIfAllowed("!!!!! HANDLE RECONNECT !!!!");
                AppLog.info("destreoy app Thread started");
                isRestarting = true;
                try {

                    // Each of these fails on null or an already closed connection; the empty catch
                    // lets the teardown go on in every case.
                    connection.removeConnectionListener(connectionListener);
                    connection.disconnect();
                    xmppThread.stop();

                } catch (Exception | Error e) {
                }
                try {
                    xmppThread = null;
                    connection = null;
                } catch (Exception e) {
                    e.getMessage();
                } catch (Error e) {
                }
                // In the background without a push, a preference marks the lost connection and no
                // new attempt is made until a wake broadcast or a foreground call.
                if (!isAppInForeground(getApplicationContext()) && !fromPush) {
                    Log.d("voip_service", "is background and  not through push");
                    AppUtils.putPrefString(getApplicationContext(), "0", "CNXLOST");
                } else {
                    if (fromPush) {
                        AppUtils.putPrefString(getApplicationContext(), "THROUGH_GCM", "CNXLOST");
                    }
                    // Flags are set and attempts incremented before the sleep, so the delay uses
                    // the new count: after a wake attempts goes 0 to 1 and waits 1 s, the second
                    // straight retry waits 10 s.
                    if (!reconnectLocked) {
                        reconnectLocked = true;
                        connectPending = true;
                        Log.d("voip_service", "Destroy app");
                        attempts++;
                        Log.d("voip_service", "xmpp attempts " + attempts);
                        try {
                            Thread.sleep(getReconnectDelay(attempts));
                        } catch (Exception e) {

                        }
                        // The new XmppThread clears reconnectLocked when it finishes login or
                        // fails, which reopens the lock for later ReconnectionThreads.
                        xmppThread = new XmppThread(Messages_service.this);
                        xmppThread.start();
                        Log.d("voip_service", "xmpp thread launched");
                    } else {
                        Log.d("voip_service", "lockedddddddddddd");
                    }
                }
            } catch (Exception e) {
                e.getMessage();
                AppUtils.putPrefString(getApplicationContext(), "EXIT", "WHATLOGOUT");
                System.exit(0);
            }
        }

    }

    /**
     * Looks for a running process named after this package with foreground importance; a null
     * process list counts as background.
     */
    public static boolean isAppInForeground(Context context) {
        List<ActivityManager.RunningAppProcessInfo> appProcesses = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName
                    .equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a delivery-receipt request extension before sending; when the connection is not usable
     * the message is not sent or queued here, only a LAUNCH_WAKE broadcast is sent, and only if no
     * attempt holds the lock.
     */
    public static void sendMessage(Message message) throws SocketTimeoutException, XMPPException {
        if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
            message.addExtension(new DefaultPacketExtension("request", "urn:xmpp:receipts"));
            connection.sendPacket(message);
        } else {
            Log.d("SendChat", "broadcast sent");
            if (!reconnectLocked) {
                // Sent through appContext, which is only set once onCreate has run.
                Intent dialogIntent = new Intent(Messages_service.ACTION_LAUNCH_WAKE);
                appContext.sendBroadcast(dialogIntent);
            }
        }
    }

    /**
     * "received" adds a RECEIVED receipt and any other status adds a READ one; chatStatus must not
     * be null, and nothing is sent or broadcast when the connection is down.
     */
    public static void sendReceipt(String id, String to, String chatStatus) throws SocketTimeoutException, XMPPException {
        if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
            Message m = new Message(to, Message.Type.chat);
            if (chatStatus.equals("received"))
                m.addExtension(
                        new org.jivesoftware.smack.packet.DeliveredClientMessage(DeliveredClientMessage.RECEIVED,
                                DeliveredClientMessage.xmlns_received, id));
            else
                m.addExtension(
                        new org.jivesoftware.smack.packet.DeliveredClientMessage(DeliveredClientMessage.READ,
                                DeliveredClientMessage.xmlns_read, id));
            connection.sendPacket(m);
        }
    }


}
