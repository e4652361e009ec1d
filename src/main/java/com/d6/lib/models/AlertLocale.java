/*
 * Serializable value holder for one alert title in one language, tied to its alert by alertId; the
 * setters store whatever they are given, with no checks.
 */
package com.d6.lib.models;

import java.io.Serializable;

public class AlertLocale implements Serializable {
	/**
	 * These keys hold the field names as strings; nothing in this class reads them.
	 */
	public static final String ID = "identifier";
	public static final String ALERTID = "alertId";
	public static final String LANG = "lang";
	public static final String TITLE = "title";
	private Long identifier;
	/**
	 * The id of the alert this title belongs to, kept apart from this row's own identifier.
	 */
	private Long alertId;
	private Integer lang;
	private String title;

	public AlertLocale() {
	}

	public AlertLocale(Long identifier) {
		this.identifier = identifier;
	}

	public AlertLocale(Long identifier, Long alertId, Integer lang, String title) {
		this.identifier = identifier;
		this.alertId = alertId;
		this.lang = lang;
		this.title = title;
	}

	public Long getIdentifier() {
		return identifier;
	}

	public void setIdentifier(Long identifier) {
		this.identifier = identifier;
	}

	public Long getAlertId() {
		return alertId;
	}

	public void setAlertId(Long alertId) {
		this.alertId = alertId;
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
