// Stand-in for the httpdns SDK's NetworkType (package of the tree's ServerAddress).
package com.netease.httpdns.module;

/**
 * Which IP families a server address list serves.
 */
public enum NetworkType {
    NETWORK_IPV4, NETWORK_IPV6, NETWORK_IPV4_AND_IPV6
}
