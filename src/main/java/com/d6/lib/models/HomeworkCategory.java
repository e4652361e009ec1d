/*
 * Holds a homework category's key, loads its locale rows on demand through the DaoSession given to
 * __setDaoSession, and keeps a separate in-memory list of Homework items. The locale list is
 * fetched once by the category's identifier and then cached. The homework list is transient, so
 * Java serialization drops it, and getHomework recreates it empty. Neither list is written back to
 * the database by this class. Changes to a locale go through that locale's own entity.
 */
package com.d6.lib.models;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.HomeworkCategoryLocaleDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeworkCategory implements Serializable {

    private Long identifier;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private List<HomeworkCategoryLocale> homeworkCategoryLocaleList;
    /**
     * Transient, so a deserialized category starts with null here; getHomework creates an empty
     * list before first use.
     */
    private transient List<Homework> homework;

    public HomeworkCategory() {
    }

    public HomeworkCategory(Long identifier) {
        this.identifier = identifier;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Only the session is kept; this class has no update or refresh of its own, so no entity
        // DAO is looked up.
        this.daoSession = daoSession;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<HomeworkCategoryLocale> getHomeworkCategoryLocaleList() {
        if (homeworkCategoryLocaleList == null) {
            // A category made with new, or one that was deserialized (daoSession is transient),
            // has no session, so the lookup throws DaoException instead of querying.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            HomeworkCategoryLocaleDao targetDao = daoSession.getHomeworkCategoryLocaleDao();
            List<HomeworkCategoryLocale> homeworkCategoryLocaleListNew = targetDao._queryHomeworkCategory_HomeworkCategoryLocaleList(identifier);
            // The query runs outside the lock. The re-check inside keeps whichever list was stored
            // first when two threads load at once, so every caller sees one list.
            synchronized (this) {
                if (homeworkCategoryLocaleList == null) {
                    homeworkCategoryLocaleList = homeworkCategoryLocaleListNew;
                }
            }
        }
        return homeworkCategoryLocaleList;
    }

    public List<Homework> getHomework() {
        // Lazy creation means addHomework and clearHomework never see null, even right after
        // deserialization.
        if (homework == null) {
            homework = new ArrayList<>();
        }
        return homework;
    }

    public void addHomework(Homework item) {
        getHomework().add(item);
    }

    public void clearHomework() {
        getHomework().clear();
    }

}
