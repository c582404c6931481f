/*
 * A search reply in two lists, brands and activities; either can be null when the reply lacks that
 * key.
 */
package com.mirito.shinkong.bean;

import java.io.Serializable;
import java.util.List;

public class SearchResult implements Serializable {
    private List<Brand> brands;
    private List<News> activities;

    public List<Brand> getBrands() {
        return brands;
    }

    public void setBrands(List<Brand> brands) {
        this.brands = brands;
    }

    public List<News> getActivities() {
        return activities;
    }

    public void setActivities(List<News> activities) {
        this.activities = activities;
    }
}
