/*
 * Serializable row holding one title for a resource category, tagged with a numeric language code,
 * with no session or relations. All fields are plain get/set values, and the no-argument
 * constructor leaves every one null.
 */
package com.d6.lib.models;

import java.io.Serializable;

public class ResourceCategoryLocale implements Serializable {

    private Long identifier;
    private Long resourceCategoryId;
    /**
     * Integer code for the language, kept as given; unlike Strings, the language here is not a
     * text value.
     */
    private Integer lang;
    private String title;

    public ResourceCategoryLocale() {
    }

    public ResourceCategoryLocale(Long identifier, Long resourceCategoryId, Integer lang, String title) {
        this.identifier = identifier;
        this.resourceCategoryId = resourceCategoryId;
        this.lang = lang;
        this.title = title;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getResourceCategoryId() {
        return resourceCategoryId;
    }

    public void setResourceCategoryId(Long resourceCategoryId) {
        this.resourceCategoryId = resourceCategoryId;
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
