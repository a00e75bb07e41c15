/*
 * Assembles WebRTC room connection parameters from the locally saved account profile, without any
 * network request, and hands them to a RoomEvents listener. connectToRoom runs synchronously on
 * the caller's thread. It builds an ICE server list with one public STUN entry followed by the
 * TURN entry from the profile. It then derives a WebSocket signalling address from the profile's
 * voice domain, port and user id, and calls onRoomParamsReady once. If no profile was saved, or
 * the id is "0" or empty, no listener method is called at all.
 */
package com.evmevik.messenger.callwebrtc;

import android.util.Log;

import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.model.AccountConfig;
import com.evmevik.messenger.utils.AppLog;
import com.evmevik.messenger.utils.AppUtils;

import java.io.IOException;
import java.util.LinkedList;

import org.json.JSONException;
import org.webrtc.PeerConnection;

public class RoomRtcClient {

    private final RoomEvents listener;
    private AccountConfig myProfile;


    public RoomRtcClient(RoomEvents listener) {
        this.listener = listener;
        // The profile is read once at construction, so profile changes saved later are not seen by
        // this instance.
        myProfile = (AccountConfig) AppUtils.getPrefObject("myProfile", ApplicationContext.getContext(), AccountConfig.class);

    }

    public void connectToRoom() {
        parseRoomResponse();
    }

    private void parseRoomResponse() {
        Log.d("RoomRTCClient", "roomHttpResponseParse");

        if (myProfile != null)
            try {
                LinkedList<PeerConnection.IceServer> iceServers =
                        new LinkedList<>();
                // The STUN entry needs no credentials and is added first, so the TURN entries
                // always follow it in the list.
                iceServers.add(new PeerConnection.IceServer("stun:stun.l.google.com:19302", "", ""));

                for (PeerConnection.IceServer iceServer : requestTurnServers()) {
                    Log.d("RoomRTCClient", "TurnServer: " + iceServer);
                    iceServers.add(iceServer);
                }
                String myId = myProfile.getIdUser();
                if (myId.equals("0") || myId.equals("")) {
                    // no valid account id: nothing to connect
                } else {
                    String channelChatRoom = "ws://" + myProfile.getXmppVoiceDomain() + ":" + myProfile.getXmppVoicePort() + "/ws.ashx?name=rtc:" + myId;
                    boolean isOl = false;
                    RoomConnectionInfo info = new RoomConnectionInfo(iceServers, isOl, myId, channelChatRoom, null, null);
                    listener.onRoomParamsReady(info);
                }

            } catch (JSONException e) {
                // Either exception type is reported through onRoomError with its text, and in that
                // case onRoomParamsReady is not called.
                listener.onRoomError("Room JSON parsing error: " + e.toString());
            } catch (IOException e) {
                listener.onRoomError("Room IO error: " + e.toString());
            }
    }

    /**
     * Returns a one-element list holding a turn:host:port server taken from the profile, with the
     * profile's TURN user and password as its credentials.
     */
    private LinkedList<PeerConnection.IceServer> requestTurnServers() throws IOException, JSONException {
        LinkedList<PeerConnection.IceServer> iceServers =
                new LinkedList<PeerConnection.IceServer>();
        Log.d("RoomRTCClient", "Request TURN");
        String username = myProfile.getTurnUser();
        String credential = myProfile.getTurnPassword();
        String userpassResponse = username;
        AppLog.debug("packetHandler firstCheck response:" + userpassResponse);

        String turnServer = "turn:" + myProfile.getTurnServer() + ":" + myProfile.getTurnServerPort();

        iceServers.add(new PeerConnection.IceServer(turnServer, username, credential));

        return iceServers;
    }


}
