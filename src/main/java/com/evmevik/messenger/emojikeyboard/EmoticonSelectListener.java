/*
 * Receives a tapped emoticon's index in keyboard order and its text code.
 */
package com.evmevik.messenger.emojikeyboard;

public interface EmoticonSelectListener {
    void onEmoticonSelected(int position, String code);
}
