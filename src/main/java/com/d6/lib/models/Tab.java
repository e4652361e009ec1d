/*
 * Holds one tab's record: an identifier, a fragment name, an unread counter and a feed id. All are
 * nullable wrapper or string fields with plain getters and setters and no checks.
 */
package com.d6.lib.models;

public class Tab {

    private Long identifier;
    private String fragmentName;
    /**
     * This is an Integer rather than an int, so an unset count is null and unboxing it throws;
     * negative values are stored unchanged.
     */
    private Integer unreadCount;
    private Long feedId;

    public Tab() {

    }

    public Tab(Long identifier) {
        this.identifier = identifier;
    }

    public Tab(Long identifier, String fragmentName, Integer unreadCount, Long feedId) {
        this.identifier = identifier;
        this.fragmentName = fragmentName;
        this.unreadCount = unreadCount;
        this.feedId = feedId;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public String getFragmentName() {
        return fragmentName;
    }

    public void setFragmentName(String fragmentName) {
        this.fragmentName = fragmentName;
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }

    public Long getFeedId() {
        return feedId;
    }

    public void setFeedId(Long feedId) {
        this.feedId = feedId;
    }
}
