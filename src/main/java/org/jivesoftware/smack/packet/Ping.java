/*
 * Its child element is fixed, empty and identical for every instance.
 */
package org.jivesoftware.smack.packet;

/**
 * XMPP ping (urn:xmpp:ping) request.
 */
public class Ping extends IQ {

	@Override
	public String getChildElementXML() {
		return "<ping xmlns=\"urn:xmpp:ping\"/>";
	}
}
