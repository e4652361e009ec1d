/*
 * Pairs a numeric id with a locale string and renders that locale's language name in its own
 * language.
 */
package com.d6.lib.models;

import java.util.Locale;

public class Lang {
    private Long identifier;
    private String locale;

    public Lang() {
    }

    public Lang(Long id) {
        this.identifier = id;
    }

    public Lang(Long id, String locale) {
        this.identifier = id;
        this.locale = locale;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long id) {
        this.identifier = id;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    @Override
    public String toString() {
        // getLocale must be non-null, since the Locale constructor rejects null; for example "de"
        // gives "Deutsch".
        Locale l = new Locale(getLocale());
        return l.getDisplayLanguage(l);
    }

}
