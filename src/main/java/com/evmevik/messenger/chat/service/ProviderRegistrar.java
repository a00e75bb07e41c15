/*
 * Maps the app's custom XML elements to their parsers in Smack's ProviderManager. Message
 * extensions are keyed by element name plus namespace, and IQ children are keyed the same way.
 * Parsing looks providers up at the moment a stanza arrives, so registerProviders has to run
 * before the connection starts reading.
 */
package com.evmevik.messenger.chat.service;

import org.jivesoftware.smack.packet.ChannelExtension;
import org.jivesoftware.smack.packet.DeliveredClientMessage;
import org.jivesoftware.smack.packet.DeliveredIQ;
import org.jivesoftware.smack.packet.DeliveredMessage;
import org.jivesoftware.smack.packet.MessageExtension;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.provider.ChannelsExtensionProvider;
import org.jivesoftware.smackx.provider.DeliveredClientMessageExtensionProvider;
import org.jivesoftware.smackx.provider.DeliveredProvider;
import org.jivesoftware.smackx.provider.MessageDeliveredExtensionProvider;
import org.jivesoftware.smackx.provider.MessageExtensionProvider;
import org.jivesoftware.smackx.provider.PingIqProvider;

/**
 * Registers the app's own packet formats with Smack. Registering again replaces the same
 * entries, so this may run on every connect.
 */
class ProviderRegistrar {

    static void registerProviders(ProviderManager pm) {
        MessageExtensionProvider messageProvider = new MessageExtensionProvider();
        // One parser instance serves four namespaces under the same element name; each namespace
        // is its own key, so text, file, ping and location extensions all reach the same parser.
        for (String namespace : new String[]{MessageExtension.namespaceTEXT, MessageExtension.namespaceFIle,
                MessageExtension.namespacePING, MessageExtension.namespaceLOCATION}) {
            pm.addExtensionProvider(MessageExtension.packetName, namespace, messageProvider);
        }
        pm.addExtensionProvider(DeliveredMessage.packetName, DeliveredMessage.nameSpace, new MessageDeliveredExtensionProvider());
        // One receipt parser handles both the received and the read elements, each registered
        // under its own element name and namespace.
        DeliveredClientMessageExtensionProvider receiptProvider = new DeliveredClientMessageExtensionProvider();
        pm.addExtensionProvider(DeliveredClientMessage.RECEIVED, DeliveredClientMessage.xmlns_received, receiptProvider);
        pm.addExtensionProvider(DeliveredClientMessage.READ, DeliveredClientMessage.xmlns_read, receiptProvider);
        pm.addExtensionProvider(ChannelExtension.elementName, ChannelExtension.namespaceFEED, new ChannelsExtensionProvider());
        // IQ providers are matched on the IQ's child element and namespace, not on the outer
        // stanza.
        pm.addIQProvider(DeliveredIQ.ElementName, DeliveredIQ.NameSpace_Online, new DeliveredProvider());
        // Registers a parser for the standard XMPP ping IQ (urn:xmpp:ping).
        pm.addIQProvider("ping", "urn:xmpp:ping", new PingIqProvider());
    }
}
