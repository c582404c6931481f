/*
 * Serializable flag bean; Gson fills hasNewMessage from "has_new_message", and the flag reads
 * false when that key is absent.
 */
package com.mirito.shinkong.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushMessageStatus implements Serializable {
    @SerializedName("has_new_message")
    private boolean hasNewMessage;
    

    public boolean isHasNewMessage() {
        return hasNewMessage;
    }

    public void setHasNewMessage(boolean hasNewMessage) {
        this.hasNewMessage = hasNewMessage;
    }

    
}
