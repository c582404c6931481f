/*
 * Generic response envelope read either by Gson from "T3900" and "error", or by fromJson through
 * JsonFormat.getString. Its predicates classify code: "00" means success, isAccountExist checks
 * for "N2", and "14", or "N1" in any letter case, counts as a session timeout.
 */
package com.mirito.shinkong.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ixnelio.framework.log.Logger;
import com.mirito.shinkong.format.JsonFormat;

import java.io.Serializable;

import org.json.JSONObject;

public class UmallResult<T> implements Serializable {
    @SerializedName("T3900")
    String code;
    @SerializedName("error")
    String message;
    
    T data;
    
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
     * Returns the fixed text when message is null or empty.
     */
    public String getErrorMessage() {
        if (TextUtils.isEmpty(message)) { return "请求失败"; }
        return message;
    }
    
    public boolean isSuceed(){
        return "00".equals(code);
    }
    
    public boolean isAccountExist(){
        return "N2".equals(code);
    }
    
    public boolean isSessionTimeout(){
        return "14".equals(code)
                ||"N1".equalsIgnoreCase(code);
    }
    
    
    /**
     * The raw return type lets callers assign the result to any UmallResult<T>. The String type
     * argument has no effect, because data is never set here. Returns null only when json cannot
     * be parsed.
     */
    public static UmallResult fromJson(String json) {
        UmallResult<?> umallResult = null;
        try {
            JSONObject jsonObj = new JSONObject(json);
            
            umallResult = new UmallResult<String>();
            umallResult.setCode(JsonFormat.getString(jsonObj, "T3900"));
            umallResult.setMessage(JsonFormat.getString(jsonObj, "error"));
            
        } catch (Exception e) {
            Logger.error("", "", e);
        }
        return umallResult;
    }
}
