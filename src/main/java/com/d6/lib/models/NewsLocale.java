/*
 * Holds one language's title, detail text and url for a news entry, linked to it by newsId. News
 * loads these rows and, for a requested language code, uses the row whose lang matches, else the
 * first row. When no row exists, it gives the empty string for title and body but null for the
 * url.
 */
package com.d6.lib.models;

import java.io.Serializable;

public class NewsLocale implements Serializable {
    public static final String ID = "identifier";
    public static final String NEWSID = "newsId";
    public static final String LANG = "lang";
    public static final String TITLE = "title";
    /**
     * The key text is "details" while the field and its accessors use the name detail.
     */
    public static final String DETAIL = "details";
    public static final String URL = "url";
    private Long identifier;
    private Long newsId;
    /**
     * Must be non-null once the row is in a News list, since News compares it with == against an
     * int.
     */
    private Integer lang;
    private String title;
    private String detail;
    /**
     * Per-language link; News.getDefaultUrl returns it for the matching or first row.
     */
    private String url;

    public NewsLocale() {
    }

    public NewsLocale(Long id) {
        this.identifier = id;
    }

    public NewsLocale(Long id, Long newsId, Integer lang, String title, String detail, String url) {
        this.identifier = id;
        this.newsId = newsId;
        this.lang = lang;
        this.title = title;
        this.detail = detail;
        this.url = url;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long id) {
        this.identifier = id;
    }

    public Long getNewsId() {
        return newsId;
    }

    public void setNewsId(Long newsId) {
        this.newsId = newsId;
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

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
