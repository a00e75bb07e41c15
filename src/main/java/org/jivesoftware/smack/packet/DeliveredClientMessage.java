/*
 * Represents a delivery or read receipt as one empty element and writes it back with toXML. Its
 * name, namespace and id come from the constructor, usually as read by
 * DeliveredClientMessageExtensionProvider.
 */
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

/**
 * The DeliveredClientMessage packet extension.
 */
public class DeliveredClientMessage implements PacketExtension{ 
	public static String RECEIVED = "received";//Message received
	public static String READ = "read";//Message visualized
	
	public static String xmlns_received = "urn:xmpp:receipts";
	public static String xmlns_read = "urn:xmpp:readreceipts";

    private String _ElementName;
    private String _Namespace;
    private String _Id;

    public DeliveredClientMessage (String ElementName,String Namespace,String id) {
        _ElementName = ElementName;
        _Namespace = Namespace;
        _Id = id;
    }
    
    @Override
    public String getElementName () {
        return _ElementName; 
    }

    @Override
    public String getNamespace () {
        return _Namespace;
    }
    
    
    public String getId () {
        return _Id;
    } 

    @Override
    public String toXML () {
        StringBuilder buf = new StringBuilder();
        // For example, ("received", "urn:xmpp:receipts", "abc") gives <received
        // xmlns="urn:xmpp:receipts" id="abc"/>; only the id is escaped.
        buf.append("<").append(_ElementName).append(" xmlns=\"").append(_Namespace).append("\" id=\"").append(StringUtils.escapeForXML(_Id)).append("\"/>");
       return buf.toString();

    }


}
