/*
 * Carries a client status inside a Delivered extension element and turns it into XML.
 * setclientStatus stores the value both in a field for the getter and in a map keyed by the child
 * tag name. toXML emits a child only for keys in that map, so before the setter runs the output is
 * an empty wrapper. MessageDeliveredExtensionProvider fills instances while parsing.
 */
package org.jivesoftware.smack.packet;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

/**
 * The DeliveredMessage packet extension.
 */
public class DeliveredMessage implements PacketExtension{ 
	public static final String tag_ClientStatus = "ClientStatus";
    public static final String tag_delivered = "Delivered";
    public static String packetName = "Delivered"; 
    public static String nameSpace = "urn:xmpp:messageextension/deliveredtoserver"; 
	
	/**
	 * Mirrors the map entry under tag_ClientStatus and is what getclientStatus returns.
	 */
	private String clientStatus = null;
	
    /**
     * Copied from the static packetName at construction, so each instance keeps the name it was
     * created with.
     */
    private String _ElementName = DeliveredMessage.packetName;
    private String _Namespace;
    private Map<String,String> extensionsTable;
    


    /**
     * Create a new DeliveredMessage object.
     */
    public DeliveredMessage (String Namespace) {
        _Namespace  = Namespace;
        if (null == extensionsTable) {
            extensionsTable = new HashMap<String, String>();
        }
    }

    public String getclientStatus () {
        return this.clientStatus;
    }

    /**
     * Sets the client status field.
     * 
     * @param body the client status.
     */
    public void setclientStatus (String body) {
        this.clientStatus = body;
        this.extensionsTable.put(DeliveredMessage.tag_ClientStatus, body);
    }
    
    
    

  
    @Override
    public String getElementName () {
        return _ElementName; 
    }

    @Override
    public String getNamespace () {
        return _Namespace;
    }

    @Override
    public String toXML () {
        // For example, an instance constructed with nameSpace and given status "online" returns
        // <Delivered
        // xmlns="urn:xmpp:messageextension/deliveredtoserver"><ClientStatus>online</ClientStatus></Delivered>.
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(this._ElementName).append(" xmlns=\"").append(this._Namespace).append("\">");
        for (String name : getNames()){
            String value = getValue(name);
            buf.append("<").append(name).append(">");
            buf.append(StringUtils.escapeForXML(value));
            buf.append("</").append(name).append(">");
        }
        buf.append("</").append(this._ElementName).append(">");
       return buf.toString();

    }

    
    /**
     * Returns the value of the specified property.
     *
     * @param property name of the property.
     */
    public synchronized String getValue(String property) {
        return (null == this.extensionsTable) ? null : this.extensionsTable.get(property);
    }


    /**
     * Returns an unmodifiable collection of property names.
     *
     * @return property names.
     */
    public synchronized Collection<String> getNames() {
        // Returns a read-only view over a copy of the keys, so the iteration in toXML is not
        // affected by a later setclientStatus call.
        return (null == this.extensionsTable) ? Collections.<String>emptySet() :
            Collections.unmodifiableSet(new HashMap<String, String>(this.extensionsTable).keySet());
    }

}
