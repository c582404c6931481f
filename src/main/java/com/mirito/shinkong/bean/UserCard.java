/*
 * Serializable holder for four strings named T029901 to T029904. User picks a card by T029904 and
 * returns its T029901. The fields have no @SerializedName, so Gson binds them only by exactly
 * these names.
 */
package com.mirito.shinkong.bean;

import java.io.Serializable;

public class UserCard implements Serializable {
	
	private String T029901;
	private String T029902;
	private String T029903;
	private String T029904;

	public String getT029901() {
		return T029901;
	}

	public void setT029901(String t029901) {
		T029901 = t029901;
	}

	public String getT029902() {
		return T029902;
	}

	public void setT029902(String t029902) {
		T029902 = t029902;
	}

	public String getT029903() {
		return T029903;
	}

	public void setT029903(String t029903) {
		T029903 = t029903;
	}

	public String getT029904() {
		return T029904;
	}

	public void setT029904(String t029904) {
		T029904 = t029904;
	}

}
