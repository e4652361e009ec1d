/*
 * Orders galleries by title in a requested language, falling back to each gallery's first locale
 * when no locale matches, and compares the titles without regard to case.
 */
package com.d6.lib.comparators;

import com.d6.lib.models.Gallery;
import com.d6.lib.models.GalleryLocale;

import java.util.Comparator;
import java.util.List;

public class GalleryComparator implements Comparator<Gallery> {

    private int lang;

    public GalleryComparator(int lang) {
        this.lang = lang;
    }

    @Override
    public int compare(Gallery gallery1, Gallery gallery2) {
        List<GalleryLocale> galleryLocales1 = gallery1.getGalleryLocaleList();
        List<GalleryLocale> galleryLocales2 = gallery2.getGalleryLocaleList();

        int compareVal = 0;
        GalleryLocale galleryLocale1 = null;
        // Keeps the last locale whose language matches.
        for(GalleryLocale galleryLocale : galleryLocales1) {
            if(galleryLocale.getLang().intValue() == this.lang) {
                galleryLocale1 = galleryLocale;
            }
        }

        if(galleryLocale1 == null && !galleryLocales1.isEmpty()) {
            galleryLocale1 = galleryLocales1.get(0);
        }

        // When the first gallery has no locales at all, the result is -1 whatever the second
        // gallery holds.
        if(galleryLocale1 == null) {
            compareVal = -1;
        } else {
            GalleryLocale galleryLocale2 = null;
            for(GalleryLocale galleryLocale : galleryLocales2) {
                if(galleryLocale.getLang().intValue() == this.lang) {
                    galleryLocale2 = galleryLocale;
                }
            }

            if(galleryLocale2 == null) {
                // When the second gallery has no locales, the first gallery's first locale stands
                // in for it; if that is also the locale picked for the first gallery, the result
                // is 0.
                galleryLocale2 = galleryLocales2.isEmpty() ? galleryLocales1.get(0) : galleryLocales2.get(0);
            }
            compareVal = (galleryLocale1.getTitle().toUpperCase()).compareTo(galleryLocale2.getTitle().toUpperCase());
        }

        return compareVal;
    }
}
