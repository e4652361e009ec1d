/*
 * Calendar entry holding start and end dates, free-form time strings and relId. It loads its
 * CalendarLocale rows lazily through the greenDAO DaoSession that __setDaoSession attaches, and
 * delete, update and refresh go through the calendar DAO. The getDefault methods pick the locale
 * whose language matches and fall back to the first locale. A session must be attached before any
 * relation or active call, or that call throws DaoException.
 */
package com.d6.lib.models;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.CalendarDao;
import com.d6.lib.daos.CalendarLocaleDao;
import com.d6.lib.daos.DaoSession;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Calendar implements Serializable {

    /**
     * String keys for the fields; CHANNELS and LANG name no field of this class.
     */
    public static final String ID = "identifier";
    public static final String CHANNELS = "channels";
    public static final String RELID = "relId";
    public static final String LANG = "lang";
    public static final String TITLE = "title";
    public static final String STARTTIME = "startTime";
    public static final String STARTDATE = "startDate";
    public static final String ENDDATE = "endDate";
    public static final String ENDTIME = "endTime";

    private Long identifier;
    private Date startDate;
    private Date endDate;
    private String startTime;
    private String endTime;
    private Integer relId;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient CalendarDao myDao;

    /**
     * Cached to-many relation; null means not loaded yet, or reset, so the next
     * getCalendarLocaleList queries again.
     */
    private List<CalendarLocale> calendarLocaleList;

    public Calendar() {
    }

    public Calendar(Long identifier) {
        this.identifier = identifier;
    }

    public Calendar(Long identifier, Date startDate, Date endDate, String startTime, String endTime, Integer relId) {
        this.identifier = identifier;
        this.startDate = startDate;
        this.endDate = endDate;
        this.startTime = startTime;
        this.endTime = endTime;
        this.relId = relId;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // myDao follows the session, so passing null detaches the entity and delete, update and
        // refresh then throw.
        myDao = daoSession != null ? daoSession.getCalendarDao() : null;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Integer getRelId() {
        return relId;
    }

    public void setRelId(Integer relId) {
        this.relId = relId;
    }

    public List<CalendarLocale> getCalendarLocaleList() {
        // The query runs outside the lock, and the check inside the synchronized block keeps
        // whichever list was stored first; if two threads race, both return that same cached list
        // and the other query result is dropped.
        if (calendarLocaleList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CalendarLocaleDao targetDao = daoSession.getCalendarLocaleDao();
            List<CalendarLocale> calendarLocaleListNew = targetDao._queryCalendar_CalendarLocaleList(identifier);
            synchronized (this) {
                if (calendarLocaleList == null) {
                    calendarLocaleList = calendarLocaleListNew;
                }
            }
        }
        return calendarLocaleList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetCalendarLocaleList() {
        // Nulling the cache is the whole reset: the locale list is read again from the DAO on next
        // access, not here.
        calendarLocaleList = null;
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

    /**
     * Returns the title of the first locale whose lang equals the argument, else the first
     * locale's title, else "" when there are no locales; e.g. locales [(2,"A"),(1,"B")] give "B"
     * for 1 and "A" for 3. getLang is unboxed for the comparison, so every locale needs a non-null
     * lang.
     */
    public String getDefaultTitle(int lang) {
        for (CalendarLocale locale : getCalendarLocaleList()) {
            if (locale.getLang() == lang)
                return locale.getTitle();
        }
        return getCalendarLocaleList().isEmpty() ? "" : getCalendarLocaleList().get(0).getTitle();
    }

    /**
     * Same matching and fallback as getDefaultTitle, applied to the location text.
     */
    public String getDefaultLocation(int lang) {
        for (CalendarLocale locale : getCalendarLocaleList()) {
            if (locale.getLang() == lang)
                return locale.getLocation();
        }
        return getCalendarLocaleList().isEmpty() ? "" : getCalendarLocaleList().get(0).getLocation();
    }

    /**
     * Same matching and fallback as getDefaultTitle, applied to the details text.
     */
    public String getDefaultDetails(int lang) {
        for (CalendarLocale locale : getCalendarLocaleList()) {
            if (locale.getLang() == lang)
                return locale.getDetails();
        }
        return getCalendarLocaleList().isEmpty() ? "" : getCalendarLocaleList().get(0).getDetails();
    }

    public String getDefaultURL(int lang) {
        for (CalendarLocale locale : getCalendarLocaleList()) {
            if (locale.getLang() == lang)
                return locale.getUrl();
        }
        // Unlike the other getDefault methods, an empty list yields null here, not "", so callers
        // must check for null.
        return getCalendarLocaleList().isEmpty() ? null : getCalendarLocaleList().get(0).getUrl();
    }

    public String getStartDateString() {
        // A new formatter is built on each call, giving a date-only string in the default time
        // zone such as 2000-01-31.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        return sf.format(getStartDate());
    }

    public int getDefaultImage() {
        return R.drawable.event_default_image;
    }

    public String getDefaultName(D6CommunicatorApplication ap) {
        // A string the application supplies under "tab.events" takes precedence over the bundled
        // events resource.
        if (ap.hasString("tab.events")) {
            return ap.getString("tab.events");
        }
        return ap.getString(R.string.events);
    }
}
