/*
 * A country for choosing a dial code, read by Gson with name_en mapped to nameEn; defaultCountry
 * builds a fresh China entry on every call, and compareTo sorts by English name.
 */
package com.mirito.shinkong.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Country implements Serializable, Comparable<Country> {
    private String name;
    @SerializedName("name_en")
    private String nameEn;
    /**
     * The dial code without the plus sign, for example "86".
     */
    private String code;

    /**
     * China, used until the user picks a country.
     */
    public static Country defaultCountry() {
        Country country = new Country();
        country.setName("中国");
        country.setNameEn("China");
        country.setCode("86");
        return country;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Orders by English name ignoring case, as CountryAdapter's section headers need.
     */
    @Override
    public int compareTo(Country another) {
        // String.valueOf turns a null name into "null", so the sort never throws; "china" and
        // "Canada" compare letter by letter ignoring case, so Canada comes first.
        return String.valueOf(nameEn).compareToIgnoreCase(String.valueOf(another.nameEn));
    }
}
