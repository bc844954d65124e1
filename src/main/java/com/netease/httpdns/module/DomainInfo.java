/*
 * Holds one domain's resolved addresses and cache timing, built from a JSON lookup response,
 * copied from another instance, or passed across processes as a Parcel. parseAll splits a
 * response's "data" object into one entry per domain key through fromJson, which keeps only valid
 * IPv4 and IPv6 strings and stamps a refresh time. Callers judge freshness with isNearlyExpired
 * and isCacheExpired, which read the user-defined TTL from the HttpDnsService config. The merge
 * methods fill useIps. Address lists are held as synchronized wrappers, and writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package com.netease.httpdns.module;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import lib.core.common.base.log.Logger;
import lib.core.httpdns.HttpDnsService;
import lib.core.httpdns.log.HttpDnsLog;
import lib.core.httpdns.util.CollectionUtil;
import lib.core.httpdns.util.IpUtil;
import lib.core.httpdns.util.LocalDnsUtil;
import lib.core.httpdns.util.LoggerHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DomainInfo implements Parcelable {

    /**
     * 域名
     */
    private String domain;

    /**
     * ipv4 列表
     */
    private List<String> ips;

    /**
     * ipv6 列表
     */
    private List<String> ipv6Ips;

    /**
     * ip 理论上是个List
     */
    private List<String> useIps;

    /**
     * 更新时间
     */
    private long refreshTime;

    /**
     * 过期时间
     */
    private long ttl;

    /**
     * 优先使用的协议
     */
    private String prefer;

    private boolean score;

    /**
     * Never read from JSON by fromJson. It gets a value only from its setter, the copy constructor
     * or a parcel, and toString leaves it out.
     */
    private int ipv6ScoreDelay;

    private int ipv4ScoreDelay;

    /**
     * parseAll overwrites whatever fromJson read here with the caller's network type.
     */
    private String networkType;

    /**
     * Chooses between isLocalUsable and isNonLocalUsable when useIps is empty. toString leaves it
     * out.
     */
    private boolean local;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any change to one side must be
     * mirrored on the other, or every later field is misread.
     */
    protected DomainInfo(Parcel in) {
        domain = in.readString();
        ips = in.createStringArrayList();
        ipv6Ips = in.createStringArrayList();
        useIps = in.createStringArrayList();
        ttl = in.readLong();
        refreshTime = in.readLong();
        score = in.readByte() != 0;
        prefer = in.readString();
        ipv4ScoreDelay = in.readInt();
        ipv6ScoreDelay = in.readInt();
        local = in.readByte() != 0;
        networkType = in.readString();
    }

    /**
     * A null source leaves every field at its default. A list that is null or empty in the source
     * stays null here.
     */
    public DomainInfo(DomainInfo domainInfo) {
        if (null == domainInfo) {
            return;
        }
        domain = domainInfo.domain;
        ttl = domainInfo.ttl;
        refreshTime = domainInfo.refreshTime;
        prefer = domainInfo.prefer;
        score = domainInfo.score;
        ipv4ScoreDelay = domainInfo.ipv4ScoreDelay;
        ipv6ScoreDelay = domainInfo.ipv6ScoreDelay;
        local = domainInfo.local;
        networkType = domainInfo.networkType;
        if (null != domainInfo.ips && domainInfo.ips.size() > 0) {
            // synchronizedList wraps rather than copies, so this instance shares the source's
            // backing list, and changes through either show in both.
            ips = Collections.synchronizedList(domainInfo.ips);
        }
        if (null != domainInfo.ipv6Ips && domainInfo.ipv6Ips.size() > 0) {
            ipv6Ips = Collections.synchronizedList(domainInfo.ipv6Ips);
        }
        if (null != domainInfo.useIps && domainInfo.useIps.size() > 0) {
            useIps = Collections.synchronizedList(domainInfo.useIps);
        }
    }

    /**
     * Returns null for an empty response, for text that is not a JSON object, or when there is no
     * "data" object.
     */
    private static JSONObject parseData(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject objectResponse = new JSONObject(response);
            return objectResponse.optJSONObject("data");
        } catch (JSONException e) {
            return null;
        }
    }

    public static DomainInfo fromJson(JSONObject data, String domainName) {
        if (data == null) {
            return null;
        }
        // The default -2 means a missing ttl makes isCacheExpired true at once when no user TTL
        // overrides it, since the expiry then falls 2000 ms before the refresh time.
        long ttl = data.optLong("ttl", -2);
        long refreshTime = data.optLong("refreshTime");
        String prefer = data.optString("prefer");
        boolean score = data.optBoolean("score");
        int ipv4ScoreDelay = data.optInt("ipv4ScoreDelay");
        JSONArray ips = data.optJSONArray("ip");
        JSONArray ipv6Ips = data.optJSONArray("ipv6");
        JSONArray useIps = data.optJSONArray("useIp");
        String networkType = data.optString("networkType");
        DomainInfo domainInfo = new DomainInfo();
        // A missing or zero refreshTime is replaced by the current time, so a fresh response
        // counts from the moment it is parsed.
        domainInfo.setRefreshTime(refreshTime == 0 ? System.currentTimeMillis() : refreshTime);
        domainInfo.setDomain(domainName);
        domainInfo.setPrefer(prefer);
        domainInfo.setScore(score);
        domainInfo.setIpv4ScoreDelay(ipv4ScoreDelay);
        domainInfo.setNetworkType(networkType);
        List<String> ipv4List = new ArrayList<>();
        List<String> ipv6List = new ArrayList<>();
        List<String> useIpsList = new ArrayList<>();
        domainInfo.setTtl(ttl);
        // Entries that are empty or fail the IPv6 check are dropped. If none pass, setIpv6Ips
        // ignores the empty list and the field stays null.
        if (ipv6Ips != null && ipv6Ips.length() > 0) {
            int length = ipv6Ips.length();
            String ip;
            for (int i = 0; i < length; i++) {
                ip = ipv6Ips.optString(i);
                if (!TextUtils.isEmpty(ip) && IpUtil.isIpv6(ip))
                    ipv6List.add(ip);
            }
            domainInfo.setIpv6Ips(ipv6List);
        }
        if (ips != null && ips.length() > 0) {
            int length = ips.length();
            String ip;
            for (int i = 0; i < length; i++) {
                ip = ips.optString(i);
                if (!TextUtils.isEmpty(ip) && IpUtil.isIpv4(ip))
                    ipv4List.add(ip);
            }
            domainInfo.setIps(ipv4List);
        }
        // useIp entries are copied as they are, with no address check.
        if (useIps != null && useIps.length() > 0) {
            int length = useIps.length();
            for (int i = 0; i < length; i++)
                useIpsList.add(useIps.optString(i));
            domainInfo.setUseIps(useIpsList);
        }
        // An entry with only useIp addresses, or with no valid addresses at all, is rejected as a
        // whole.
        if (ipv4List.isEmpty() && ipv6List.isEmpty())
            return null;
        return domainInfo;
    }

    /**
     * Expects a body like {"data":{"a.com":{...},"b.com":{...}}}. Returns null for an empty body
     * or one with no "data" object. Returns an empty list when no domain yields a usable entry.
     */
    public static List<DomainInfo> parseAll(String response, String networkType) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        List<DomainInfo> domainInfos = new ArrayList<>();
        JSONObject data = parseData(response);
        if (data == null) return null;
        String domainName;
        DomainInfo domainInfo;
        JSONObject singleData;
        for (Iterator<String> iterator = data.keys(); iterator.hasNext(); ) {
            domainName = iterator.next();
            singleData = data.optJSONObject(domainName);
            // Keys whose value is not a JSON object are skipped, and so are entries that fromJson
            // rejects.
            if (null != singleData) {
                domainInfo = fromJson(singleData, domainName);
                if (null != domainInfo) {
                    domainInfo.setNetworkType(networkType);
                    domainInfos.add(domainInfo);
                }
            }
        }
        return domainInfos;
    }

    public void setNetworkType(String type) {
        this.networkType = type;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setRefreshTime(long refreshTime) {
        this.refreshTime = refreshTime;
    }

    public void setScore(boolean score) {
        this.score = score;
    }

    public void setIpv6ScoreDelay(int ipv6ScoreDelay) {
        this.ipv6ScoreDelay = ipv6ScoreDelay;
    }

    public DomainInfo() {
    }


    public DomainInfo setPrefer(String prefer) {
        this.prefer = prefer;
        return this;
    }


    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    /**
     * Matching uses List.contains, so it compares exact strings. A null or empty useIps never
     * matches.
     */
    public boolean containsUseIp(String ip) {
        if (this.useIps == null || this.useIps.size() == 0) {
            return false;
        } else {
            return this.useIps.contains(ip);
        }
    }

    public List<String> getUseIps() {
        return useIps;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<String> getIps() {
        return ips;
    }

    public int getIpv4ScoreDelay() {
        return ipv4ScoreDelay;
    }

    public List<String> getIpv6Ips() {
        return ipv6Ips;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getPrefer() {
        return prefer;
    }

    public long getTtl() {
        return ttl;
    }

    public boolean isUseIpEmpty() {
        return CollectionUtil.isEmpty(this.useIps);
    }

    /**
     * Indicate whether this domain is nearly expired (more than 90% units of ttl).
     *
     * @return True if nearly expired, false if not.
     */
    public boolean isNearlyExpired() {
        // A config value of -1 turns expiry off. Any other value that is zero or below falls back
        // to the server ttl. For example, refreshTime 1000000 with ttl 60 gives 1000000 + 60 ×
        // 1000 × 0.9 = 1054000 ms, after which this returns true.
        long userDefinedTTL = HttpDnsService.getInstance().getConfig().getUserDefinedTtl();
        if (userDefinedTTL == -1) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        if (userDefinedTTL <= 0) {
            userDefinedTTL = ttl;
        }
        double expireTime = refreshTime + userDefinedTTL * 1000L * 0.9;
        return expireTime <= currentTime;
    }

    public boolean isCacheExpired() {
        long userDefinedTTL = HttpDnsService.getInstance().getConfig().getUserDefinedTtl();
        if (userDefinedTTL == -1) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        // Same fallback as isNearlyExpired, but it uses the whole TTL. With refreshTime 1000000
        // and ttl 60, the entry expires at 1060000 ms.
        long effectiveTtl = userDefinedTTL > 0 ? userDefinedTTL : ttl;
        Logger logger = LoggerHolder.logger;
        if (logger.isEnabled()) {
            logger.log("[DomainInfo]isCacheExpires domain: " + getDomain()
                    + " ,userDefinedTll : " + userDefinedTTL
                    + " ,ttl: " + ttl + ", refreshTime : " + refreshTime + " , currentTime : " + currentTime);
        }
        // TTL values are in seconds and the times are in milliseconds, hence the factor of 1000.
        long expireTime = refreshTime + effectiveTtl * 1000L;
        return expireTime <= currentTime;
    }

    public boolean getScore() {
        return score;
    }

    public boolean isNonLocalUsable() {
        return this.isUseIpEmpty() && !this.local;
    }

    public boolean isLocalUsable() {
        return this.isUseIpEmpty() && this.local;
    }

    /**
     * With a non-empty domain, useIps is created even when there are no IPv4 addresses, so it is
     * never null afterwards. Addresses are appended only if not already present, so calling this
     * before or after mergeIpv6IntoUseIps decides which family comes first.
     */
    public void mergeIpsIntoUseIps() {
        if (TextUtils.isEmpty(domain)) {
            return;
        }
        if (useIps == null) {
            useIps = Collections.synchronizedList(new ArrayList<String>());
        }
        if (this.ips == null || this.ips.size() <= 0) {
            return;
        }
        for (String ip : this.ips) {
            if (!containsUseIp(ip)) useIps.add(ip);
        }
    }

    public void mergeIpv6IntoUseIps() {
        if (TextUtils.isEmpty(domain)) {
            return;
        }
        if (useIps == null) {
            useIps = Collections.synchronizedList(new ArrayList<String>());
        }
        if (this.ipv6Ips == null || this.ipv6Ips.size() <= 0) {
            return;
        }
        for (String ip : this.ipv6Ips) {
            if (!containsUseIp(ip)) useIps.add(ip);
        }
    }

    /**
     * Resolves through LocalDnsUtil on the calling thread and merges the results into useIps. If
     * useIps is still null, the resolved list is wrapped as it is, without removing duplicates
     * within it.
     */
    public void mergeLocalDnsIntoUseIps() {
        if (TextUtils.isEmpty(domain)) {
            return;
        }
        List ips = LocalDnsUtil.resolve(domain);
        if ((ips == null) || (ips.size() == 0)) return;
        HttpDnsLog.log("mergeLocalDNSResult ," + "get LocalDns ips: " + ips.toString());
        if (useIps == null) {
            useIps = Collections.synchronizedList(ips);
        } else {
            for (String ip : (List<String>) ips) {
                if (!containsUseIp(ip))
                    useIps.add(ip);
            }
        }
    }

    /**
     * Writes the same "ip", "ipv6" and "useIp" keys that fromJson reads, leaving out empty lists,
     * so the data part can be parsed back. The domain name must then be passed in separately.
     */
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("domain", domain);
            jsonObject.put("refreshTime", refreshTime);
            jsonObject.put("score", score);
            jsonObject.put("prefer", prefer);
            jsonObject.put("ipv4ScoreDelay", ipv4ScoreDelay);
            jsonObject.put("networkType", networkType);
            jsonObject.put("ttl", ttl);
            if (!CollectionUtil.isEmpty(ips))
                jsonObject.put("ip", new JSONArray(ips));
            if (!CollectionUtil.isEmpty(ipv6Ips))
                jsonObject.put("ipv6", new JSONArray(ipv6Ips));
            if (!CollectionUtil.isEmpty(useIps))
                jsonObject.put("useIp", new JSONArray(useIps));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Null or empty input is ignored, so this cannot clear useIps. The given list is wrapped, not
     * copied.
     */
    public void setUseIps(List<String> useIps) {
        if (useIps != null && !useIps.isEmpty()) {
            this.useIps = Collections.synchronizedList(useIps);
        }
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(domain);
        dest.writeStringList(ips);
        dest.writeStringList(ipv6Ips);
        dest.writeStringList(useIps);
        dest.writeLong(ttl);
        dest.writeLong(refreshTime);
        dest.writeByte((byte) (score ? 1 : 0));
        dest.writeString(prefer);
        dest.writeInt(ipv4ScoreDelay);
        dest.writeInt(ipv6ScoreDelay);
        dest.writeByte((byte) (local ? 1 : 0));
        dest.writeString(networkType);
    }

    public static final Creator<DomainInfo> CREATOR = new Creator<DomainInfo>() {
        @Override
        public DomainInfo createFromParcel(final Parcel in) {
            return new DomainInfo(in);
        }

        @Override
        public DomainInfo[] newArray(final int size) {
            return new DomainInfo[size];
        }
    };

    /**
     * Null or empty input is ignored and leaves the previous list in place. A non-empty list is
     * wrapped, not copied.
     */
    public void setIps(List<String> ips) {
        if (ips == null || ips.isEmpty()) {
            return;
        }
        this.ips = Collections.synchronizedList(ips);
    }


    public void setIpv4ScoreDelay(final int ipv4ScoreDelay) {
        this.ipv4ScoreDelay = ipv4ScoreDelay;
    }

    public void setIpv6Ips(List<String> ipv6Ips) {
        if (ipv6Ips == null || ipv6Ips.isEmpty()) {
            return;
        }
        this.ipv6Ips = Collections.synchronizedList(ipv6Ips);
    }

}
