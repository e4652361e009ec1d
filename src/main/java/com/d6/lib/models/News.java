/*
 * Holds a news entry that points through rel to one FeedItem and owns a list of per-language
 * NewsLocale rows. Both relations are loaded lazily through the DaoSession passed to
 * __setDaoSession. Until a non-null session is set, the relation getters and delete, update and
 * refresh all throw DaoException. The title, body and url lookups pick the locale whose lang
 * equals the requested code and otherwise fall back to the first loaded row.
 */
package com.d6.lib.models;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.FeedItemDao;
import com.d6.lib.daos.NewsDao;
import com.d6.lib.daos.NewsLocaleDao;
import com.d6.lib.views.DefaultListViewInterface;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

public class News implements DefaultListViewInterface, Serializable {
    public static final String ID = "identifier";
    public static final String CHANNEL = "channels";
    public static final String DATE = "date";
    private Long identifier;
    /**
     * Foreign key of the FeedItem; getFeedItem compares it with feedItem__resolvedKey to decide
     * whether the cached feedItem is stale.
     */
    private Long rel;
    private String rel_module;
    private java.util.Date date;
    /**
     * Key that feedItem was last loaded or set for; while it is null, every getFeedItem call goes
     * back to the DAO, so a null rel is looked up again each time.
     */
    private Long feedItem__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient NewsDao myDao;

    private FeedItem feedItem;
    /**
     * Cached locale rows; null means not loaded yet, and resetNewsLocaleList puts it back to null
     * to force a new query.
     */
    private List<NewsLocale> newsLocaleList;

    public News() {
    }

    public News(Long identifier) {
        this.identifier = identifier;
    }

    public News(Long identifier, Long rel, String rel_module, java.util.Date date) {
        this.identifier = identifier;
        this.rel = rel;
        this.rel_module = rel_module;
        this.date = date;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity: myDao becomes null, so delete, update and refresh
        // throw from then on.
        myDao = daoSession != null ? daoSession.getNewsDao() : null;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getRel() {
        return rel;
    }

    public void setRel(Long rel) {
        this.rel = rel;
    }

    public String getRel_module() {
        return rel_module;
    }

    public void setRel_module(String rel_module) {
        this.rel_module = rel_module;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    /** To-one relationship, resolved on first access. */
    public FeedItem getFeedItem() {
        Long __key = this.rel;
        // Reloads whenever rel changed since the last resolve; for example, resolved for 10 and
        // then setRel(11) makes the next call load key 11.
        if (feedItem__resolvedKey == null || !feedItem__resolvedKey.equals(__key)) {
            // The session check comes after the staleness test, so an already resolved FeedItem is
            // still returned while detached.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FeedItemDao targetDao = daoSession.getFeedItemDao();
            FeedItem feedItemNew = targetDao.load(__key);
            // Object and key are written together under the same lock that setFeedItem takes, so
            // the pair always belongs to one resolve.
            synchronized (this) {
                feedItem = feedItemNew;
                feedItem__resolvedKey = __key;
            }
        }
        return feedItem;
    }

    public void setFeedItem(FeedItem feedItem) {
        synchronized (this) {
            this.feedItem = feedItem;
            // Setting the object rewrites rel and marks it resolved, so the next getFeedItem
            // returns this object without a query; passing null clears rel.
            rel = feedItem == null ? null : feedItem.getIdentifier();
            feedItem__resolvedKey = rel;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<NewsLocale> getNewsLocaleList() {
        if (newsLocaleList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            NewsLocaleDao targetDao = daoSession.getNewsLocaleDao();
            // The query runs outside the lock, so two threads may both query; the first to assign
            // inside the block keeps its list and the other result is dropped.
            List<NewsLocale> newsLocaleListNew = targetDao._queryNews_NewsLocaleList(identifier);
            synchronized (this) {
                // Re-checked under the lock so that a list assigned meanwhile by another thread is
                // not overwritten.
                if (newsLocaleList == null) {
                    newsLocaleList = newsLocaleListNew;
                }
            }
        }
        return newsLocaleList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetNewsLocaleList() {
        newsLocaleList = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Uses the DAO bound by __setDaoSession, so __setDaoSession must have been called with a
        // session first.
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Returns the url of the locale whose lang equals lang, else the first row's url, else null;
     * for example, rows with lang 1 and 3 asked for 2 give the lang 1 url. Each row's lang must be
     * non-null, since == unboxes it.
     */
    public String getDefaultUrl(int lang) {
        for (NewsLocale l : getNewsLocaleList()) {
            if (l.getLang() == lang) {
                return l.getUrl();
            }
        }

        return getNewsLocaleList().isEmpty() ? null : getNewsLocaleList().get(0).getUrl();
    }

    @Override
    public String getDefaultTitle(int lang) {
        for (NewsLocale l : getNewsLocaleList()) {
            if (l.getLang() == lang) {
                return l.getTitle();
            }
        }
        // Unlike getDefaultUrl, an empty list gives the empty string here rather than null.
        return getNewsLocaleList().isEmpty() ? "" : getNewsLocaleList().get(0).getTitle();

    }

    @Override
    public int getDefaultImage() {
        return R.drawable.news_default_image;
    }

    @Override
    public String getDefaultBody(int lang) {
        for (NewsLocale l : getNewsLocaleList()) {
            if (l.getLang() == lang) {
                return l.getDetail();
            }
        }
        // The same match-then-first-row fallback, reading the detail text.
        return getNewsLocaleList().isEmpty() ? "" : getNewsLocaleList().get(0).getDetail();
    }

    @Override
    public String getDefaultName(D6CommunicatorApplication app) {
        // A configured "tab.news" string takes precedence over the built-in R.string.news label.
        if(app!=null&&app.hasString("tab.news"))
            return app.getString("tab.news");
        else return app.getString(R.string.news);
    }

}
