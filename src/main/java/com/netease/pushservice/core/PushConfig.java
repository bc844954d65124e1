package com.netease.pushservice.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Push extra config
 *
 */
public class PushConfig {

    /**
     * alias
     *
     */
    private String alias = "0";

    private String token = "0";

    /**
     * tags
     *
     */
    private Map<String, String> tags = new HashMap<String, String>();

    private Map<String, String> extras = new HashMap<String, String>();
    
    /**
     * get the alias
     *
     * @return  alias
     */
    public String getAlias() {
        return alias;
    }

    /**
     * set the alias
     *
     * @param   alias the alias to set.
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * set the tags
     *
     * @param   tags the tags to set.
     */
    public void setTags(Map<String, String> tags) {
        this.tags = tags;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    /**
     * get the tags
     *
     * @return  tags
     */
    public Map<String, String> getTags() {
        return tags;
    }

    public Map<String, String> getExtras() {
        return extras;
    }
}
