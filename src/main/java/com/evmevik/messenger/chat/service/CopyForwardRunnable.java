/*
 * Sending this packet writes whatever stanza text is in MediaHelper.currentMediaName at
 * serialization time, so callers set that field just before each send.
 */
package com.evmevik.messenger.chat.service;

import com.evmevik.messenger.chat.MediaHelper;

import org.jivesoftware.smack.packet.Packet;

class CopyForwardRunnable extends Packet {

    final XmppThread outer;

    CopyForwardRunnable(XmppThread thread) {
        outer = thread;
    }

    public String toXML() {return MediaHelper.currentMediaName;}
}
