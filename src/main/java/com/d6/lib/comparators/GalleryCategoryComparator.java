/*
 * Orders gallery-category feed items in two levels. Items of different user feeds sort by feed
 * title, and items of the same user feed sort by category title in the chosen language. Every
 * comparison loads its rows afresh from the DAO session.
 */
package com.d6.lib.comparators;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Feed;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.GalleryCategory;
import com.d6.lib.models.GalleryCategoryLocale;

import java.util.Comparator;
import java.util.List;

public class GalleryCategoryComparator implements Comparator<FeedItem> {

    /**
     * Language code matched against each locale's getLang value.
     */
    private int lang;
    private DaoSession daoSession;

    public GalleryCategoryComparator(int lang, DaoSession daoSession) {
        this.lang = lang;
        this.daoSession = daoSession;
    }
 
    @Override
    public int compare(FeedItem feedItem1, FeedItem feedItem2) {
        int compareVal = 0;
        // Groups items by the user feed id stored on the item, compared with equals.
        if(feedItem1.getUserFeedId().equals(feedItem2.getUserFeedId())) {
            GalleryCategory galleryCategory1 = daoSession.getGalleryCategoryDao().load(feedItem1.getIdentifier());
            GalleryCategory galleryCategory2 = daoSession.getGalleryCategoryDao().load(feedItem2.getIdentifier());

            // When either category row is missing, the pair compares equal, so a stable sort keeps
            // the two in their input order.
            if (galleryCategory1 != null && galleryCategory2 != null) {
                List<GalleryCategoryLocale> galleryCategoryLocales1 = galleryCategory1.getGalleryCategoryLocaleList();
                List<GalleryCategoryLocale> galleryCategoryLocales2 = galleryCategory2.getGalleryCategoryLocaleList();

                GalleryCategoryLocale galleryCategoryLocale1 = null;
                // Keeps the last locale whose language matches, so when two locales match, the
                // later one wins.
                for(GalleryCategoryLocale galleryCategoryLocale : galleryCategoryLocales1) {
                    if(galleryCategoryLocale.getLang().intValue() == this.lang) {
                        galleryCategoryLocale1 = galleryCategoryLocale;
                    }
                }

                // When no locale is in the requested language, the first one is used; each
                // category needs at least one locale, because get(0) on an empty list throws
                // IndexOutOfBoundsException.
                if(galleryCategoryLocale1 == null) {
                    galleryCategoryLocale1 = galleryCategoryLocales1.get(0);
                }

                GalleryCategoryLocale galleryCategoryLocale2 = null;
                for(GalleryCategoryLocale galleryCategoryLocale : galleryCategoryLocales2) {
                    if(galleryCategoryLocale.getLang().intValue() == this.lang) {
                        galleryCategoryLocale2 = galleryCategoryLocale;
                    }
                }

                if(galleryCategoryLocale2 == null) {
                    galleryCategoryLocale2 = galleryCategoryLocales2.get(0);
                }

                compareVal = (galleryCategoryLocale1.getTitle().toUpperCase()).compareTo(galleryCategoryLocale2.getTitle().toUpperCase());
            }
        } else {
            // For different feeds, the Feed rows are loaded by user feed id and their titles
            // compared without regard to case.
            Feed feed1 = daoSession.getFeedDao().load(feedItem1.getUserFeedId());
            Feed feed2 = daoSession.getFeedDao().load(feedItem2.getUserFeedId());

            compareVal = (feed1.getTitle().toUpperCase()).compareTo(feed2.getTitle().toUpperCase());
        }

        return compareVal;
    }
}
