/*
 * Feed entity carrying title, token, image URL, a secure flag, language settings, country and
 * province ids and a selected flag. When a DaoSession is attached, __setDaoSession also keeps the
 * session's FeedDao so update() can write this object back to the database. Without an attached
 * session, update() throws instead of writing.
 */
package com.d6.lib.models;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.FeedDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

public class Feed implements Serializable {

    private Long identifier;
    private String title;
    private String token;
    private String imageURL;
    /**
     * Boxed, so it may be null; unboxing a null value throws.
     */
    private Boolean secure;
    /**
     * lang is a String while defaultLang is an Integer; both are stored as given with no
     * conversion here.
     */
    private String lang;
    private Integer defaultLang;
    private Long countryId;
    private Long provinceId;
    /**
     * Also boxed and possibly null, like the other flags.
     */
    private Boolean selected;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient FeedDao myDao;

    /**
     * Leaves every field null, so this object has no key for update until setIdentifier is called.
     */
    public Feed() {
    }

    /**
     * Sets only identifier; every other field stays null.
     */
    public Feed(Long identifier) {
        this.identifier = identifier;
    }

    public Feed(Long identifier, String title, String token, String imageURL, Boolean secure, String lang, Integer defaultLang, Long countryId, Long provinceId, Boolean selected) {
        this.identifier = identifier;
        this.title = title;
        this.token = token;
        this.imageURL = imageURL;
        this.secure = secure;
        this.lang = lang;
        this.defaultLang = defaultLang;
        this.countryId = countryId;
        this.provinceId = provinceId;
        this.selected = selected;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity: both fields become null and update() then throws.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getFeedDao() : null;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public Boolean getSecure() {
        return secure;
    }

    public void setSecure(Boolean secure) {
        this.secure = secure;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public Integer getDefaultLang() {
        return defaultLang;
    }

    public void setDefaultLang(Integer defaultLang) {
        this.defaultLang = defaultLang;
    }

    public Long getCountryId() {
        return countryId;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    public Long getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(Long provinceId) {
        this.provinceId = provinceId;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // A detached entity throws DaoException and nothing is written.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes every field of this object to the row matched by its primary key, identifier.
        myDao.update(this);
    }

}
