/*
 * Serializable pair of strings, score and expried, read from a JSON string by fromJson.
 */
package com.mirito.shinkong.bean;

import com.ixnelio.framework.log.Logger;

import java.io.Serializable;

import org.json.JSONObject;

public class UserScore implements Serializable {
    private String score;
    private String expried;
    
    public String getScore() {
        return score;
    }
    public void setScore(String score) {
        this.score = score;
    }
    public String getExpried() {
        return expried;
    }
    public void setExpried(String expried) {
        this.expried = expried;
    }
    
    /**
     * getString needs both keys. A missing "score" leaves both fields null, a missing "expried"
     * leaves only that field null, and unparseable JSON returns null. The key is spelled
     * "expried", the same as the field.
     */
    public static UserScore fromJson(String json){
        UserScore score = null;
        try {
            JSONObject obj = new JSONObject(json);
            score = new UserScore();
            score.setScore(obj.getString("score"));
            score.setExpried(obj.getString("expried"));
        } catch (Exception e) {
            Logger.error("", "", e);
        }
        return score;
    }
}
