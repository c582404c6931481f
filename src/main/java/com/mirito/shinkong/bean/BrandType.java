/*
 * A brand category read by Gson; the sub_brands key fills subBrands with BrandType objects, so
 * categories nest into a tree as deep as the reply goes, and callers must treat both null and
 * empty as a leaf.
 */
package com.mirito.shinkong.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BrandType implements Serializable {
    private String id;
    private String name;
    /**
     * Child categories. Null or empty for a category without children.
     */
    @SerializedName("sub_brands")
    private List<BrandType> subBrands;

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

    public List<BrandType> getSubBrands() {
        return subBrands;
    }

    public void setSubBrands(List<BrandType> subBrands) {
        this.subBrands = subBrands;
    }
}
