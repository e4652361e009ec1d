/*
 * Serializable value holder for one gallery title in one language, linked to its gallery by
 * galleryId; the setters store values as given, with no checks.
 */
package com.d6.lib.models;

import java.io.Serializable;

public class GalleryLocale implements Serializable {
	public static final String ID = "identifier";
	public static final String GALLERYID = "galleryCategoryId";
	public static final String LANG = "lang";
	public static final String TITLE = "title";

	private Long identifier;
	/**
	 * The id of the owning gallery, separate from this row's own identifier.
	 */
	private Long galleryId;
	private Integer lang;
	private String title;

	public GalleryLocale() {
	}

	public GalleryLocale(Long identifier) {
		this.identifier = identifier;
	}

	public GalleryLocale(Long identifier, Long galleryId, Integer lang,
			String title) {
		this.identifier = identifier;
		this.galleryId = galleryId;
		this.lang = lang;
		this.title = title;
	}

	public Long getIdentifier() {
		return identifier;
	}

	public void setIdentifier(Long identifier) {
		this.identifier = identifier;
	}

	public Long getGalleryId() {
		return galleryId;
	}

	public void setGalleryId(Long galleryId) {
		this.galleryId = galleryId;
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
