/*
 * Holds a full user profile as an ApiResult that can also be Java-serialized: many scalar fields,
 * several string lists and two derived reads. Nearly every accessor stores or returns its field
 * unchanged, with two exceptions. getLiturls chooses between fullurls and liturls by asking
 * Global.isNetworkConnected() on each call, and isShowMobileVerify turns a string into a boolean.
 * List fields start as empty ArrayLists and are shared by reference with callers, through both
 * getters and setters.
 */
package com.netease.citydate.login.bean;

import com.netease.citydate.util.Global;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * uid here is a String, unlike the long uid in UserBrief, and this class converts between the two
 * nowhere.
 */
public class UserProfile2 extends ApiResult implements Serializable {
    /**
     * Changing this value makes instances serialized under the old one fail to deserialize.
     */
    private static final long serialVersionUID = 1985106491527778526L;
    /**
     * Scalar fields start at Java defaults, with int fields at 0 and String fields at null, until
     * a setter runs.
     */
    private String account;
    private int age;
    private String aim;
    private int appstatus;
    private String apptype;
    private String area;
    private int avoirdupois;
    /**
     * bday, bmonth and byear are three independent ints; nothing here derives age from them or
     * checks that they form a real date.
     */
    private int bday;
    private String belief;
    private String bloodType;
    private int bmonth;
    private int byear;
    private String city;
    private String companyType;
    private String constellation;
    private int count;
    private String degree;
    private String district;
    private String drink;
    private int eliteStatus;
    /**
     * The two bounds are set separately, and no code here keeps embracerAgeBegin at or below
     * embracerAgeEnd.
     */
    private int embracerAgeBegin;
    private int embracerAgeEnd;
    private String embracerCity;
    private String embracerIncome;
    private String embracerMarriage;
    private String embracerProvince;
    private String embracerSex;
    private String favorEmbracer;
    private String folk;
    /**
     * hasMobile is an int kept apart from the mobile string; setting one does not update the
     * other.
     */
    private int hasMobile;
    private String house;
    /**
     * Capitalised field name, so setIDCert assigns it without this., because its parameter iDCert
     * differs in case.
     */
    private int IDCert;
    private String income;
    private String indenty;
    private String industry;
    private String intro;
    /**
     * Held as an int and returned as an int by getIsFriend, not as a boolean.
     */
    private int isFriend;
    private String lasttime;
    private String level;
    private String marriage;
    private String mobile;
    private int mylike;
    private String nativeCity;
    private String nativeProvince;
    private String nick;
    private String offStr;
    private int online;
    private String physique;
    private String province;
    /**
     * pushNonce, pushExpire and pushSign are stored as the strings given; pushExpire is never
     * parsed into a time here.
     */
    private String pushNonce;
    private String pushExpire;
    private String pushSign;
    private String school;
    private String sex;
    private String smoke;
    private int stature;
    private int status;
    private String uid;
    private String url;
    private String vehicle;
    private String zodiac;

    /**
     * Declared above its field msgFee, which Java allows because fields are visible to the whole
     * class body.
     */
    public int getMsgFee() {
        return msgFee;
    }

    /**
     * Any int is accepted, including negatives; nothing here bounds it.
     */
    public void setMsgFee(int msgFee) {
        this.msgFee = msgFee;
    }

    private String donateMesg;
    /**
     * Each list is created empty, so its getter returns an empty list, not null, until a setter
     * replaces it.
     */
    private List<String> language = new ArrayList<String>();
    private List<String> personality = new ArrayList<String>();
    private List<String> speciality = new ArrayList<String>();
    private List<String> loveViewpoint = new ArrayList<String>();
    private List<String> marriageViewpoint = new ArrayList<String>();
    private List<String> hobby = new ArrayList<String>();
    private List<String> favorSport = new ArrayList<String>();
    private List<String> favorDish = new ArrayList<String>();
    private List<String> favorPlace = new ArrayList<String>();
    /**
     * liturls and fullurls form a pair that getLiturls chooses between; fullurls also has its own
     * getter, liturls does not.
     */
    private List<String> liturls = new ArrayList<String>();
    private List<String> fullurls = new ArrayList<String>();
    /**
     * Boxed Integers, so an element may be null, and unboxing such an element throws
     * NullPointerException.
     */
    private List<Integer> pids = new ArrayList<Integer>();


    private int msgFee;//消息费
    private int photoProtect;//私密相册开关
    /**
     * Kept as a raw string with no plain getter; callers read it only through isShowMobileVerify.
     */
    private String showMobileVerify;//显示手机号码 1 显示

    /**
     * Scalar getters return the stored value directly, with no formatting or defaults of their
     * own.
     */
    public String getAccount() {
        return account;
    }

    public int getAge() {
        return age;
    }

    public String getAim() {
        return aim;
    }

    public int getAppstatus() {
        return appstatus;
    }

    public String getApptype() {
        return apptype;
    }

    public String getArea() {
        return area;
    }

    public int getAvoirdupois() {
        return avoirdupois;
    }

    public int getBday() {
        return bday;
    }

    public String getBelief() {
        return belief;
    }

    public String getBloodType() {
        return bloodType;
    }

    public int getBmonth() {
        return bmonth;
    }

    public int getByear() {
        return byear;
    }

    public String getCity() {
        return city;
    }

    public String getCompanyType() {
        return companyType;
    }

    public String getConstellation() {
        return constellation;
    }

    public int getCount() {
        return count;
    }

    public String getDegree() {
        return degree;
    }

    public String getDistrict() {
        return district;
    }

    public String getDonateMesg() {
        return donateMesg;
    }

    public String getDrink() {
        return drink;
    }

    public int getEliteStatus() {
        return eliteStatus;
    }

    public int getEmbracerAgeBegin() {
        return embracerAgeBegin;
    }

    public int getEmbracerAgeEnd() {
        return embracerAgeEnd;
    }

    public String getEmbracerCity() {
        return embracerCity;
    }

    public String getEmbracerIncome() {
        return embracerIncome;
    }

    public String getEmbracerMarriage() {
        return embracerMarriage;
    }

    public String getEmbracerProvince() {
        return embracerProvince;
    }

    public String getEmbracerSex() {
        return embracerSex;
    }

    /**
     * List getters return the live list, not a copy, so a caller adding an item changes this
     * profile.
     */
    public List<String> getFavorDish() {
        return favorDish;
    }

    public String getFavorEmbracer() {
        return favorEmbracer;
    }

    public List<String> getFavorPlace() {
        return favorPlace;
    }

    public List<String> getFavorSport() {
        return favorSport;
    }

    public String getFolk() {
        return folk;
    }

    /**
     * Returns fullurls whatever the network state, unlike getLiturls.
     */
    public List<String> getFullurls() {
        return fullurls;
    }

    public int getHasMobile() {
        return hasMobile;
    }

    public List<String> getHobby() {
        return hobby;
    }

    public String getHouse() {
        return house;
    }

    public int getIDCert() {
        return IDCert;
    }

    public String getIncome() {
        return income;
    }

    public String getIndenty() {
        return indenty;
    }

    public String getIndustry() {
        return industry;
    }

    public String getIntro() {
        return intro;
    }

    public int getIsFriend() {
        return isFriend;
    }

    public List<String> getLanguage() {
        return language;
    }

    public String getLasttime() {
        return lasttime;
    }

    public String getLevel() {
        return level;
    }

    /**
     * Chooses on every call: when Global.isNetworkConnected() is true it returns fullurls,
     * otherwise liturls. For example, with fullurls [a] and liturls [b], a connected device gets
     * [a] and an offline one gets [b]; a list passed to setLiturls is seen only while offline.
     */
    public List<String> getLiturls() {
        if (Global.isNetworkConnected()) {
            return fullurls;
        } else {
            return liturls;
        }
    }

    public int getMylike() {
        return mylike;
    }

    public List<String> getLoveViewpoint() {
        return loveViewpoint;
    }

    public String getMarriage() {
        return marriage;
    }

    public List<String> getMarriageViewpoint() {
        return marriageViewpoint;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNativeCity() {
        return nativeCity;
    }

    public String getNativeProvince() {
        return nativeProvince;
    }

    public String getNick() {
        return nick;
    }

    public String getOffStr() {
        return offStr;
    }

    public int getOnline() {
        return online;
    }

    public List<String> getPersonality() {
        return personality;
    }

    public int getPhotoProtect() {
        return photoProtect;
    }

    public String getPhysique() {
        return physique;
    }

    public List<Integer> getPids() {
        return pids;
    }

    public String getProvince() {
        return province;
    }

    public String getPushExpire() {
        return pushExpire;
    }

    public String getPushNonce() {
        return pushNonce;
    }

    public String getPushSign() {
        return pushSign;
    }

    public String getSchool() {
        return school;
    }

    public String getSex() {
        return sex;
    }

    public String getSmoke() {
        return smoke;
    }

    public List<String> getSpeciality() {
        return speciality;
    }

    public int getStature() {
        return stature;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns the String uid, which stays null until setUid runs.
     */
    public String getUid() {
        return uid;
    }

    public String getUrl() {
        return url;
    }

    public String getVehicle() {
        return vehicle;
    }

    public String getZodiac() {
        return zodiac;
    }

    /**
     * True only when the string equals "1" exactly; null, "0", " 1" or "true" all give false, and
     * calling equals on the literal avoids a NullPointerException when the field is null.
     */
    public boolean isShowMobileVerify() {
        return "1".equals(showMobileVerify);
    }



    /**
     * Setters store the argument as is; null and empty strings are accepted.
     */
    public void setAccount(String account) {
        this.account = account;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAim(String aim) {
        this.aim = aim;
    }

    public void setAppstatus(int appstatus) {
        this.appstatus = appstatus;
    }

    public void setApptype(String apptype) {
        this.apptype = apptype;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setAvoirdupois(int avoirdupois) {
        this.avoirdupois = avoirdupois;
    }

    /**
     * No range check: a bday of 0 or 40 is stored unchanged.
     */
    public void setBday(int bday) {
        this.bday = bday;
    }

    public void setBelief(String belief) {
        this.belief = belief;
    }

    public void setBloodType(String bloodType) {
        this.bloodType = bloodType;
    }

    public void setBmonth(int bmonth) {
        this.bmonth = bmonth;
    }

    public void setByear(int byear) {
        this.byear = byear;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCompanyType(String companyType) {
        this.companyType = companyType;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    /**
     * count is set only here and read only through getCount; nothing in this class increments it.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setDonateMesg(String donateMesg) {
        this.donateMesg = donateMesg;
    }

    public void setDrink(String drink) {
        this.drink = drink;
    }

    public void setEliteStatus(int eliteStatus) {
        this.eliteStatus = eliteStatus;
    }

    /**
     * Setting the begin bound leaves embracerAgeEnd untouched.
     */
    public void setEmbracerAgeBegin(int embracerAgeBegin) {
        this.embracerAgeBegin = embracerAgeBegin;
    }

    public void setEmbracerAgeEnd(int embracerAgeEnd) {
        this.embracerAgeEnd = embracerAgeEnd;
    }

    public void setEmbracerCity(String embracerCity) {
        this.embracerCity = embracerCity;
    }

    public void setEmbracerIncome(String embracerIncome) {
        this.embracerIncome = embracerIncome;
    }

    public void setEmbracerMarriage(String embracerMarriage) {
        this.embracerMarriage = embracerMarriage;
    }

    public void setEmbracerProvince(String embracerProvince) {
        this.embracerProvince = embracerProvince;
    }

    public void setEmbracerSex(String embracerSex) {
        this.embracerSex = embracerSex;
    }

    /**
     * List setters keep the given reference without copying; passing null replaces the empty
     * default, so the matching getter then returns null.
     */
    public void setFavorDish(List<String> favorDish) {
        this.favorDish = favorDish;
    }

    public void setFavorEmbracer(String favorEmbracer) {
        this.favorEmbracer = favorEmbracer;
    }

    public void setFavorPlace(List<String> favorPlace) {
        this.favorPlace = favorPlace;
    }

    public void setFavorSport(List<String> favorSport) {
        this.favorSport = favorSport;
    }

    public void setFolk(String folk) {
        this.folk = folk;
    }

    /**
     * Replacing fullurls changes what getLiturls returns while the network is connected.
     */
    public void setFullurls(List<String> fullurls) {
        this.fullurls = fullurls;
    }

    /**
     * Does not touch mobile; the two stay independent.
     */
    public void setHasMobile(int hasMobile) {
        this.hasMobile = hasMobile;
    }

    public void setHobby(List<String> hobby) {
        this.hobby = hobby;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    /**
     * The parameter iDCert differs from the field IDCert only in case, so the plain assignment
     * reaches the field.
     */
    public void setIDCert(int iDCert) {
        IDCert = iDCert;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public void setIndenty(String indenty) {
        this.indenty = indenty;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * Takes an int, so callers pass a number rather than a boolean; no value is checked.
     */
    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }

    public void setLanguage(List<String> language) {
        this.language = language;
    }

    public void setLasttime(String lasttime) {
        this.lasttime = lasttime;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * Read back only through getLiturls, and only when Global.isNetworkConnected() is false.
     */
    public void setLiturls(List<String> liturls) {
        this.liturls = liturls;
    }

    public void setLoveViewpoint(List<String> loveViewpoint) {
        this.loveViewpoint = loveViewpoint;
    }

    public void setMarriage(String marriage) {
        this.marriage = marriage;
    }

    public void setMarriageViewpoint(List<String> marriageViewpoint) {
        this.marriageViewpoint = marriageViewpoint;
    }

    /**
     * Does not update hasMobile.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMylike(int mylike) {
        this.mylike = mylike;
    }

    public void setNativeCity(String nativeCity) {
        this.nativeCity = nativeCity;
    }

    public void setNativeProvince(String nativeProvince) {
        this.nativeProvince = nativeProvince;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setOffStr(String offStr) {
        this.offStr = offStr;
    }

    /**
     * online is an int, like isFriend and hasMobile; none of them is limited to 0 or 1 here.
     */
    public void setOnline(int online) {
        this.online = online;
    }

    public void setPersonality(List<String> personality) {
        this.personality = personality;
    }

    /**
     * photoProtect is an int; no value is checked against any set of allowed states.
     */
    public void setPhotoProtect(int photoProtect) {
        this.photoProtect = photoProtect;
    }

    public void setPhysique(String physique) {
        this.physique = physique;
    }

    /**
     * Stores the list by reference, so later changes made by the caller show up in getPids.
     */
    public void setPids(List<Integer> pids) {
        this.pids = pids;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * pushExpire is stored as a string, so any format passes through unchanged.
     */
    public void setPushExpire(String pushExpire) {
        this.pushExpire = pushExpire;
    }

    public void setPushNonce(String pushNonce) {
        this.pushNonce = pushNonce;
    }

    public void setPushSign(String pushSign) {
        this.pushSign = pushSign;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSmoke(String smoke) {
        this.smoke = smoke;
    }

    public void setSpeciality(List<String> speciality) {
        this.speciality = speciality;
    }

    public void setStature(int stature) {
        this.stature = stature;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Accepts any string, including one that is not numeric.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public void setZodiac(String zodiac) {
        this.zodiac = zodiac;
    }
}
