/*
 * Serializable value holder for one gallery category title in one language, tied to its category
 * by galleryCategoryId; it offers plain field access with no validation.
 */
package com.d6.lib.models;

import java.io.Serializable;

public class GalleryCategoryLocale implements Serializable {
	public static final String ID = "identifier";
	/**
	 * HOMEWORKCATAGORYID and RESOURCECATAGORYID name keys that have no matching field in this
	 * class; only ID, GALLERYCATEGORYID, LANG and TITLE correspond to fields.
	 */
	public static final String HOMEWORKCATAGORYID = "homeworkCategoryId";
	public static final String RESOURCECATAGORYID = "resourceCategoryId";
	public static final String GALLERYCATEGORYID = "galleryCategoryId";
	public static final String LANG = "lang";
	public static final String TITLE = "title";

	private Long identifier;
	/**
	 * The id of the owning gallery category, separate from this row's own identifier.
	 */
	private Long galleryCategoryId;
	private Integer lang;
	private String title;

	public GalleryCategoryLocale() {
	}

	public GalleryCategoryLocale(Long identifier) {
		this.identifier = identifier;
	}

	public GalleryCategoryLocale(Long identifier, Long galleryCategoryId,
			Integer lang, String title) {
		this.identifier = identifier;
		this.galleryCategoryId = galleryCategoryId;
		this.lang = lang;
		this.title = title;
	}

	public Long getIdentifier() {
		return identifier;
	}

	public void setIdentifier(Long identifier) {
		this.identifier = identifier;
	}

	public Long getGalleryCategoryId() {
		return galleryCategoryId;
	}

	public void setGalleryCategoryId(Long galleryCategoryId) {
		this.galleryCategoryId = galleryCategoryId;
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
