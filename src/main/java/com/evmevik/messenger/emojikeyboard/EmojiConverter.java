/*
 * Converts message text in both directions between emoticon characters and markup that names each
 * emoticon by its drawable resource id, using EmoticonsMap for both. convertEmoji produces the
 * stored form and convert turns it back; both return null for null input.
 */
package com.evmevik.messenger.emojikeyboard;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Between emoticon codes in text and the stored form, where each emoticon is <img src="drawable id"/>. */
public class EmojiConverter {

    /**
     * Matches only a decimal id in double quotes, optional spaces, then "/>", which is the exact
     * form convertEmoji writes.
     */
    private static final Pattern IMG = Pattern.compile("<img src=\"(\\d+)\"\\s*/>");

    /** Stored form of text: each emoticon code becomes <img src="id"/>. */
    public static String convertEmoji(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            boolean replaced = false;
            for (Map.Entry<String, Integer> entry : EmoticonsMap.emoticons.entrySet()) {
                // Codes are tried in the map's keyboard order and the first match wins, so if one
                // code began another, the earlier entry would be used.
                if (text.startsWith(entry.getKey(), i)) {
                    builder.append("<img src=\"").append(entry.getValue()).append("\"/>");
                    // Skips the rest of the matched code, and the loop's i++ then moves past its
                    // last char; for a two-char code at index 3, i becomes 4 and then 5.
                    i += entry.getKey().length() - 1;
                    replaced = true;
                    break;
                }
            }
            if (!replaced) {
                builder.append(text.charAt(i));
            }
        }
        return builder.toString();
    }

    /** Plain text of a stored message: each <img src="id"/> of an emoticon becomes its code again. */
    public static String convert(String stored) {
        if (stored == null) {
            return null;
        }
        Matcher matcher = IMG.matcher(stored);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            String code = "";
            for (Map.Entry<String, Integer> entry : EmoticonsMap.emoticons.entrySet()) {
                // An id with no emoticon leaves code empty, so its tag is removed from the output.
                if (String.valueOf(entry.getValue()).equals(matcher.group(1))) {
                    code = entry.getKey();
                    break;
                }
            }
            // quoteReplacement stops a "$" or "\" in a code from being read as a group reference.
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(code));
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }
}
