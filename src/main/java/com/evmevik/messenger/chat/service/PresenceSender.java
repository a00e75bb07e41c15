/*
 * Sends one presence stanza of the given type addressed to the jid passed as message, with status
 * "in" for available, "out" for unavailable and none otherwise.
 */
package com.evmevik.messenger.chat.service;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

public class PresenceSender {
    public static void sendPresence(XMPPConnection mXMPPConnection, Presence.Type presenceType, String message) throws Exception {
        Presence presence = new Presence(presenceType);
        presence.setTo(message);
        if (presenceType == Presence.Type.unavailable) {
            presence.setStatus("out");
        } else if (presenceType == Presence.Type.available) {
            presence.setStatus("in");
        }
        mXMPPConnection.sendPacket(presence);
    }
}
