/*
 * Turns a receipt or read-receipt element into a DeliveredClientMessage in one step, reading only
 * the tag it starts on and not advancing the parser.
 */
package org.jivesoftware.smackx.provider;

import org.jivesoftware.smack.packet.DeliveredClientMessage;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * The DeliveredClientMessageExtensionProvider parses DeliveredClientMessage extensions.
 */
public class DeliveredClientMessageExtensionProvider implements PacketExtensionProvider{


    public DeliveredClientMessageExtensionProvider() {
        super();

    }

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        DeliveredClientMessage DM = null;

         if (parser.getEventType() == XmlPullParser.START_TAG) {
             // Only the two receipt namespaces are accepted; any other yields null. The element
             // name is kept as found, and a missing id attribute leaves the id null.
             if ((parser.getNamespace().equals(DeliveredClientMessage.xmlns_received))||(parser.getNamespace().equals(DeliveredClientMessage.xmlns_read))){
            	 DM = new DeliveredClientMessage(parser.getName(),parser.getNamespace(),parser.getAttributeValue("","id"));
             }
         }

        return DM;
    }


}
