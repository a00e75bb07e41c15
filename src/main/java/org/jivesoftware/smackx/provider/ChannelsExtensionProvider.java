/*
 * Parses a feed extension element into a ChannelExtension. parseExtension starts on the opening
 * tag and builds the object only for the feed namespace. It then reads events, passing the text of
 * each known child to its setter, until the closing tag named by ChannelExtension.elementName, and
 * leaves the parser there.
 */
package org.jivesoftware.smackx.provider;

import org.jivesoftware.smack.packet.ChannelExtension;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * The ChannelsExtensionProvider parses Feed extensions.
 */
public class ChannelsExtensionProvider implements PacketExtensionProvider {

	public ChannelsExtensionProvider() {
		super();

	}

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		ChannelExtension csExtension = null;
		boolean done = false;

		// With a different namespace csExtension stays null, yet the loop below still consumes the
		// element's events, and the method returns null.
		if (parser.getEventType() == XmlPullParser.START_TAG) {
			if (!done) {

				if (parser.getNamespace().equals(
						ChannelExtension.namespaceFEED)) {
					csExtension = new ChannelExtension(ChannelExtension
							.namespaceFEED);
				}
			}
		}

		while (!done) {
			// Each nextText call below leaves the parser on that child's end tag, so this call
			// moves past it, and the child's end tag never reaches the END_TAG branch.
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {
				if (csExtension != null) {
					// After nextText, getName still returns that child's name; since every tag
					// constant differs, no later comparison in this pass matches. Unknown children
					// are skipped without error.
					if (parser.getName().equals(
							ChannelExtension.file_name_Tag)) {
						csExtension.setFileName(parser.nextText());
					}
					if (parser.getName().equals(
							ChannelExtension.file_url_Tag)) {
						csExtension.setFileUrl(parser.nextText());
					}
					if (parser.getName().equals(
							ChannelExtension.file_size_Tag)) {
						csExtension.setFileSize(parser.nextText());
					}
					if (parser.getName().equals(
							ChannelExtension.title_Tag)) {
						csExtension.setTitle(parser.nextText());
					}
					if (parser
							.getName()
							.equals(ChannelExtension.description_Tag)) {
						csExtension.setDescription(parser.nextText());
					}
					if (parser.getName().equals(
							ChannelExtension.link_Tag)) {
						csExtension.setLink(parser.nextText());
					}
					if (parser.getName().equals(
							ChannelExtension.date_Tag)) {
						csExtension.setDate(parser.nextText());
					}
					if (parser.getName().equals(
							ChannelExtension.type_Tag)) {
						csExtension.setType(parser.nextText());
					}
					if (parser.getName().equals(
							ChannelExtension.snapshot_Tag)) {
						csExtension.setSnapshot(parser.nextText());
					}
					if (parser.getName().equals(
							ChannelExtension.idserv_Tag)) {
						csExtension.setIdserv(parser.nextText());
					}
					if (parser.getName().equals(
							ChannelExtension.idservlang_Tag)) {
						csExtension.setIdservlang(parser.nextText());
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {

				// Ends on the first end tag with the wrapper name, whatever its namespace.
				if (parser.getName().equals(ChannelExtension.elementName)) {
					done = true;
				}

			}
		}

		return csExtension;
	}

}
