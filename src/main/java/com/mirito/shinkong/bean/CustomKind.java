/*
 * An id and name pair for a kind choice; toString returns the name as is, so a kind without a name
 * returns null.
 */
package com.mirito.shinkong.bean;

import java.io.Serializable;

public class CustomKind implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name, which the picker's ArrayAdapter draws.
     */
    @Override
    public String toString() {
        return name;
    }
}
