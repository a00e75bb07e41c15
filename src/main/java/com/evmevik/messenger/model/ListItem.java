/*
 * Generic row holder with public, mutable fields: an int type, a subtitle, four ints, a title,
 * three texts and an arbitrary Object; the constructor copies each argument in order and checks
 * none of them.
 */
package com.evmevik.messenger.model;

public class ListItem {
    public int type;
    public String subtitle;
    public int number1;
    public int number2;
    public int number3;
    public int number4;
    public String title;
    public String text1;
    public String text2;
    public String text3;
    /**
     * object is untyped, so readers must cast it, and a wrong cast throws ClassCastException.
     */
    public Object object;

    public ListItem(int type, String subtitle, int number1, int number2, int number3, int number4,
                    String title, String text1, String text2, String text3, Object object) {
        this.type = type;
        this.subtitle = subtitle;
        this.number1 = number1;
        this.number2 = number2;
        this.number3 = number3;
        this.number4 = number4;
        this.title = title;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.object = object;
    }
}
