/*
 * Alert entity holding an id and a date whose localized AlertLocale rows are loaded lazily through
 * the attached DaoSession. Those rows supply the title and body that the DefaultListViewInterface
 * methods return, picking the row for the requested language or falling back to the first row.
 */
package com.d6.lib.models;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.AlertLocaleDao;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.views.DefaultListViewInterface;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

public class Alert implements DefaultListViewInterface, Serializable {

    private Long identifier;
    private java.util.Date date;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Null until the first getAlertLocaleList call, then cached for the life of this object.
     */
    private List<AlertLocale> alertLocaleList;

    public Alert() {
    }

    public Alert(Long identifier, java.util.Date date) {
        this.identifier = identifier;
        this.date = date;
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

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<AlertLocale> getAlertLocaleList() {
        // The query runs outside the lock; the second null check inside it keeps whichever list
        // was stored first if two threads race.
        if (alertLocaleList == null) {
            if (daoSession == null) {
                // daoSession is transient, so an instance built with a constructor or deserialized
                // has none and cannot load its locales.
                throw new DaoException("Entity is detached from DAO context");
            }
            AlertLocaleDao targetDao = daoSession.getAlertLocaleDao();
            List<AlertLocale> alertLocaleListNew = targetDao._queryAlert_AlertLocaleList(identifier);
            synchronized (this) {
                if (alertLocaleList == null) {
                    alertLocaleList = alertLocaleListNew;
                }
            }
        }
        return alertLocaleList;
    }

    @Override
    public String getDefaultTitle(int lang) {
        // Returns the title of the first locale whose lang matches; e.g. locales for langs 1 and 2
        // asked for 3 fall through to the line below and give the lang 1 title.
        for (AlertLocale l : getAlertLocaleList()) {
            if (l.getLang() == lang) {
                return l.getTitle();
            }
        }
        // With no locale rows at all the result is the empty string.
        return getAlertLocaleList().isEmpty() ? "" : getAlertLocaleList().get(0).getTitle();
    }

    @Override
    public int getDefaultImage() {
        return R.drawable.alert_white_default;
    }

    @Override
    public String getDefaultBody(int lang) {
        // The body shown is the same text as the title.
        return getDefaultTitle(lang);
    }

    @Override
    public String getDefaultName(D6CommunicatorApplication app) {
        // The app argument is not used; the name is fixed.
        return "Alert";
    }

}
