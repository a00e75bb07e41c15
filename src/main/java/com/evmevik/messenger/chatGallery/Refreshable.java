/*
 * Single no-argument hook; each implementer decides what a refresh does.
 */
package com.evmevik.messenger.chatGallery;

public interface Refreshable {
    public void refresh();    
}
