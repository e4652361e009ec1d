/*
 * Holds one language's title and details for a resource, linked to it by resourceId. Resource
 * loads these rows and returns the title or details of the row whose lang equals the requested
 * code, else those of the first row in the list.
 */
package com.d6.lib.models;

import java.io.Serializable;

public class ResourceLocale implements Serializable {
    public static final String ID = "identifier";
    /**
     * The constant's value is resourceId, matching the field it names.
     */
    public static final String RESOURCE = "resourceId";
    public static final String LANG = "lang";
    public static final String TITLE = "title";
    public static final String DETAILS = "details";
    private Long identifier;
    private Long resourceId;
    /**
     * Must be non-null once the row is in a Resource's list, because Resource compares it with ==
     * against an int, which unboxes it.
     */
    private Integer lang;
    private String title;
    /**
     * Body text that Resource.getDefaultBody returns for the matching language.
     */
    private String details;

    public ResourceLocale() {
    }

    public ResourceLocale(Long id) {
        this.identifier = id;
    }

    public ResourceLocale(Long id, Long resourceId, Integer lang, String title, String details) {
        this.identifier = id;
        this.resourceId = resourceId;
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

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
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
