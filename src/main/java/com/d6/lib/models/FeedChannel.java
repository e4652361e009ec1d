/*
 * Link row joining a feed item to a channel by their ids. getChannel loads the Channel through the
 * attached session's ChannelDao and caches it against channelId, loading again when the key
 * changes; setChannel keeps the object, the key and the cache marker in step.
 */
package com.d6.lib.models;

import com.d6.lib.daos.ChannelDao;
import com.d6.lib.daos.DaoSession;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

public class FeedChannel implements Serializable {

    private Long identifier;
    /**
     * Plain id only; no relation to the feed item is resolved here.
     */
    private Long feedItemId;
    private Long channelId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private Channel channel;
    /**
     * The channelId the cached channel was loaded for; a mismatch forces a new load.
     */
    private Long channel__resolvedKey;

    public FeedChannel() {
    }

    public FeedChannel(Long identifier, Long feedItemId, Long channelId) {
        this.identifier = identifier;
        this.feedItemId = feedItemId;
        this.channelId = channelId;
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

    public Long getFeedItemId() {
        return feedItemId;
    }

    public void setFeedItemId(Long feedItemId) {
        this.feedItemId = feedItemId;
    }

    public Long getChannelId() {
        return channelId;
    }

    public void setChannelId(Long channelId) {
        this.channelId = channelId;
    }

    /** To-one relationship, resolved on first access. */
    public Channel getChannel() {
        Long __key = this.channelId;
        // E.g. channel loaded for id 2, then channelId set to 4: keys differ, so it loads again;
        // with channelId null the condition is true on every call.
        if (channel__resolvedKey == null || !channel__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ChannelDao targetDao = daoSession.getChannelDao();
            // Loaded outside the lock; only storing the result is synchronized.
            Channel channelNew = targetDao.load(__key);
            synchronized (this) {
                channel = channelNew;
                channel__resolvedKey = __key;
            }
        }
        return channel;
    }

    public void setChannel(Channel channel) {
        synchronized (this) {
            this.channel = channel;
            // A null channel clears the key and marker; a channel without an identifier also
            // leaves channelId null.
            channelId = channel == null ? null : channel.getIdentifier();
            channel__resolvedKey = channelId;
        }
    }

}
