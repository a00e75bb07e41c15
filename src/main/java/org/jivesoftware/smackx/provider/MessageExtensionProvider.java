/*
 * Parses message extension elements into a MessageExtension built with the element's namespace.
 * The four accepted kinds, text, file, ping and location, differ only by namespace. It then reads
 * events, handing the text of each recognized child to its setter, until an end tag named
 * MessageExtension.packetName. It returns the object, or null for an unknown namespace. The same
 * child names are accepted under every namespace.
 */
package org.jivesoftware.smackx.provider;

import org.jivesoftware.smack.packet.MessageExtension;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * The MessageExtensionProvider parses Message extensions.
 */
public class MessageExtensionProvider implements PacketExtensionProvider{


    public MessageExtensionProvider() {
        super();

    }

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        MessageExtension mExtension = null;
         boolean done = false;

         if (parser.getEventType() == XmlPullParser.START_TAG) {
             if (!done) {

                 // The first matching namespace wins and is passed to the constructor.
                 if  (parser.getNamespace().equals(MessageExtension.namespaceTEXT)){
                	 mExtension = new MessageExtension(MessageExtension.namespaceTEXT);
                 }else if (parser.getNamespace().equals(MessageExtension.namespaceFIle)){
                	 mExtension = new MessageExtension(MessageExtension.namespaceFIle);
                 }else if (parser.getNamespace().equals(MessageExtension.namespacePING)){
                	 mExtension = new MessageExtension(MessageExtension.namespacePING);
                 }else if (parser.getNamespace().equals(MessageExtension.namespaceLOCATION)){
                	 mExtension = new MessageExtension(MessageExtension.namespaceLOCATION);
                 }
             }
         }

         while (!done) {
             // Each nextText call below consumes the child's text and moves to its end tag, so
             // this call moves past that child.
             int eventType = parser.next();

             if (eventType == XmlPullParser.START_TAG) {

            	 // With no matching namespace, the children are still read through but ignored.
            	 if (mExtension != null) {
            		    // The checks run in sequence without else. After nextText, getName still
            		    // returns this child's name, so a later check in the same pass matches
            		    // only if its constant equals that same name.
            		    if (parser.getName().equals(MessageExtension.device_name_Name)) {
            		    	mExtension.setDevice_name(parser.nextText());
            		    }
            		    if (parser.getName().equals(MessageExtension.user_name_Name)) {
            		    	mExtension.setUser_name(parser.nextText());
            		    }
            		    if (parser.getName().equals(MessageExtension.app_id_Name)) {
            		    	mExtension.setAppId(parser.nextText());
            		    }
            		    if (parser.getName().equals(MessageExtension.profile_name_Name)) {
            		    	mExtension.setProfileName(parser.nextText());
            		    }
            		    if (parser.getName().equals(MessageExtension.file_type_Name)) {
            		    	mExtension.setFile_type(parser.nextText());
            		    }
            		    if (parser.getName().equals(MessageExtension.file_name_Name)) {
            		    	mExtension.setFile_name(parser.nextText());
            		    }
            		    if (parser.getName().equals(MessageExtension.file_size_Name)) {
            		    	mExtension.setFile_size(parser.nextText());
            		    }
            		    if (parser.getName().equals(MessageExtension.file_link_Name)) {
            		    	mExtension.setFile_link(parser.nextText());
            		    }
            		    if (parser.getName().equals(MessageExtension.file_thumb_Name)) {
            		    	mExtension.setFile_thumb(parser.nextText());
            		    }
            		    if (parser.getName().equals(MessageExtension.file_duration_Name)) {
            		    	mExtension.setFile_duration(parser.nextText());
            		    }
  					    // Location values are passed on as text; no number parsing happens here.
  					    if (parser.getName().equals(MessageExtension.longitude_Name)) {
  					    	mExtension.setLongitude(parser.nextText());
  					    }
  					    if (parser.getName().equals(MessageExtension.latitude_Name)) {
  					    	mExtension.setLatitude(parser.nextText());
  					    }
  					    if (parser.getName().equals(MessageExtension.location_name_Name)) {
  					    	mExtension.setLocation_name(parser.nextText());
  					    }
  					    if (parser.getName().equals(MessageExtension.location_name_Address)) {
  					    	mExtension.setLocation_Address(parser.nextText());
  					    }
            	 }

             } else if (eventType == XmlPullParser.END_TAG) {

                 // The loop ends at the first end tag carrying packetName, whatever its namespace,
                 // and leaves the parser on it.
                 if (parser.getName().equals(MessageExtension.packetName)) {
                	 	done = true;	}
                	
                }
         }

        return mExtension;
    }


}
