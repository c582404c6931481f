/*
 * A mall as read from the API: its id, its name, and the phone number shown for it.
 */
package com.mirito.shinkong.bean;

import java.io.Serializable;

/**
 * A mall of the group. The API calls it a member, so its id is sent as member_id.
 */
public class Shop implements Serializable {
    /**
     * The value sent as member_id on requests for this mall.
     */
    private String id;
    private String name;
    private String telephone;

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

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
