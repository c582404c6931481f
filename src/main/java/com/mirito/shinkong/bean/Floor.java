/*
 * A floor with its id, name and map image path, read with the field names as the keys.
 */
package com.mirito.shinkong.bean;

import java.io.Serializable;

public class Floor implements Serializable {
    private String id;
    private String name;
    /**
     * The floor map, as a path relative to the server.
     */
    private String image;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
