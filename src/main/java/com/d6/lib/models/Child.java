/*
 * Child record with name, surname and grade, tied to one UserFeed through userFeedID. getUserFeed
 * loads that UserFeed through the attached session's UserFeedDao and caches it, loading again
 * whenever the foreign key differs from the key the cache was filled for; setUserFeed updates the
 * object, the key and the cache marker together.
 */
package com.d6.lib.models;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

public class Child implements Serializable {

    private Long identifier;
    private String name;
    private String surname;
    private Long grade;
    /**
     * Foreign key to UserFeed; changing it with setUserFeedID makes the next getUserFeed load
     * again.
     */
    private Long userFeedID;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private UserFeed userFeed;
    /**
     * The userFeedID value the cached userFeed was loaded for, compared on each access to detect a
     * stale cache.
     */
    private Long userFeed__resolvedKey;

    public Child() {
    }

    public Child(Long identifier, String name, String surname, Long grade, Long userFeedID) {
        this.identifier = identifier;
        this.name = name;
        this.surname = surname;
        this.grade = grade;
        this.userFeedID = userFeedID;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public Long getGrade() {
        return grade;
    }

    public void setGrade(Long grade) {
        this.grade = grade;
    }

    public Long getUserFeedID() {
        return userFeedID;
    }

    public void setUserFeedID(Long userFeedID) {
        this.userFeedID = userFeedID;
    }

    /** To-one relationship, resolved on first access. */
    public UserFeed getUserFeed() {
        Long __key = this.userFeedID;
        // E.g. cache filled for key 5, then userFeedID set to 7: keys differ, so it loads again;
        // while both are null the condition is true on every call.
        if (userFeed__resolvedKey == null || !userFeed__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserFeedDao targetDao = daoSession.getUserFeedDao();
            // The load happens outside the lock; only the cache update is synchronized.
            UserFeed userFeedNew = targetDao.load(__key);
            synchronized (this) {
                userFeed = userFeedNew;
                userFeed__resolvedKey = __key;
            }
        }
        return userFeed;
    }

    public void setUserFeed(UserFeed userFeed) {
        synchronized (this) {
            this.userFeed = userFeed;
            // Null clears both the key and the marker; an entity without an identifier also stores
            // a null key, so the next getUserFeed queries again.
            userFeedID = userFeed == null ? null : userFeed.getIdentifier();
            userFeed__resolvedKey = userFeedID;
        }
    }

}
