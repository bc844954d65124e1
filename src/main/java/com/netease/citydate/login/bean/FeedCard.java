/*
 * Serializable card with public fields: version, title and body text, plus lists of highlights
 * (text, color and link) and actions (text and link). The nested classes are static, so each one
 * serializes without an enclosing card.
 */
package com.netease.citydate.login.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 隐私政策卡片
 */
public class FeedCard implements Serializable {
    private static final long serialVersionUID = 1L;
    public String version;
    public String title;
    public String content;
    public List<Highlight> highlights;
    public List<Action> actions;

    public static class Highlight implements Serializable {
        private static final long serialVersionUID = 1L;
        public String text;
        public String color;
        public String url;
    }

    public static class Action implements Serializable {
        private static final long serialVersionUID = 1L;
        public String text;
        public String url;
    }
}
