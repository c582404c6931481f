/*
 * A delivery package read by Gson, with snake_case keys mapped to camelCase fields. Two helpers
 * shape it for display: getShowApplyTime trims the apply time to its date and getStatusText turns
 * the status code into text, with isCompleted true only for status 2.
 */
package com.mirito.shinkong.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeliveryPackage implements Serializable {
    @SerializedName("package_number")
    private String packageNumber;
    @SerializedName("recipient_name")
    private String recipientName;
    @SerializedName("recipient_address")
    private String recipientAddress;
    @SerializedName("recipient_phone")
    private String recipientPhone;
    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    @SerializedName("apply_time")
    private String applyTime;
    /**
     * 0 accepted, 1 on the way, 2 signed for (completed).
     */
    private int status;

    public String getPackageNumber() {
        return packageNumber;
    }

    public void setPackageNumber(String packageNumber) {
        this.packageNumber = packageNumber;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public String getRecipientAddress() {
        return recipientAddress;
    }

    public void setRecipientAddress(String recipientAddress) {
        this.recipientAddress = recipientAddress;
    }

    public String getRecipientPhone() {
        return recipientPhone;
    }

    public void setRecipientPhone(String recipientPhone) {
        this.recipientPhone = recipientPhone;
    }

    /**
     * The date part of the apply time, or empty when there is none.
     */
    public String getShowApplyTime() {
        if (applyTime == null) {
            return "";
        }
        // A full 19-character time keeps its first 10 characters, the yyyy-MM-dd part; anything of
        // 10 or fewer is returned whole.
        return applyTime.length() > 10 ? applyTime.substring(0, 10) : applyTime;
    }

    public String getStatusText() {
        switch (status) {
            case 2:
                return "已签收";
            case 1:
                return "配送中";
            // Any other code, including 0 when status is absent, shows as accepted.
            default:
                return "已受理";
        }
    }

    public boolean isCompleted() {
        // Only 2 counts; status 1 is still on the way.
        return status == 2;
    }
}
