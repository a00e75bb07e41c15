/*
 * Turns incoming presence packets into app-wide broadcasts. processPacket drops anything that is
 * not a Presence or has no sender, takes the local part of the sender address as the contact id,
 * and sends one broadcast for available and another for unavailable. Other presence types, such as
 * subscription requests, send nothing.
 */
package com.evmevik.messenger.chat.service;

import android.content.Intent;
import android.os.Handler;

import com.evmevik.messenger.provider.MessengerDatabase;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Tells the chat screens when a contact comes online or goes away.
 */
public class PacketDispatcher implements PacketListener {

    final Messages_service service;

    public PacketDispatcher(Messages_service service, MessengerDatabase database, Handler handler) {
        this.service = service;
    }

    @Override
    public void processPacket(Packet packet) {
        if (!(packet instanceof Presence) || packet.getFrom() == null) {
            return;
        }
        Presence presence = (Presence) packet;
        // parseName keeps only the part of the address before the '@', so every resource of one
        // account maps to the same contact id.
        String contactId = StringUtils.parseName(presence.getFrom());
        if (presence.getType() == Presence.Type.available) {
            // The contact id is appended to the action string itself, so a receiver must register
            // for the exact action of the one contact it follows.
            service.sendBroadcast(new Intent("ACTION_PRESENCE_AVAILABLE" + contactId));
        } else if (presence.getType() == Presence.Type.unavailable) {
            service.sendBroadcast(new Intent("ACTION_PRESENCE_UNAVAILABLE" + contactId));
        }
    }
}
