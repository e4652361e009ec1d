/*
 * Serializable holder for a custom tab: its key, a page url, a feedId and a params string, each
 * stored and returned unchanged.
 */
package com.d6.lib.models;

import java.io.Serializable;

public class CustomTab implements Serializable {

    private Long identifier;
    private String key;
    private String url;
    private Long feedId;
    /**
     * Kept as one raw string; nothing here parses it.
     */
    private String params;

    /**
     * Leaves every field null.
     */
    public CustomTab() {
    }

    /**
     * Values are stored as given without checks, so any of them may be null.
     */
    public CustomTab(Long identifier, String key, String url, Long feedId, String params) {
        this.identifier = identifier;
        this.key = key;
        this.url = url;
        this.feedId = feedId;
        this.params = params;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getFeedId() {
        return feedId;
    }

    public void setFeedId(Long feedId) {
        this.feedId = feedId;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

}
