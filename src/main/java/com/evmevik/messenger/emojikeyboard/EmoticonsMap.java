/*
 * Fixed table mapping emoticon codes to drawable ids, read by the converter and by the keyboard
 * pager.
 */
package com.evmevik.messenger.emojikeyboard;

import com.Hala.Messenger.R;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The emoticons of the keyboard, in keyboard order: the text code sent in messages and its picture. */
public class EmoticonsMap {

    public static final Map<String, Integer> emoticons;

    static {
        // LinkedHashMap keeps insertion order, which sets both the page layout and the order in
        // which convertEmoji tries codes.
        Map<String, Integer> map = new LinkedHashMap<String, Integer>();
        map.put("\uD83D\uDE00", R.drawable.e001);
        map.put("\uD83D\uDE02", R.drawable.e002);
        map.put("\uD83D\uDE09", R.drawable.e003);
        map.put("\uD83D\uDE0D", R.drawable.e004);
        map.put("\uD83D\uDE22", R.drawable.e005);
        map.put("\uD83D\uDE21", R.drawable.e006);
        map.put("\uD83D\uDC4D", R.drawable.e007);
        map.put("\u2764", R.drawable.e008);
        // Wrapped read-only, so callers cannot add or remove entries at run time.
        emoticons = Collections.unmodifiableMap(map);
    }
}
