/*
 * A region tree as Gson reads it: each node has a name and its child regions under sub_list,
 * nested to any depth.
 */
package com.mirito.shinkong.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Province implements Serializable {
    private String name;
    /**
     * The regions inside this one. Null or empty for a leaf.
     */
    @SerializedName("sub_list")
    private List<Province> subList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Callers walking the tree have to treat null and empty alike as the end of a branch.
     */
    public List<Province> getSubList() {
        return subList;
    }

    public void setSubList(List<Province> subList) {
        this.subList = subList;
    }
}
