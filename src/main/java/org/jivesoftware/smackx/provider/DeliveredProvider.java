/*
 * Parses an IQ in the DeliveredIQ online namespace, copying the text of its client status child
 * into a DeliveredIQ. It reads events until the closing tag named DeliveredIQ.ElementName.
 */
package org.jivesoftware.smackx.provider;

import org.jivesoftware.smack.packet.DeliveredIQ;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * The DeliveredProvider parses Delivered packets.
 */
public class DeliveredProvider implements IQProvider {
	public DeliveredProvider() {
		super();

	}

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		boolean done = false;
		DeliveredIQ DIQ = null;

		if (parser.getEventType() == XmlPullParser.START_TAG) {

			// Any other namespace leaves DIQ null; the loop still reads through to the matching
			// end tag, and null is returned.
			if (parser.getNamespace().equals(DeliveredIQ.NameSpace_Online)) {
				DIQ = new DeliveredIQ(DeliveredIQ.ElementName,DeliveredIQ.NameSpace_Online);
			}
		}

		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {

				if (DIQ != null) {
					if (parser.getName().equals(DeliveredIQ.ClientStatus_TAG_NAME)) {
						DIQ.setClientStatus(parser.nextText());
					}
				}
				
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals(DeliveredIQ.ElementName)) {
					done = true;
				}
			}
		}

		return DIQ;
	}

}
