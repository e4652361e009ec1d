package com.d6.lib.models;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.FeedGradesDao;
import com.d6.lib.daos.HomeworkDao;
import com.d6.lib.daos.HomeworkLocaleDao;
import com.d6.lib.views.DefaultListViewInterface;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

public class Homework implements DefaultListViewInterface, Serializable {
    public static final String ID = "identifier";
    public static final String CATEGORY = "category";
    public static final String DATE = "date";
    public static final String URL = "url";
    public static final String GRADES = "grades";
    private Long identifier;
    private Long homeworkCategoryId;
    private java.util.Date date;
    private String url;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient HomeworkDao myDao;

    private List<HomeworkLocale> homeworkLocaleList;
    private List<FeedGrades> feedGradesList;

    public Homework() {
    }

    public Homework(Long identifier) {
        this.identifier = identifier;
    }

    public Homework(Long identifier, Long homeworkCategoryId, java.util.Date date, String url) {
        this.identifier = identifier;
        this.homeworkCategoryId = homeworkCategoryId;
        this.date = date;
        this.url = url;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getHomeworkDao() : null;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getHomeworkCategoryId() {
        return homeworkCategoryId;
    }

    public void setHomeworkCategoryId(Long homeworkCategoryId) {
        this.homeworkCategoryId = homeworkCategoryId;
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
    public List<HomeworkLocale> getHomeworkLocaleList() {
        if (homeworkLocaleList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            HomeworkLocaleDao targetDao = daoSession.getHomeworkLocaleDao();
            List<HomeworkLocale> homeworkLocaleListNew = targetDao._queryHomework_HomeworkLocaleList(identifier);
            synchronized (this) {
                if (homeworkLocaleList == null) {
                    homeworkLocaleList = homeworkLocaleListNew;
                }
            }
        }
        return homeworkLocaleList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetHomeworkLocaleList() {
        homeworkLocaleList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<FeedGrades> getFeedGradesList() {
        if (feedGradesList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FeedGradesDao targetDao = daoSession.getFeedGradesDao();
            List<FeedGrades> feedGradesListNew = targetDao._queryHomework_FeedGradesList(identifier);
            synchronized (this) {
                if (feedGradesList == null) {
                    feedGradesList = feedGradesListNew;
                }
            }
        }
        return feedGradesList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetFeedGradesList() {
        feedGradesList = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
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

    @Override
    public String getDefaultTitle(int lang) {
        for (HomeworkLocale l : getHomeworkLocaleList()) {
            if (l.getLang() == lang) {
                return l.getTitle();
            }
        }
        return getHomeworkLocaleList().isEmpty() ? "" : getHomeworkLocaleList().get(0).getTitle();
    }

    @Override
    public int getDefaultImage() {
        return R.drawable.homework_default_image;
    }

    @Override
    public String getDefaultBody(int lang) {
        for (HomeworkLocale l : getHomeworkLocaleList()) {
            if (l.getLang() == lang) {
                return l.getDetails();
            }
        }
        return getHomeworkLocaleList().isEmpty() ? "" : getHomeworkLocaleList().get(0).getDetails();
    }

    @Override
    public String getDefaultName(D6CommunicatorApplication app) {
        if(app!=null&&app.hasString("tab.homework"))
            return app.getString("tab.homework");
        else return app.getString(R.string.homework);
    }

}
