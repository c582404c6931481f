/*
 * A classroom read by Gson: its name, the floor from the floor_name key, and the activities held
 * there, each parsed as a News object; activities is null when the key is absent.
 */
package com.mirito.shinkong.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Classroom implements Serializable {
    private String name;
    @SerializedName("floor_name")
    private String floorName;
    private List<News> activities;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public List<News> getActivities() {
        return activities;
    }

    public void setActivities(List<News> activities) {
        this.activities = activities;
    }
}
