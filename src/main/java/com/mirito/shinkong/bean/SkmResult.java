/*
 * Generic response envelope that succeeds when code is "1". Gson fills data from a "data" key or
 * from any one of the alternate keys on that field, so one class serves replies that name their
 * payload differently. fromJson reads only code and message and leaves data null.
 */
package com.mirito.shinkong.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ixnelio.framework.log.Logger;

import java.io.Serializable;

import org.json.JSONObject;

public class SkmResult<T> implements Serializable {
    private String code;
    private String message;

    @SerializedName(alternate = {"activity","shop","spaceNo","status","members"},value="data")
    private T data;

    
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public T getData() {
        return data;
    }
    public void setData(T data) {
        this.data = data;
    }
    
    /**
     * The literal comes first, so a null code yields false instead of throwing.
     */
    public boolean isSuceed(){
        return "1".equals(code);
    }
    
    /**
     * Falls back to the fixed text when message is null or empty.
     */
    public String getErrorMessage() {
        if (!TextUtils.isEmpty(message)) { return message; }
        return "请求失败";
    }
    
    @SuppressWarnings("unchecked")
	public static SkmResult fromJson(String json) {
        SkmResult skmResult = null;
        try {
            JSONObject jsonObj = new JSONObject(json);
            
            skmResult = new SkmResult();
            skmResult.setCode(jsonObj.getString("code"));
            skmResult.setMessage(jsonObj.getString("message"));
            
        } catch (Exception e) {
            Logger.error("", "", e);
        }
        return skmResult;
    }
}
