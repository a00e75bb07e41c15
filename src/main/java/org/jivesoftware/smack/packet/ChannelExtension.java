/*
 * Models a feed item carried as an extension element and turns it back into XML. Each setter
 * stores its value twice: in a named field read by the matching getter, and in a map keyed by the
 * child tag name. toXML walks only the map, through getNames and getValue, so a value reaches the
 * output only after its setter has run. ChannelsExtensionProvider fills instances while parsing;
 * callers can fill them before sending.
 */
package org.jivesoftware.smack.packet;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

/**
 * The Feed packet extension.
 */
public class ChannelExtension implements PacketExtension {
	/**
	 * Child tag names. The parser matches incoming element names against these, and each setter
	 * uses the same string as its map key, so changing one changes both parsing and output.
	 */
	public static String file_name_Tag = "file_name";
	public static String file_url_Tag = "file_url";
	public static String file_size_Tag = "file_size";
	public static String title_Tag = "title";
	public static String description_Tag = "description";
	public static String link_Tag = "link";
	public static String date_Tag = "date";
	public static String type_Tag = "type";
	public static String idserv_Tag = "idserv";
	public static String idservlang_Tag = "idservlang";
	public static String snapshot_Tag = "snapshot";
	/**
	 * Wrapper element name. It is copied into each instance at construction, and the parser stops
	 * at the first closing tag with this name.
	 */
	public static String elementName = "x";
	/**
	 * The only namespace for which ChannelsExtensionProvider builds an instance.
	 */
	public static String namespaceFEED = "urn:xmpp:messageextension/feed";

	String fileName = null;
	String fileUrl = null;
	String fileSize = null;
	String Title = null;
	String Description = null;
	String Link = null;
	String Date = null;
	String Type = null;
	String Idserv = null;
	String Idservlang = null;
	String Snapshot = null;

	/**
	 * Read from the static field when the object is created, so a later change to elementName
	 * affects only instances created afterwards.
	 */
	private String _ElementName = ChannelExtension.elementName;
	private String _Namespace;
	/**
	 * Holds one entry per field that has been set; setting the same field again replaces its entry
	 * rather than adding a second child.
	 */
	private Map<String, String> extensionsTable;

	/**
	 * Create a new ChannelExtension object.
	 */
	public ChannelExtension(String Namespace) {
		_Namespace = Namespace;
		// A fresh map is made for each instance, so instances never share values.
		if (null == extensionsTable) {
			extensionsTable = new HashMap<String, String>();
		}
	}

	public String getSnapshot() {
		return this.Snapshot;
	}

	/**
	 * Sets the Snapshot field.
	 */
	public void setSnapshot(String body) {
		this.Snapshot = body;
		// Keeps the map in step with the field, since toXML reads only the map.
		this.extensionsTable.put(ChannelExtension.snapshot_Tag, body);
	}

	public String getFileName() {
		return this.fileName;
	}

	/**
	 * Sets the fileName field.
	 */
	public void setFileName(String body) {
		this.fileName = body;
		this.extensionsTable.put(ChannelExtension.file_name_Tag, body);
	}

	public String getFileUrl() {
		return this.fileUrl;
	}

	/**
	 * Sets the fileUrl field.
	 */
	public void setFileUrl(String body) {
		this.fileUrl = body;
		this.extensionsTable.put(ChannelExtension.file_url_Tag, body);
	}

	public String getFileSize() {
		return this.fileSize;
	}

	/**
	 * Sets the fileSize field.
	 */
	public void setFileSize(String body) {
		this.fileSize = body;
		this.extensionsTable.put(ChannelExtension.file_size_Tag, body);
	}

	public String getTitle() {
		return this.Title;
	}

	/**
	 * Sets the Title field.
	 */
	public void setTitle(String body) {
		this.Title = body;
		this.extensionsTable.put(ChannelExtension.title_Tag, body);
	}

	public String getDescription() {
		return this.Description;
	}

	/**
	 * Sets the Description field.
	 */
	public void setDescription(String body) {
		this.Description = body;
		this.extensionsTable.put(ChannelExtension.description_Tag, body);
	}

	public String getLink() {
		return this.Link;
	}

	/**
	 * Sets the Link field.
	 */
	public void setLink(String String) {
		this.Link = String;
		this.extensionsTable.put(ChannelExtension.link_Tag, String);
	}

	public String getDate() {
		return this.Date;
	}

	/**
	 * Sets the Date field.
	 */
	public void setDate(String String) {
		this.Date = String;
		this.extensionsTable.put(ChannelExtension.date_Tag, String);
	}

	public String getType() {
		return this.Type;
	}

	/**
	 * Sets the Type field.
	 */
	public void setType(String String) {
		this.Type = String;
		this.extensionsTable.put(ChannelExtension.type_Tag, String);
	}

	public String getIdserv() {
		return this.Idserv;
	}

	/**
	 * Sets the Idserv field.
	 */
	public void setIdserv(String String) {
		this.Idserv = String;
		this.extensionsTable.put(ChannelExtension.idserv_Tag, String);
	}

	public String getIdservlang() {
		return this.Idservlang;
	}

	/**
	 * Sets the Idservlang field.
	 */
	public void setIdservlang(String String) {
		this.Idservlang = String;
		this.extensionsTable.put(ChannelExtension.idservlang_Tag, String);
	}

	@Override
	public String getElementName() {
		return _ElementName;
	}

	@Override
	public String getNamespace() {
		return _Namespace;
	}

	@Override
	public String toXML() {
		// Writes the wrapper with the instance namespace, then one child per map key with its
		// value escaped. For example, an instance built with the feed namespace, after
		// setTitle("News"), yields <x
		// xmlns="urn:xmpp:messageextension/feed"><title>News</title></x>. Child order follows
		// HashMap iteration, not the order of the setter calls.
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(this._ElementName).append(" xmlns=\"")
				.append(this._Namespace).append("\">");
		for (String name : getNames()) {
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
	 * @param property
	 *            name of the property.
	 */
	public synchronized String getValue(String property) {
		return (null == this.extensionsTable) ? null : this.extensionsTable
				.get(property);
	}

	/**
	 * Returns an unmodifiable collection of property names.
	 * 
	 * @return property names.
	 */
	public synchronized Collection<String> getNames() {
		// Copies the map before taking its key set, so the caller iterates a snapshot that later
		// setter calls cannot change. The returned set rejects modification.
		return (null == this.extensionsTable) ? Collections.<String> emptySet()
				: Collections.unmodifiableSet(new HashMap<String, String>(
						this.extensionsTable).keySet());
	}

}
