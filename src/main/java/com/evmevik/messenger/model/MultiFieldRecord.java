/*
 * Ten public strings filled in order by the constructor and free to change afterwards; nothing in
 * the class gives the parts a meaning, so callers decide what each one holds.
 */
package com.evmevik.messenger.model;

public class MultiFieldRecord {
    public String part1;
    public String part2;
    public String part3;
    public String part4;
    public String part5;
    public String part6;
    public String part7;
    public String part8;
    public String part9;
    public String part10;

    /**
     * Arguments are stored as given, nulls included.
     */
    public MultiFieldRecord(String part1, String part2, String part3, String part4, String part5,
                            String part6, String part7, String part8, String part9, String part10) {
        this.part1 = part1;
        this.part2 = part2;
        this.part3 = part3;
        this.part4 = part4;
        this.part5 = part5;
        this.part6 = part6;
        this.part7 = part7;
        this.part8 = part8;
        this.part9 = part9;
        this.part10 = part10;
    }
}
