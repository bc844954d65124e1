/*
 * Describes one lookup server endpoint and parses the server list response into address lists
 * keyed by network type. parseServerAddresses reads a top-level "prefer" and a "servers" array,
 * then files each host under IPv4, IPv6 and a combined list. toAddressString then builds the
 * host:port text used to reach a chosen server. Instances travel between processes through the
 * Parcel constructor and writeToParcel, which must keep the same field order.
 */
package com.netease.httpdns.module;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import lib.core.common.base.log.Logger;
import lib.core.httpdns.util.IpUtil;
import lib.core.httpdns.util.LoggerHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerAddress implements Parcelable {

    private String host;

    private String port;

    private String prefer;

    private String extra;

    public ServerAddress(String host, String port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Reads fields in the order writeToParcel writes them, so the two must change together.
     */
    protected ServerAddress(Parcel in) {
        host = in.readString();
        port = in.readString();
        prefer = in.readString();
        extra = in.readString();
    }

    public ServerAddress(String host, String port, String prefer) {
        this.host = host;
        this.port = port;
        this.prefer = prefer;
    }

    /**
     * Returns null for an empty body, text that is not a JSON object, or a missing "servers"
     * array. Otherwise the map always holds all three keys, and their lists may be empty.
     */
    public static Map<NetworkType, List<ServerAddress>> parseServerAddresses(String response) {

        Logger logger = LoggerHolder.logger;
        if (logger.isEnabled()) {
            logger.log("[ServerAddress]getServerAddressesFromResponse , /s response is : " + response);
        }
        if (android.text.TextUtils.isEmpty(response)) {
            return null;
        }

        JSONObject realResponse;
        try {
            realResponse = new JSONObject(response);
        } catch (JSONException e) {
            logger = LoggerHolder.logger;
            if (logger.isEnabled()) {
                logger.log("[ServerAddress] getServerAddressesFromResponse parse error : parse server address failed !");
            }
            return null;
        }
        // The single top-level "prefer" value is copied into every server built below.
        String prefer = realResponse.optString("prefer");
        JSONArray servers = realResponse.optJSONArray("servers");
        if (servers == null) {
            return null;
        }

        int length = servers.length();
        List<ServerAddress> ipv4ServerAddresses = new ArrayList<>();
        List<ServerAddress> ipv6ServerAddresses = new ArrayList<>();
        List<ServerAddress> ipv4_ipv6ServerAddresses = new ArrayList<>();

        Map<NetworkType, List<ServerAddress>> map = new HashMap<>();
        for (int i = 0; i < length;
             i++) {
            ServerAddress serverAddress;
            JSONObject jsonObject = servers.optJSONObject(i);
            String serverIps = jsonObject.optString("host");
            String port = jsonObject.optString("port");
            serverAddress = new ServerAddress(serverIps, port, prefer);
            // A host that passes neither address check, such as a name, lands only in the combined
            // list. A valid IPv4 host goes into both the IPv4 list and the combined list.
            if (IpUtil.isIpv6(serverIps)) {
                ipv6ServerAddresses.add(serverAddress);
            }
            if (IpUtil.isIpv4(serverIps)) {
                ipv4ServerAddresses.add(serverAddress);
            }
            ipv4_ipv6ServerAddresses.add(serverAddress);
        }
        map.put(NetworkType.NETWORK_IPV4, ipv4ServerAddresses);
        map.put(NetworkType.NETWORK_IPV6, ipv6ServerAddresses);
        map.put(NetworkType.NETWORK_IPV4_AND_IPV6, ipv4_ipv6ServerAddresses);
        return map;
    }

    public String getPrefer() {
        return prefer;
    }

    /**
     * 端口固定为 443。
     *
     * @return 返回ip:端口号
     */
    public String toAddressString(boolean networkIsIPv6) {

        if (TextUtils.isEmpty(this.getHost())) {
            return null;
        }

        String host = networkIsIPv6 ? "[" + this.getHost() + "]" : this.getHost();
        // This also stores "443" into the port field, so later toString and parcel output carry
        // 443 instead of the parsed port.
        port = "443";
        return host + ":" + port;

    }

    public String getHost() {
        return host;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("port", port);
            jsonObject.put("host", host);
            jsonObject.put("prefer", prefer);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * The field order here must match the Parcel constructor above.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(host);
        dest.writeString(port);
        dest.writeString(prefer);
        dest.writeString(extra);
    }

    public static final Creator<ServerAddress> CREATOR = new Creator<ServerAddress>() {
        @Override
        public ServerAddress createFromParcel(Parcel in) {
            return new ServerAddress(in);
        }

        @Override
        public ServerAddress[] newArray(int size) {
            return new ServerAddress[size];
        }
    };
}
