package com.evmevik.messenger.support;

import java.util.Vector;

public class StringSplitter {

    /**
     * Splits a string at the given delimiter and returns an array of the
     * substrings.
     *
     * @param source    the source string which should be splitted
     * @param delimiter the delimiter at which the source string should be splitted
     * @return the source string as array of strings
     */
    public static String[] split(String source, String delimiter) {

        Vector<String> temp = new Vector<String>();
        int pos = 0;

        pos = source.indexOf(delimiter);

        // no delimiter found in the string
        // return the source string
        if (pos < 0) {
            temp.addElement(source);
        }

        // string contains the delimiter
        // split up the string
        else {

            while (pos >= 0) {
                temp.addElement(source.substring(0, (pos)));
                // Each pass drops the piece and its delimiter. The text after the last delimiter
                // is added once the loop ends.
                source = source.substring((pos + delimiter.length()));
                pos = source.indexOf(delimiter);
            }
            temp.addElement(source);
        }

        // Copy the substring to a String[]
        String[] substrings = new String[temp.size()];

        if (temp.size() > 0) {
            for (int h = 0; h < temp.size(); ++h) {
                substrings[h] = (String) temp.elementAt(h);
            }
        }

        return substrings;
    }

}
