// Stand-in for the httpdns core's IpUtil: tells IPv4 and IPv6 literals apart (no lookups).
package lib.core.httpdns.util;

public class IpUtil {
    private static final String OCTET = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";

    public static boolean isIpv4(String ip) {
        return ip != null && ip.matches(OCTET + "(\\." + OCTET + "){3}");
    }

    /** Eight hex groups, or fewer with one "::". */
    public static boolean isIpv6(String ip) {
        if (ip == null || ip.indexOf(':') < 0) {
            return false;
        }
        String[] halves = ip.split("::", -1);
        if (halves.length > 2) {
            return false;
        }
        int groups = 0;
        for (String half : halves) {
            if (half.isEmpty()) {
                continue;
            }
            for (String group : half.split(":", -1)) {
                if (!group.matches("[0-9a-fA-F]{1,4}")) {
                    return false;
                }
                groups++;
            }
        }
        return halves.length == 2 ? groups < 8 : groups == 8;
    }
}
