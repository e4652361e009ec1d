/*
 * Serializable key/value text entry tagged with a language string and a feed id. It is a plain
 * holder with no database session, relation loading or checks. Each field may stay null when built
 * with the empty constructor.
 */
package com.d6.lib.models;

import java.io.Serializable;

public class Strings implements Serializable {

    private Long identifier;
    /**
     * Key and value are stored as given; no lookup or uniqueness is enforced here.
     */
    private String key;
    private String value;
    private String language;
    private Long feedId;

    public Strings() {
    }

    public Strings(Long identifier, String key, String value, String language, Long feedId) {
        this.identifier = identifier;
        this.key = key;
        this.value = value;
        this.language = language;
        this.feedId = feedId;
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Long getFeedId() {
        return feedId;
    }

    public void setFeedId(Long feedId) {
        this.feedId = feedId;
    }

}
