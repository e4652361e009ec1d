/*
 * Represents a user's subscription to a feed, with uuid, user, serial and the active and synced
 * flags. Once __setDaoSession attaches it, it can load its Feed and its Grade list and can update
 * or refresh itself through UserFeedDao. The Feed is looked up by this entity's own identifier,
 * and setFeed overwrites that identifier with the feed's. Feed, grades, toString, update and
 * refresh all throw DaoException while no session is attached.
 */
package com.d6.lib.models;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.FeedDao;
import com.d6.lib.daos.GradeDao;
import com.d6.lib.daos.UserFeedDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

public class UserFeed implements Serializable {

    private Long identifier;
    private String uuid;
    private Long userId;
    private Long serial;
    private Boolean active;
    private Boolean synced;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient UserFeedDao myDao;

    private Feed feed;
    /**
     * Identifier value that feed was last loaded or set for; null means it must be loaded again.
     */
    private Long feed__resolvedKey;
    private List<Grade> gradeList;

    public UserFeed() {
    }

    public UserFeed(Long identifier) {
        this.identifier = identifier;
    }

    public UserFeed(Long identifier, String uuid, Long userId, Long serial, Boolean active, Boolean synced) {
        this.identifier = identifier;
        this.uuid = uuid;
        this.userId = userId;
        this.serial = serial;
        this.active = active;
        this.synced = synced;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears myDao as well, so update and refresh then throw.
        myDao = daoSession != null ? daoSession.getUserFeedDao() : null;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getSerial() {
        return serial;
    }

    public void setSerial(Long serial) {
        this.serial = serial;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Boolean getSynced() {
        return synced;
    }

    public void setSynced(Boolean synced) {
        this.synced = synced;
    }

    /** To-one relationship, resolved on first access. */
    public Feed getFeed() {
        // The Feed key is this user feed's own identifier, not a separate foreign-key field.
        Long __key = this.identifier;
        // Reloads when the identifier changed since the last load. Example: loaded for 5, then
        // setIdentifier(7): 7 differs from 5, so Feed 7 is loaded. With a null identifier the
        // check always fails, so each call loads again.
        if (feed__resolvedKey == null || !feed__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FeedDao targetDao = daoSession.getFeedDao();
            Feed feedNew = targetDao.load(__key);
            // Feed and its key are written together under the lock that setFeed also takes.
            synchronized (this) {
                feed = feedNew;
                feed__resolvedKey = __key;
            }
        }
        return feed;
    }

    public void setFeed(Feed feed) {
        synchronized (this) {
            this.feed = feed;
            // Setting a feed also changes this entity's identifier to the feed's. A null feed
            // clears the identifier, and the resolved key becomes null, so the next getFeed loads
            // again.
            identifier = feed == null ? null : feed.getIdentifier();
            feed__resolvedKey = identifier;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Grade> getGradeList() {
        // Loaded once by identifier and then cached; unlike getFeed, a later identifier change
        // does not reload it.
        if (gradeList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GradeDao targetDao = daoSession.getGradeDao();
            List<Grade> gradeListNew = targetDao._queryUserFeed_GradeList(identifier);
            synchronized (this) {
                // Re-checked under the lock so a list stored by a concurrent call is kept.
                if (gradeList == null) {
                    gradeList = gradeListNew;
                }
            }
        }
        return gradeList;
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes this entity's current fields through UserFeedDao; the session must be attached
        // first.
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads this entity's fields from the database through UserFeedDao.
        myDao.refresh(this);
    }

    @Override
    public String toString() {
        // Requires an attached session and an existing Feed for this identifier; otherwise getFeed
        // throws or returns null before getTitle is called.
        return getFeed().getTitle();
    }

}
