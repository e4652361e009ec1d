/*
 * Holds one language's title for a homework category, where homeworkCategoryId links the row to
 * its category and lang is the integer language code. It has only plain getters and setters and no
 * logic. The string constants hold the field names as text for callers that address fields by key.
 */
package com.d6.lib.models;

import java.io.Serializable;

public class HomeworkCategoryLocale implements Serializable {
    public static final String ID = "identifier";
    /**
     * The constant name is used as it stands, and its value matches the homeworkCategoryId field.
     */
    public static final String HOMEWORKCATAGORYID = "homeworkCategoryId";
    public static final String LANG = "lang";
    public static final String TITLE = "title";
    private Long identifier;
    private Long homeworkCategoryId;
    /**
     * Boxed, so it stays null in the no-argument and id-only constructors until setLang is called.
     */
    private Integer lang;
    private String title;

    public HomeworkCategoryLocale() {
    }

    public HomeworkCategoryLocale(Long id) {
        this.identifier = id;
    }

    public HomeworkCategoryLocale(Long id, Long homeworkCategoryId, Integer lang, String title) {
        this.identifier = id;
        this.homeworkCategoryId = homeworkCategoryId;
        this.lang = lang;
        this.title = title;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long id) {
        this.identifier = id;
    }

    public Long getHomeworkCategoryId() {
        return homeworkCategoryId;
    }

    public void setHomeworkCategoryId(Long homeworkCategoryId) {
        this.homeworkCategoryId = homeworkCategoryId;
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

}
