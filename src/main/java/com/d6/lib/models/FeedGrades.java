/*
 * Plain link row pairing a feed item id with a grade id under its own identifier; it holds no
 * session and resolves no relations.
 */
package com.d6.lib.models;

import java.io.Serializable;

public class FeedGrades implements Serializable {

    private Long identifier;
    private Long feedItemId;
    private Long gradeId;

    /**
     * Leaves every field null.
     */
    public FeedGrades() {
    }

    /**
     * Ids are stored as given without checks, so any of them may be null.
     */
    public FeedGrades(Long identifier, Long feedItemId, Long gradeId) {
        this.identifier = identifier;
        this.feedItemId = feedItemId;
        this.gradeId = gradeId;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getFeedItemId() {
        return feedItemId;
    }

    public void setFeedItemId(Long feedItemId) {
        this.feedItemId = feedItemId;
    }

    public Long getGradeId() {
        return gradeId;
    }

    public void setGradeId(Long gradeId) {
        this.gradeId = gradeId;
    }

}
