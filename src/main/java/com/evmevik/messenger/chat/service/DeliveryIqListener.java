/*
 * Handles two kinds of IQ. A GET Ping is answered with a result IQ on the shared
 * Messages_service.connection. A DeliveredIQ is turned into a MessageState by
 * MessagePacketListener.serverState and applied through updateState, with the IQ's packet id as
 * the message id and the sender's local part as the contact. Every other packet is ignored.
 */
package com.evmevik.messenger.chat.service;

import com.evmevik.messenger.provider.MessengerDatabase;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.DeliveredIQ;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Ping;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Answers pings and applies the server's delivery IQs to the stored messages.
 */
public class DeliveryIqListener implements PacketListener {

    final Messages_service service;
    final MessengerDatabase database;

    public DeliveryIqListener(Messages_service service, MessengerDatabase database) {
        this.service = service;
        this.database = database;
    }

    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof Ping && ((Ping) packet).getType() == IQ.Type.GET) {
            // createResultIQ answers with the ping's id and swaps to and from, as an IQ reply
            // requires.
            Messages_service.connection.sendPacket(IQ.createResultIQ((Ping) packet));
        } else if (packet instanceof DeliveredIQ && packet.getFrom() != null) {
            MessagePacketListener.updateState(service, database, packet.getPacketID(),
                    MessagePacketListener.serverState(((DeliveredIQ) packet).getClientStatus()), StringUtils.parseName(packet.getFrom()));
        }
    }
}
