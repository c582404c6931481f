/*
 * A brand from the API with its id, name, image, initial and the floors it sits on; getFloorString
 * flattens the floors for display and compareTo fixes the sorted order.
 */
package com.mirito.shinkong.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class Brand implements Serializable, Comparable<Brand> {
    private String id;
    private String name;
    private String image;
    private String initial;
    private List<String> floors;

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

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    /**
     * The floors joined with a space, or empty when there are none.
     */
    public String getFloorString() {
        // A null list gives empty text; an empty list joins to empty text as well.
        if (floors == null) {
            return "";
        }
        return TextUtils.join(" ", floors);
    }

    /**
     * Orders by upper-cased initial, then by name, so brands sharing an initial stay together
     * for the section headers and the side bar.
     */
    @Override
    public int compareTo(Brand another) {
        // A null initial counts as empty and so sorts before any letter; initials "a" and "B"
        // compare as "A" and "B".
        String mine = initial == null ? "" : initial.toUpperCase();
        String theirs = another.initial == null ? "" : another.initial.toUpperCase();
        int result = mine.compareTo(theirs);
        if (result != 0) {
            return result;
        }
        // String.valueOf turns a null name into "null", so this never throws; with initial N, "New
        // Balance" sorts before "Nike" since e comes before i.
        return String.valueOf(name).compareTo(String.valueOf(another.name));
    }
}
