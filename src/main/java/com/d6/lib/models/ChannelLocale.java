/*
 * Serializable value holder for one channel title in one language, tied to its channel by
 * channelId; it has only field access, and the string constants name the fields.
 */
package com.d6.lib.models;

import java.io.Serializable;

public class ChannelLocale implements Serializable {
	public static final String ID = "identifier";
	public static final String CHANNELID = "channelId";
	public static final String LANG = "lang";
	public static final String TITLE = "title";

	private Long identifier;
	/**
	 * The id of the owning channel, separate from this row's own identifier.
	 */
	private Long channelId;
	private Integer lang;
	private String title;

	public ChannelLocale() {
	}

	public ChannelLocale(Long identifier) {
		this.identifier = identifier;
	}

	public ChannelLocale(Long identifier, Long channelId, Integer lang,
			String title) {
		this.identifier = identifier;
		this.channelId = channelId;
		this.lang = lang;
		this.title = title;
	}

	public Long getIdentifier() {
		return identifier;
	}

	public void setIdentifier(Long identifier) {
		this.identifier = identifier;
	}

	public Long getChannelId() {
		return channelId;
	}

	public void setChannelId(Long channelId) {
		this.channelId = channelId;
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
