/*
 * Media gallery entry holding a category id, small, medium and large image URLs, a video URL and a
 * type code matching TYPE_IMAGE, TYPE_VIDEO or TYPE_SOUND. Localized titles come from
 * GalleryLocale rows that are loaded lazily through the greenDAO DaoSession attached by
 * __setDaoSession and then cached. delete, update and refresh go through GalleryDao.
 * getDefaultTitle picks a title for a language from that cached list.
 */
package com.d6.lib.models;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.GalleryDao;
import com.d6.lib.daos.GalleryLocaleDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

public class Gallery implements Serializable {

    public static final String ID = "identifier";
    public static final String IMAGEURL = "imageURL";
    public static final String LANG = "lang";
    public static final String CATEGORY = "category";
    /**
     * Unlike the other keys, these two hold the size strings "100x100" and "400x300" rather than
     * field names.
     */
    public static final String SMALLIMAGEURL = "100x100";
    public static final String MEDUIMIMAGEURL = "400x300";
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_SOUND = 3;

    private Long identifier;
    private Long galleryCategoryId;
    private String smallImageUrl;
    private String meduimImageUrl;
    private String largeImageUrl;
    private String videoUrl;
    private Integer galleryType;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient GalleryDao myDao;

    /**
     * Cached to-many relation; null means not loaded yet, or reset via resetGalleryLocaleList.
     */
    private List<GalleryLocale> galleryLocaleList;

    public Gallery() {
    }

    public Gallery(Long identifier) {
        this.identifier = identifier;
    }

    public Gallery(Long identifier, Long galleryCategoryId, String smallImageUrl, String meduimImageUrl, String largeImageUrl, String videoUrl, Integer galleryType) {
        this.identifier = identifier;
        this.galleryCategoryId = galleryCategoryId;
        this.smallImageUrl = smallImageUrl;
        this.meduimImageUrl = meduimImageUrl;
        this.largeImageUrl = largeImageUrl;
        this.videoUrl = videoUrl;
        this.galleryType = galleryType;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null clears myDao as well, and the active methods then throw DaoException.
        myDao = daoSession != null ? daoSession.getGalleryDao() : null;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getGalleryCategoryId() {
        return galleryCategoryId;
    }

    public void setGalleryCategoryId(Long galleryCategoryId) {
        this.galleryCategoryId = galleryCategoryId;
    }

    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    public String getMeduimImageUrl() {
        return meduimImageUrl;
    }

    public void setMeduimImageUrl(String meduimImageUrl) {
        this.meduimImageUrl = meduimImageUrl;
    }

    public String getLargeImageUrl() {
        return largeImageUrl;
    }

    public void setLargeImageUrl(String largeImageUrl) {
        this.largeImageUrl = largeImageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public Integer getGalleryType() {
        return galleryType;
    }

    public void setGalleryType(Integer galleryType) {
        this.galleryType = galleryType;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<GalleryLocale> getGalleryLocaleList() {
        // The query runs outside the lock, and the check inside it keeps the first stored list, so
        // concurrent callers all see the same cached list.
        if (galleryLocaleList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GalleryLocaleDao targetDao = daoSession.getGalleryLocaleDao();
            List<GalleryLocale> galleryLocaleListNew = targetDao._queryGallery_GalleryLocaleList(identifier);
            synchronized (this) {
                if (galleryLocaleList == null) {
                    galleryLocaleList = galleryLocaleListNew;
                }
            }
        }
        return galleryLocaleList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetGalleryLocaleList() {
        galleryLocaleList = null;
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

    public String getDefaultTitle(int lang) {
        // Checking for an empty list first makes the no-locale result ""; otherwise the title of
        // the matching lang is returned, falling back to the first locale, e.g. [(2,"A")] with
        // lang 1 gives "A". Repeated getGalleryLocaleList calls reuse the cache after the first
        // load. Each locale's lang is unboxed, so it must not be null.
        if (!getGalleryLocaleList().isEmpty()) {
            for (GalleryLocale locale : getGalleryLocaleList()) {
                if (locale.getLang() == lang)
                    return locale.getTitle();
            }
            return getGalleryLocaleList().get(0).getTitle();
        }
        return "";
    }

}
