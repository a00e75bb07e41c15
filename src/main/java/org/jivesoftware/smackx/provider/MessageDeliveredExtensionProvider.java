/*
 * Parses a Delivered extension into a DeliveredMessage. It builds the object when the opening tag
 * has the delivered namespace, sets its client status from the ClientStatus child, and stops on
 * the end tag named packetName.
 */
package org.jivesoftware.smackx.provider;

import org.jivesoftware.smack.packet.DeliveredMessage;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * The MessageDeliveredExtensionProvider parses MessageDelivered extensions.
 */
public class MessageDeliveredExtensionProvider implements PacketExtensionProvider{


    public MessageDeliveredExtensionProvider() {
        super();

    }

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        // This local variable hides the class name, so the static fields below are read through
        // it. Static field access through a null reference does not throw in Java, so these checks
        // work before the variable is assigned.
        DeliveredMessage DeliveredMessage = null;
         boolean done = false;

         if (parser.getEventType() == XmlPullParser.START_TAG) {
             if (!done) {

                 // Any other namespace leaves the variable null, and null is returned once the
                 // element has been read through.
                 if  (parser.getNamespace().equals(DeliveredMessage.nameSpace)){
                 DeliveredMessage = new DeliveredMessage(DeliveredMessage.nameSpace);
                 }
             }
         }

         while (!done) {
             int eventType = parser.next();

             if (eventType == XmlPullParser.START_TAG) {

            	 if (DeliveredMessage != null) {
            		    if (parser.getName().equals(DeliveredMessage.tag_ClientStatus)) {
            		    	DeliveredMessage.setclientStatus(parser.nextText());
            		    }

            	 }

             } else if (eventType == XmlPullParser.END_TAG) {
                 if (parser.getName().equals(DeliveredMessage.packetName)) {
                	 	done = true;
                 	}
                }
         }

        return DeliveredMessage;
    }


}
