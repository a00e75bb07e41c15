/*
 * Record of a name, a label, an int flag and a tag, set by the constructor; only getters are
 * public, but the package-private fields can still be changed by classes in this package.
 */
package com.evmevik.messenger.model;

public class TaggedEntry {
    String name;
    String label;
    int flag;
    String tag;

    public TaggedEntry(String name, String label, int flag, String tag){
        this.name = name;
        this.label = label;
        this.flag = flag;
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public int getFlag() {
        return flag;
    }

    public String getTag() {
        return tag;
    }
}
