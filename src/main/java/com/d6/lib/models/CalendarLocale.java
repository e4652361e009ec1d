/*
 * Serializable data holder for one calendar entry's text in one language: title, details, location
 * and url, tied to its calendar by calendarId.
 */
package com.d6.lib.models;

import java.io.Serializable;

public class CalendarLocale implements Serializable {

    private Long identifier;
    /**
     * Holds the identifier of the owning calendar; no relation is resolved from it here.
     */
    private Long calendarId;
    /**
     * Boxed, so it may be null when no language was set.
     */
    private Integer lang;
    private String title;
    private String details;
    private String location;
    private String url;

    /**
     * Leaves every field null, including identifier.
     */
    public CalendarLocale() {
    }

    /**
     * Arguments are stored as given without checks, so any of them may be null.
     */
    public CalendarLocale(Long identifier, Long calendarId, Integer lang, String title, String details, String location, String url) {
        this.identifier = identifier;
        this.calendarId = calendarId;
        this.lang = lang;
        this.title = title;
        this.details = details;
        this.location = location;
        this.url = url;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(Long calendarId) {
        this.calendarId = calendarId;
    }

    public Integer getLang() {
        return lang;
    }

    public void setLang(Integer lang) {
        this.lang = lang;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
