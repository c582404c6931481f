/*
 * A submitted custom-space request read by Gson; four fields take other key names, space_name,
 * type_name, total_count and mark, while time, name and phone use their own names.
 */
package com.mirito.shinkong.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Holds the fields of a custom_activities/submit request, read back with the names of the space
 * and the kind.
 */
public class CustomSpaceOrder implements Serializable {
    @SerializedName("space_name")
    private String spaceName;
    @SerializedName("type_name")
    private String kindName;
    /**
     * Kept as text, so a count is never parsed or checked here.
     */
    @SerializedName("total_count")
    private String totalCount;
    /**
     * Whatever text the server sends; no time format is applied here.
     */
    private String time;
    private String name;
    private String phone;
    @SerializedName("mark")
    private String remark;

    public String getSpaceName() {
        return spaceName;
    }

    public void setSpaceName(String spaceName) {
        this.spaceName = spaceName;
    }

    public String getKindName() {
        return kindName;
    }

    public void setKindName(String kindName) {
        this.kindName = kindName;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
