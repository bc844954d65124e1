/*
 * Extends UserBrief with seven more string fields and an album flag, each stored and returned
 * unchanged.
 */
package com.netease.citydate.login.bean;

/**
 * Equality, ordering and hashing are inherited and still use only uid, so two details with the
 * same uid but a different city compare equal.
 */
public class UserDetail extends UserBrief {
    /**
     * Has its own serialVersionUID; serialization writes UserBrief's non-transient fields as well
     * as these, since UserBrief is Serializable.
     */
    private static final long serialVersionUID = 7337683575270055959L;
    private String city;
    private String degree;
    private String district;
    private String income;
    private String indenty;
    private String occupation;
    private String province;
    /**
     * Defaults to false; isHasAlbum returns it as set.
     */
    private boolean hasAlbum;

    public String getCity() {
        return city;
    }

    public String getDegree() {
        return degree;
    }

    public String getDistrict() {
        return district;
    }

    public String getIncome() {
        return income;
    }

    public String getIndenty() {
        return indenty;
    }

    public String getOccupation() {
        return occupation;
    }

    public String getProvince() {
        return province;
    }

    public boolean isHasAlbum() {
        return hasAlbum;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setHasAlbum(boolean hasAlbum) {
        this.hasAlbum = hasAlbum;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public void setIndenty(String indenty) {
        this.indenty = indenty;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
