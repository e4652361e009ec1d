/*
 * One entry in a user's feed: a type code, a date, a serial number, a read flag and flags saying
 * whether grades or channels are attached. Through the greenDAO DaoSession attached by
 * __setDaoSession, it resolves its owning UserFeed, which is reloaded when userFeedId changes, and
 * lazily caches lists of FeedChannel and FeedGrades. delete, update and refresh go through
 * FeedItemDao. compareTo sorts items by date, oldest first.
 */
package com.d6.lib.models;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.FeedChannelDao;
import com.d6.lib.daos.FeedGradesDao;
import com.d6.lib.daos.FeedItemDao;
import com.d6.lib.daos.UserFeedDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

public class FeedItem implements Serializable, Comparable<FeedItem> {

    /**
     * Codes for itemType; nothing in this class checks itemType against them.
     */
    public static final int FEED_TYPE_ALERT = 0;
    public static final int FEED_TYPE_CALENDAR = 1;
    public static final int FEED_TYPE_CONTACT = 2;
    public static final int FEED_TYPE_GALLERY = 3;
    public static final int FEED_TYPE_HOMEWORK = 4;
    public static final int FEED_TYPE_NEWS = 5;
    public static final int FEED_TYPE_RESOURCE = 6;
    public static final int FEED_TYPE_ADVERT = 7;

    private Long identifier;
    private Long userFeedId;
    private Integer itemType;
    /**
     * compareTo unboxes this value, so any item that gets sorted must have a non-null date.
     */
    private Long date;
    private Long serial;
    private Boolean read;
    private Boolean hasGrades;
    private Boolean hasChannels;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient FeedItemDao myDao;

    private UserFeed userFeed;
    /**
     * The userFeedId that the cached userFeed was loaded for; getUserFeed compares the two to
     * decide whether the cache is stale.
     */
    private Long userFeed__resolvedKey;

    private List<FeedChannel> feedChannelList;

    private List<FeedGrades> feedGradesList;

    public FeedItem() {
    }

    public FeedItem(Long identifier) {
        this.identifier = identifier;
    }

    public FeedItem(Long identifier, Long userFeedId, Integer itemType, Long date, Long serial, Boolean read, Boolean hasGrades, Boolean hasChannels) {
        this.identifier = identifier;
        this.userFeedId = userFeedId;
        this.itemType = itemType;
        this.date = date;
        this.serial = serial;
        this.read = read;
        this.hasGrades = hasGrades;
        this.hasChannels = hasChannels;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getFeedItemDao() : null;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getUserFeedId() {
        return userFeedId;
    }

    public void setUserFeedId(Long userFeedId) {
        this.userFeedId = userFeedId;
    }

    public Integer getItemType() {
        return itemType;
    }

    public void setItemType(Integer itemType) {
        this.itemType = itemType;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Long getSerial() {
        return serial;
    }

    public void setSerial(Long serial) {
        this.serial = serial;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public Boolean getHasGrades() {
        return hasGrades;
    }

    public void setHasGrades(Boolean hasGrades) {
        this.hasGrades = hasGrades;
    }

    public Boolean getHasChannels() {
        return hasChannels;
    }

    public void setHasChannels(Boolean hasChannels) {
        this.hasChannels = hasChannels;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public UserFeed getUserFeed() {
        Long __key = this.userFeedId;
        // The DAO is queried when nothing has been resolved yet or when userFeedId has changed
        // since: resolved for 5, then setUserFeedId(7), loads 7 on the next call. A null
        // userFeedId never matches, so each call queries again.
        if (userFeed__resolvedKey == null || !userFeed__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserFeedDao targetDao = daoSession.getUserFeedDao();
            UserFeed userFeedNew = targetDao.load(__key);
            // The cached object and its key are written together under the lock, so no other
            // thread sees one without the other.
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
            // The foreign key and the resolved key are set together, so getUserFeed returns this
            // object without a query; nothing is persisted until update() is called.
            userFeedId = userFeed == null ? null : userFeed.getIdentifier();
            userFeed__resolvedKey = userFeedId;
        }
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<FeedChannel> getFeedChannelList() {
        // Lazy load with a recheck under the lock, as for the other to-many lists: the first
        // stored result wins, and resetFeedChannelList forces a new query.
        if (feedChannelList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FeedChannelDao targetDao = daoSession.getFeedChannelDao();
            List<FeedChannel> feedChannelListNew = targetDao._queryFeedItem_FeedChannelList(identifier);
            synchronized (this) {
                if (feedChannelList == null) {
                    feedChannelList = feedChannelListNew;
                }
            }
        }
        return feedChannelList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetFeedChannelList() {
        feedChannelList = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<FeedGrades> getFeedGradesList() {
        // Same lazy, first-stored-wins loading as getFeedChannelList, for the grades that belong
        // to this item's identifier.
        if (feedGradesList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FeedGradesDao targetDao = daoSession.getFeedGradesDao();
            List<FeedGrades> feedGradesListNew = targetDao._queryFeedItem_FeedGradesList(identifier);
            synchronized (this) {
                if (feedGradesList == null) {
                    feedGradesList = feedGradesListNew;
                }
            }
        }
        return feedGradesList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetFeedGradesList() {
        feedGradesList = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @Override
    public int compareTo(FeedItem another) {
        // Dates are compared only, with no subtraction, so large values cannot overflow: 100
        // against 200 gives -1. Equal dates give 0, and serial is not consulted.
        if (this.date > another.getDate())
            return 1;
        else if (this.date < another.getDate())
            return -1;
        else
            return 0;
    }
}
