/*
 * Serializable member record mapped by Gson from the coded keys in @SerializedName. Four fields
 * carry no annotation: score, scoreExpired, isQuickLogin and rights. Beyond plain accessors it
 * derives display values. The card number prefers a card flagged "R" in cards, the shown name
 * falls back from phone to that card number, and sex and address become display strings.
 * loginResult also serves as the status code tested by isSuceed and isSessionTimeout.
 */
package com.mirito.shinkong.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class User implements Serializable {
	private static final long serialVersionUID = -5286096859502269561L;
	@SerializedName("T0205")
	private String id;// 会员ID
	@SerializedName("T0233")
	private String name; // 会员姓名
	@SerializedName("T0200")
	private String membershipCardNumber;// 会员卡号-数据中会携带此字段，但是不一定是这个字段的值。
	@SerializedName("T0202")
	private String cardNumber;
	@SerializedName("T0203")
	private String phone; // 手机号码
	@SerializedName("T0204")
	private String birth; // 出生日期
	@SerializedName("T0237")
	private String email; // 通讯邮箱
	@SerializedName("T0239")
	private String address; // 通讯地址
	private String score; // 积分余额
	private String scoreExpired; // 积分过期
	@SerializedName("T0232")
	private String passwordEncode; // 加密密码
	@SerializedName("T3900")
	private String loginResult; // 会员登陆返回码

	private boolean isQuickLogin = false;
	@SerializedName("T0234")
	private String sexy;
	@SerializedName("simple_code")
	private String simpleCode;
	@SerializedName("T0251")
	private String level;
	private String rights;
	/**
	 * getMembershipCardNumber scans this list for the entry whose T029904 is "R".
	 */
	@SerializedName("T0299")
	private List<UserCard> cards;
	@SerializedName("area")
	private String province;
	@SerializedName("street")
	private String street;
	@SerializedName("follow_shops")
	private List<String> followShops;

	@SerializedName("first_login")
	private boolean isFirstLogin = false;

	@SerializedName("T0227")
	private String registeDate;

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

	/**
	 * Returns T029901 of the first card whose T029904 equals "R". The stored membershipCardNumber
	 * comes back only when cards is null or has no such entry. Example: cards [{T029904 "P"},
	 * {T029904 "R", T029901 "A1"}] gives "A1", whatever the stored field holds.
	 */
	public String getMembershipCardNumber() {
		if (cards != null) {
			for (UserCard userCard : cards) {
				if ("R".equals(userCard.getT029904())) {
					return userCard.getT029901();
				}
			}
		}
		return membershipCardNumber;
	}

	public void setMembershipCardNumber(String membershipCardNumber) {
		this.membershipCardNumber = membershipCardNumber;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLoginResult() {
		return loginResult;
	}

	public void setLoginResult(String loginResult) {
		this.loginResult = loginResult;
	}

	public String getSexy() {
		return sexy;
	}

	public void setSexy(String sexy) {
		this.sexy = sexy;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getScoreExpired() {
		return scoreExpired;
	}

	public void setScoreExpired(String scoreExpired) {
		this.scoreExpired = scoreExpired;
	}

	public String getPasswordEncode() {
		return passwordEncode;
	}

	public void setPasswordEncode(String passwordEncode) {
		this.passwordEncode = passwordEncode;
	}

	public String getSimpleCode() {
		return simpleCode;
	}

	public void setSimpleCode(String simpleCode) {
		this.simpleCode = simpleCode;
	}

	public boolean isQuickLogin() {
		return isQuickLogin;
	}

	public void setQuickLogin(boolean isQuickLogin) {
		this.isQuickLogin = isQuickLogin;
	}

	public List<UserCard> getCards() {
		return cards;
	}

	public void setCards(List<UserCard> cards) {
		this.cards = cards;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getRights() {
		return rights;
	}

	public void setRights(String rights) {
		this.rights = rights;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public List<String> getFollowShops() {
		return followShops;
	}

	public void setFollowShops(List<String> followShops) {
		this.followShops = followShops;
	}

	public boolean isFirstLogin() {
		return isFirstLogin;
	}

	public void setFirstLogin(boolean isFirstLogin) {
		this.isFirstLogin = isFirstLogin;
	}

	public String getRegisteDate() {
		return registeDate;
	}

	public void setRegisteDate(String registeDate) {
		this.registeDate = registeDate;
	}

	/**
	 * Uses the same success rule as UmallResult: loginResult must equal "00".
	 */
	public boolean isSuceed() {
		return "00".equals(loginResult);
	}

	/**
	 * "14" must match exactly, while "N1" matches in any letter case, so "n1" also counts.
	 */
	public boolean isSessionTimeout() {
		return "14".equals(loginResult)
				|| "N1".equalsIgnoreCase(loginResult);
	}

	/**
	 * Only an exact "G" in level qualifies; null or lowercase gives false.
	 */
	public boolean isVVIP() {
		return "G".equals(level);
	}

	/**
	 * True only when getShowSexy maps sexy to one of its two named values, so null or any unlisted
	 * code gives false.
	 */
	public boolean isSexyAvailable() {
		String sexyShow = getShowSexy();
		return "男".equals(sexyShow) || "女".equals(sexyShow);
	}

	/**
	 * Accepts both letter and digit codes: "M" or "1" gives 男, "F" or "2" gives 女, and anything
	 * else, null included, gives 保密.
	 */
	public String getShowSexy() {
		if ("M".equals(sexy) || "1".equals(sexy)) {
			return "男";
		} else if ("F".equals(sexy) || "2".equals(sexy)) {
			return "女";
		} else {
			return "保密";
		}
	}

	/**
	 * Joins province and street with no separator and skips null or empty parts. With both missing
	 * the result is an empty string, never null.
	 */
	public String getShowAddress() {
		String address = "";
		if (!TextUtils.isEmpty(province)) {
			address += province;
		}
		if (!TextUtils.isEmpty(street)) {
			address += street;
		}
		return address;
	}

	/**
	 * Phone wins when it is non-empty; otherwise the number from getMembershipCardNumber is shown,
	 * which may itself be null.
	 */
	public String getShowName() {
		if (!TextUtils.isEmpty(phone)) {
			return phone;
		}
		return getMembershipCardNumber();
	}
}
