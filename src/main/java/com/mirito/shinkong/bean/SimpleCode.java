/*
 * Serializable pair of strings, code and simple_code, built from a JSON string by fromJson.
 */
package com.mirito.shinkong.bean;

import com.ixnelio.framework.log.Logger;

import java.io.Serializable;

import org.json.JSONObject;

public class SimpleCode implements Serializable {
	private static final long serialVersionUID = 7137930524423793641L;
    private String code;
    private String simple_code;
    
    /**
     * getString throws on a missing key. A missing "simple_code" returns an object whose code is
     * set and whose simple_code is null. A missing "code" leaves both null. Unparseable JSON
     * returns null.
     */
    public static SimpleCode fromJson(String json) {
        SimpleCode simpleCode = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            simpleCode = new SimpleCode();
            simpleCode.setCode(jsonObject.getString("code"));
            simpleCode.setSimple_code(jsonObject.getString("simple_code"));
        } catch (Exception e) {
            Logger.error("", "", e);
        }
        return simpleCode;
    }
    
    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setSimple_code(String simple_code) {
        this.simple_code = simple_code;
    }

    public String getSimple_code() {
        return simple_code;
    }

}
