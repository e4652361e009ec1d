/*
 * Holds a resource entry with a category id, date and url, and a lazily loaded list of
 * per-language ResourceLocale rows. The list is queried through the DaoSession passed to
 * __setDaoSession and cached until resetResourceLocaleList clears it. Without a non-null session,
 * the list getter and delete, update and refresh all throw DaoException. The title and body
 * lookups pick the locale whose lang equals the requested code, else fall back to the first loaded
 * row.
 */
package com.d6.lib.models;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.ResourceDao;
import com.d6.lib.daos.ResourceLocaleDao;
import com.d6.lib.views.DefaultListViewInterface;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

public class Resource implements DefaultListViewInterface, Serializable {
    public static final String ID = "identifier";
    public static final String CHANNEL = "channels";
    public static final String CATEGORY = "category";
    public static final String DATE = "date";
    public static final String URL = "url";
    private Long identifier;
    /**
     * Plain id of the category; no relation getter resolves it in this class.
     */
    private Long resourceCategoryId;
    private java.util.Date date;
    private String url;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ResourceDao myDao;

    /**
     * Cached locale rows; null means not loaded yet, and the reset method sets it back to null so
     * the next get re-queries.
     */
    private List<ResourceLocale> resourceLocaleList;

    public Resource() {
    }

    public Resource(Long identifier) {
        this.identifier = identifier;
    }

    public Resource(Long identifier, Long resourceCategoryId, java.util.Date date, String url) {
        this.identifier = identifier;
        this.resourceCategoryId = resourceCategoryId;
        this.date = date;
        this.url = url;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null, detaching the entity for delete, update and refresh.
        myDao = daoSession != null ? daoSession.getResourceDao() : null;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getResourceCategoryId() {
        return resourceCategoryId;
    }

    public void setResourceCategoryId(Long resourceCategoryId) {
        this.resourceCategoryId = resourceCategoryId;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ResourceLocale> getResourceLocaleList() {
        if (resourceLocaleList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ResourceLocaleDao targetDao = daoSession.getResourceLocaleDao();
            // Runs outside the lock, so concurrent first calls may each query; the re-check below
            // keeps whichever list was assigned first.
            List<ResourceLocale> resourceLocaleListNew = targetDao._queryResource_ResourceLocaleList(identifier);
            synchronized (this) {
                if (resourceLocaleList == null) {
                    resourceLocaleList = resourceLocaleListNew;
                }
            }
        }
        return resourceLocaleList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetResourceLocaleList() {
        resourceLocaleList = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Requires a prior __setDaoSession with a non-null session, since it goes through myDao.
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
     * Scans for the row whose lang equals lang; each row's lang must be non-null, since == unboxes
     * it. For example, rows with lang 4 and 9 asked for 9 give the second title.
     */
    @Override
    public String getDefaultTitle(int lang) {
        for (ResourceLocale l : getResourceLocaleList()) {
            if (l.getLang() == lang) {
                return l.getTitle();
            }
        }
        // With no match, an empty list returns a fixed literal, while a non-empty list returns the
        // first row's title whatever its language.
        List<ResourceLocale> locales = getResourceLocaleList();
        if (locales.size() == 0) {
            return "WTF";
        } else {

            return locales.get(0).getTitle();
        }
    }

    @Override
    public int getDefaultImage() {
        // Every resource shows the same fixed drawable, whatever its content.
        return R.drawable.resoource_default_image;
    }

    /**
     * Follows the same match-then-first-row rule as the title but reads details, and gives the
     * empty string for an empty list.
     */
    @Override
    public String getDefaultBody(int lang) {


        for (ResourceLocale l : getResourceLocaleList()) {
            if (l.getLang() == lang) {
                return l.getDetails();
            }
        }
        return getResourceLocaleList().isEmpty() ? "" : getResourceLocaleList().get(0).getDetails();
    }

    @Override
    public String getDefaultName(D6CommunicatorApplication app) {
        // A configured "tab.resources" string takes precedence over the built-in
        // R.string.resources label.
        if(app!=null&&app.hasString("tab.resources"))
            return app.getString("tab.resources");
        else return app.getString(R.string.resources);
    }

}
