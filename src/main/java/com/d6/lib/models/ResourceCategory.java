/*
 * Holds a resource category's key and loads its locale rows by that key through the DaoSession set
 * in __setDaoSession, caching them after the first load. Resources are collected in a separate
 * transient list that exists only in memory. That list is built on first access and is lost on
 * serialization. Nothing in this class persists either list.
 */
package com.d6.lib.models;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.ResourceCategoryLocaleDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResourceCategory implements Serializable {

    private Long identifier;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private List<ResourceCategoryLocale> resourceCategoryLocaleList;
    /**
     * Transient: not serialized, and rebuilt empty by getResources when next read.
     */
    private transient List<Resource> resources;

    public ResourceCategory() {
    }

    public ResourceCategory(Long identifier) {
        this.identifier = identifier;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // No entity DAO is resolved here, since the class offers no update or refresh.
        this.daoSession = daoSession;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ResourceCategoryLocale> getResourceCategoryLocaleList() {
        if (resourceCategoryLocaleList == null) {
            // Without a session, as for a new or deserialized instance, there is nothing to query,
            // so DaoException is thrown.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ResourceCategoryLocaleDao targetDao = daoSession.getResourceCategoryLocaleDao();
            // The category's identifier is the query argument; a null identifier is passed through
            // unchanged.
            List<ResourceCategoryLocale> resourceCategoryLocaleListNew = targetDao._queryResourceCategory_ResourceCategoryLocaleList(identifier);
            // Double check under the lock: if another thread stored a list while this one queried,
            // that list wins and this result is discarded.
            synchronized (this) {
                if (resourceCategoryLocaleList == null) {
                    resourceCategoryLocaleList = resourceCategoryLocaleListNew;
                }
            }
        }
        return resourceCategoryLocaleList;
    }

    public List<Resource> getResources() {
        // Created lazily so that addResource and clearResources always work on a list.
        if (resources == null) {
            resources = new ArrayList<>();
        }
        return resources;
    }

    public void addResource(Resource item) {
        getResources().add(item);
    }

    public void clearResources() {
        getResources().clear();
    }

}
