/*
 * Holds one language's title and details for a homework entry, linked to it by homeworkId.
 * Homework loads these rows as its locale list and returns the title or details of the row whose
 * lang equals the requested code. If no row matches, it falls back to the first row in the list,
 * and an empty list gives the empty string.
 */
package com.d6.lib.models;

import java.io.Serializable;

public class HomeworkLocale implements Serializable {
    public static final String ID = "identifier";
    public static final String HOMEWORKID = "homeworkId";
    public static final String LANG = "lang";
    public static final String TITLE = "title";
    public static final String DETAILS = "details";
    private Long identifier;
    private Long homeworkId;
    /**
     * Must be non-null once the row sits in a Homework's list, because Homework compares it with
     * == against an int, which unboxes it.
     */
    private Integer lang;
    private String title;
    /**
     * Body text that Homework.getDefaultBody returns for the matching language.
     */
    private String details;

    public HomeworkLocale() {
    }

    public HomeworkLocale(Long id) {
        this.identifier = id;
    }

    public HomeworkLocale(Long id, Long homeworkId, Integer lang, String title, String details) {
        this.identifier = id;
        this.homeworkId = homeworkId;
        this.lang = lang;
        this.title = title;
        this.details = details;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long id) {
        this.identifier = id;
    }

    public Long getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(Long homeworkId) {
        this.homeworkId = homeworkId;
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

}
