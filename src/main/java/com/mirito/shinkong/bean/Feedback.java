/*
 * A feedback message read by Gson with its created_at time and content; replies come back as
 * Feedback objects in reply_list, so a thread is a tree whose reply nodes use the same fields.
 */
package com.mirito.shinkong.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Feedback implements Serializable {
    @SerializedName("created_at")
    private String createdAt;
    private String content;
    /**
     * Replies to this feedback, each itself a Feedback. Null or empty when there is none.
     */
    @SerializedName("reply_list")
    private List<Feedback> replyList;

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<Feedback> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<Feedback> replyList) {
        this.replyList = replyList;
    }
}
