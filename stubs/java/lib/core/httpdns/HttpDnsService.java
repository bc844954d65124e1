// Stand-in for the httpdns core's HttpDnsService: only its config.
package lib.core.httpdns;

/**
 * Only the config, whose user-defined TTL (seconds; 0 = use the server's, -1 = never expire) the cached domains read.
 */
public class HttpDnsService {
    private static final HttpDnsService instance = new HttpDnsService();
    private final Config config = new Config();

    public static HttpDnsService getInstance() {
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {
        private long userDefinedTtl;

        public long getUserDefinedTtl() {
            return userDefinedTtl;
        }

        public void setUserDefinedTtl(long userDefinedTtl) {
            this.userDefinedTtl = userDefinedTtl;
        }
    }
}
