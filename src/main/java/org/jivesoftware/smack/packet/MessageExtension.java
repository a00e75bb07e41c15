/*
 * Holds the values of one message in a map whose keys are the element-name constants. Setters
 * store into the map and getters read from it, returning null for anything never set. toXML writes
 * an x element in the chosen namespace with one child per stored value. The same class serves
 * every kind of message, and only the constructor's namespace tells them apart.
 */
package org.jivesoftware.smack.packet;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

/**
 * The chat message extension: one element per message kind (text, file, ping, location),
 * told apart by namespace, with one child element per value that was set.
 */
public class MessageExtension implements PacketExtension {
	/**
	 * Element name shared by all kinds; the namespace alone distinguishes them.
	 */
	public static String packetName = "x";
	/**
	 * Namespace constants for text, file, ping and location messages, meant to be passed to the
	 * constructor.
	 */
	public static String namespaceTEXT = "urn:xmpp:messageextension/text";
	public static String namespaceFIle = "urn:xmpp:messageextension/file";
	public static String namespacePING = "urn:xmpp:messageextension/ping";
	public static String namespaceLOCATION = "urn:xmpp:messageextension/location";

	/**
	 * Each of these constants is both the map key and the tag name of the child element written
	 * for it.
	 */
	public static String device_name_Name = "device_name";
	public static String user_name_Name = "user_name";
	public static String app_id_Name = "app_id";
	public static String profile_name_Name = "profile_name";
	public static String file_type_Name = "file_type";
	public static String file_name_Name = "file_name";
	public static String file_size_Name = "file_size";
	public static String file_link_Name = "file_link";
	public static String file_thumb_Name = "file_thumb";
	public static String file_duration_Name = "file_duration";
	public static String longitude_Name = "longitude";
	public static String latitude_Name = "latitude";
	public static String location_name_Name = "location_name";
	/**
	 * Despite its name, this holds the tag for the location's address, not its name.
	 */
	public static String location_name_Address = "location_address";

	private final String _Namespace;
	/**
	 * Insertion-ordered, so children are written in the order their keys were first set. Setting a
	 * key again replaces its value but keeps its original position.
	 */
	private final Map<String, String> extensionsTable = new LinkedHashMap<String, String>();

	/**
	 * The namespace fixes the kind of message for this instance and cannot be changed later.
	 */
	public MessageExtension(String Namespace) {
		_Namespace = Namespace;
	}

	public String getDevice_name() { return extensionsTable.get(device_name_Name); }
	public void setDevice_name(String value) { extensionsTable.put(device_name_Name, value); }
	public String getUser_name() { return extensionsTable.get(user_name_Name); }
	public void setUser_name(String value) { extensionsTable.put(user_name_Name, value); }
	public void setAppId(String value) { extensionsTable.put(app_id_Name, value); }
	public String getProfileName() { return extensionsTable.get(profile_name_Name); }
	public void setProfileName(String value) { extensionsTable.put(profile_name_Name, value); }
	public String getFile_type() { return extensionsTable.get(file_type_Name); }
	public void setFile_type(String value) { extensionsTable.put(file_type_Name, value); }
	public String getFile_name() { return extensionsTable.get(file_name_Name); }
	public void setFile_name(String value) { extensionsTable.put(file_name_Name, value); }
	public String getFile_size() { return extensionsTable.get(file_size_Name); }
	public void setFile_size(String value) { extensionsTable.put(file_size_Name, value); }
	public String getFile_link() { return extensionsTable.get(file_link_Name); }
	public void setFile_link(String value) { extensionsTable.put(file_link_Name, value); }
	public String getFile_thumb() { return extensionsTable.get(file_thumb_Name); }
	public void setFile_thumb(String value) { extensionsTable.put(file_thumb_Name, value); }
	public String getFile_duration() { return extensionsTable.get(file_duration_Name); }
	public void setFile_duration(String value) { extensionsTable.put(file_duration_Name, value); }
	public String getLongitude() { return extensionsTable.get(longitude_Name); }
	public void setLongitude(String value) { extensionsTable.put(longitude_Name, value); }
	public String getLatitude() { return extensionsTable.get(latitude_Name); }
	public void setLatitude(String value) { extensionsTable.put(latitude_Name, value); }
	public String getLocation_name() { return extensionsTable.get(location_name_Name); }
	public void setLocation_name(String value) { extensionsTable.put(location_name_Name, value); }
	public String getLocation_Address() { return extensionsTable.get(location_name_Address); }
	public void setLocation_Address(String value) { extensionsTable.put(location_name_Address, value); }

	@Override
	public String getElementName() {
		return packetName;
	}

	@Override
	public String getNamespace() {
		return _Namespace;
	}

	/** Writes each value that is set (null ones are left out) as a child element. */
	@Override
	public String toXML() {
		// Example: with the text namespace and only user_name set to "a<b", the output is an x
		// element with that xmlns holding <user_name>a&lt;b</user_name>.
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(packetName).append(" xmlns=\"").append(_Namespace).append("\">");
		for (Map.Entry<String, String> entry : extensionsTable.entrySet()) {
			if (entry.getValue() != null) {
				buf.append("<").append(entry.getKey()).append(">");
				buf.append(StringUtils.escapeForXML(entry.getValue()));
				buf.append("</").append(entry.getKey()).append(">");
			}
		}
		buf.append("</").append(packetName).append(">");
		return buf.toString();
	}
}
