/*
 * Builds the child element of the IQ from the element name and namespace given to the constructor;
 * the static ElementName and NameSpace_Online strings are the values available for them. The
 * status is optional and is written as a single escaped ClientStatus child.
 */
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

/**
 * The server's delivery IQ: its packet id is the message id and ClientStatus tells what became
 * of that message (the same values as DeliveredMessage carries).
 */
public class DeliveredIQ extends IQ {
	public static String NameSpace_Online = "urn:xmpp:messageextension/online";
	public static String ElementName = "Delivered";
	public static String ClientStatus_TAG_NAME = "ClientStatus";

	private final String _ElementName;
	private final String _Namespace;
	private String clientStatus;

	public DeliveredIQ(String elementName, String namespace) {
		_ElementName = elementName;
		_Namespace = namespace;
	}

	public String getClientStatus() {
		return clientStatus;
	}

	public void setClientStatus(String clientStatus) {
		this.clientStatus = clientStatus;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(_ElementName).append(" xmlns=\"").append(_Namespace).append("\">");
		// With no status set, the element is written with no children at all.
		if (clientStatus != null) {
			buf.append("<").append(ClientStatus_TAG_NAME).append(">").append(StringUtils.escapeForXML(clientStatus))
					.append("</").append(ClientStatus_TAG_NAME).append(">");
		}
		buf.append("</").append(_ElementName).append(">");
		return buf.toString();
	}
}
