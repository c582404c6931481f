/*
 * A space that can be picked, with its id, name, description and image list. Fields are read under
 * their own names; toString returns the name alone, null when it is absent, so description and
 * images are left out of the picker's text.
 */
package com.mirito.shinkong.bean;

import java.io.Serializable;
import java.util.List;

public class CustomSpace implements Serializable {
    private String id;
    private String name;
    private String description;
    private List<String> images;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    /**
     * The name, which the picker's ArrayAdapter draws.
     */
    @Override
    public String toString() {
        return name;
    }
}
