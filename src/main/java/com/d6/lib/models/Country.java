package com.d6.lib.models;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.RegionDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

public class Country implements Serializable {

    private Long id;
    private String name;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private List<Region> regionList;

    public Country(Long id) {
        this.id = id;
    }

    public Country(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Region> getRegionList() {
        if (regionList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            RegionDao targetDao = daoSession.getRegionDao();
            List<Region> regionListNew = targetDao._queryCountry_RegionList(id);
            synchronized (this) {
                if (regionList == null) {
                    regionList = regionListNew;
                }
            }
        }
        return regionList;
    }

}
