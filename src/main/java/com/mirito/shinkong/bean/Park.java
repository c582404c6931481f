/*
 * Builds Park objects from org.json data. parse reads the value under "T4212", which may be an
 * array or a single object, and both paths end in fromJson for each entry. Every step catches any
 * exception and logs it through Logger, so callers get null or a partly filled result instead of
 * an exception.
 */
package com.mirito.shinkong.bean;

import com.ixnelio.framework.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Park implements Serializable {
	private String id;
	private String name;
	/**
	 * Holds the parsed value after it has been divided by 100.
	 */
	private int count ;
	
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
    public int getCount() {
        return count;
    }
    public void setCount(int count) {
        this.count = count;
    }
    
    /**
     * A missing or non-numeric "T421208" makes Integer.parseInt throw, and the catch then returns
     * the park with its name set and count left at 0. Example: "2500" gives 25, while "250" gives
     * 2 because integer division drops the remainder.
     */
    public static Park fromJson(JSONObject obj) {
		Park park = null;
		try {
			park = new Park();
			park.setName(obj.optString("T421203"));
			park.setCount(Integer.parseInt(obj.optString("T421208"))/100);
		} catch (Exception e) {
			Logger.error("", "", e);
		}
		return park;
	}
    
    /**
     * The list stays null when str is not valid JSON, has no "T4212" key, or that key holds
     * neither an array nor an object. A lone object is wrapped in a one-element list, so callers
     * handle a List in both shapes.
     */
    public static List<Park> parse(String str){
        List<Park> list = null;
        try {
            JSONObject jsonObj = new JSONObject(str);
            Object obj = jsonObj.get("T4212");
            if(obj instanceof JSONArray) {
                JSONArray jsonArr = (JSONArray) obj;
                list = fromArray(jsonArr);
            }else if(obj instanceof JSONObject){
                JSONObject result = (JSONObject) obj;
                list = new ArrayList<Park>();
                Park park = Park.fromJson(result);
                list.add(park);
            }
            
        } catch (Exception e) {
            Logger.error("", "", e);
        }
        return list;
    }
	
	/**
	 * If an element is not a JSONObject, getJSONObject throws and the returned list holds only the
	 * parks added before it.
	 */
	public static List<Park> fromArray(JSONArray arr) {
		List<Park> list = null;
		try {
			list = new ArrayList<Park>();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				list.add(Park.fromJson(obj));
			}
		} catch (Exception e) {
			Logger.error("", "", e);
		}
		return list;
	}
	
	
  
}
