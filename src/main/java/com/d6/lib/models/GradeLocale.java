/*
 * Holds one language's title for a grade, where gradeId links the row to its grade and lang is the
 * integer language code. It has only plain getters and setters and no logic. The string constants
 * hold the field names as text.
 */
package com.d6.lib.models;

import java.io.Serializable;

public class GradeLocale implements Serializable
{
    public static final String ID = "identifier";
    public static final String GRADEID = "gradeId";
    public static final String LANG = "lang";
    public static final String TITLE = "title";

    private Long identifier;
    private Long gradeId;
    /**
     * Boxed, so it stays null when no language was supplied, as in the no-argument and id-only
     * constructors.
     */
    private Integer lang;
    private String title;

    /**
     * Leaves every field null until the setters fill them in.
     */
    public GradeLocale()
    {
    }

    public GradeLocale(Long id)
    {
        this.identifier = id;
    }

    public GradeLocale(Long id, Long gradeId, Integer lang, String title)
    {
        this.identifier = id;
        this.gradeId = gradeId;
        this.lang = lang;
        this.title = title;
    }

    public Long getIdentifier()
    {
        return identifier;
    }

    public void setIdentifier(Long id)
    {
        this.identifier = id;
    }

    public Long getGradeId()
    {
        return gradeId;
    }

    public void setGradeId(Long gradeId)
    {
        this.gradeId = gradeId;
    }

    public Integer getLang()
    {
        return lang;
    }

    public void setLang(Integer lang)
    {
        this.lang = lang;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

}
