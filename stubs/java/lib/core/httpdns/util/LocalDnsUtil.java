// Stand-in for the httpdns core's LocalDnsUtil: the system resolver.
package lib.core.httpdns.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * The system resolver's addresses for a host; none when it cannot resolve.
 */
public class LocalDnsUtil {
    public static List<String> resolve(String host) {
        List<String> ips = new ArrayList<>();
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                ips.add(address.getHostAddress());
            }
        } catch (UnknownHostException e) {
            return ips;
        }
        return ips;
    }
}
