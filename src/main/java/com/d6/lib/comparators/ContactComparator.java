/*
 * Resolves each feed item's user feed through the DAO session and its contact through DataCache,
 * on every comparison.
 */
package com.d6.lib.comparators;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Contact;
import com.d6.lib.models.FeedItem;
import com.d6.lib.services.DataCache;

import java.util.Comparator;

/**
 * Sorts contact feed items by feed title, and by contact order within the same feed.
 */
public class ContactComparator implements Comparator<FeedItem> {

    private DataCache dataCache;
    private DaoSession daoSession;

    public ContactComparator(DataCache dataCache, DaoSession daoSession) {
        this.dataCache = dataCache;
        this.daoSession = daoSession;
    }

    @Override
    public int compare(FeedItem feedItem1, FeedItem feedItem2) {
        // Attaches the session so that getUserFeed and the feed lookup below can load the related
        // rows.
        feedItem1.__setDaoSession(daoSession);
        feedItem2.__setDaoSession(daoSession);
        int compareVal;

        // Within one user feed, the contacts' order values decide, and DataCache must hold a
        // contact under each item's identifier. Across feeds, the titles are upper-cased first, so
        // Apple and banana compare as APPLE and BANANA and Apple comes first.
        if (feedItem1.getUserFeed().getIdentifier() == feedItem2.getUserFeed().getIdentifier()) {
            Contact contact1 = dataCache.getContact(feedItem1.getIdentifier());
            Contact contact2 = dataCache.getContact(feedItem2.getIdentifier());

            compareVal = contact1.getOrder().compareTo(contact2.getOrder());
        } else {
            compareVal = (feedItem1.getUserFeed().getFeed().getTitle().toUpperCase()).compareTo(feedItem2.getUserFeed().getFeed().getTitle().toUpperCase());
        }
        return compareVal;
    }
}
