/*
 * A value object with public fields that its constructor fills and anyone may change later.
 * Nothing is checked, so null strings pass straight through.
 */
package com.evmevik.messenger.chat.places;

/** A place found nearby: number1/number2 = latitude/longitude, text1 = name, text2 = vicinity, text3 = icon URL. */
public class PlaceRecord {
    public double number1;
    public double number2;
    public String text1;
    public String text2;
    public String text3;

    public PlaceRecord(double latitude, double longitude, String name, String vicinity, String iconUrl) {
        this.number1 = latitude;
        this.number2 = longitude;
        this.text1 = name;
        this.text2 = vicinity;
        this.text3 = iconUrl;
    }
}
