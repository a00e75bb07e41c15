/*
 * Returns a new Ping for every ping IQ, without reading the element or moving the parser.
 */
package org.jivesoftware.smackx.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Ping;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class PingIqProvider implements IQProvider {

	public PingIqProvider() {
		super();
	}

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {

		Ping pingIq = new Ping();

		return pingIq;
	}

}
