/*
 * Pairs an id with a name, both public, mutable strings.
 */
package com.evmevik.messenger.model;

public class NamedId {

    public String id;
    public String name;

    public NamedId(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
