/*
 * Orders resources in three levels: by the title of the feed their feed item belongs to, then by
 * resource category title, then by the resource's own title. Each title is taken in the requested
 * language and compared without regard to case. The feed item is loaded by the resource's
 * identifier and categories by category id, all through the DAO session on every comparison.
 */
package com.d6.lib.comparators;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Feed;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Resource;
import com.d6.lib.models.ResourceCategory;
import com.d6.lib.models.ResourceCategoryLocale;
import com.d6.lib.models.ResourceLocale;
import com.d6.lib.models.UserFeed;

import java.util.Comparator;
import java.util.List;

public class ResourceItemComparator implements Comparator<Resource> {

    private int lang;
    private DaoSession daoSession;

    public ResourceItemComparator(int lang, DaoSession daoSession) {
        this.lang = lang;
        this.daoSession = daoSession;
    }

    @Override
    public int compare(Resource resource1, Resource resource2) {
        // Attaches the session so that getResourceLocaleList can load the locale rows in the last
        // branch.
        resource1.__setDaoSession(daoSession);
        resource2.__setDaoSession(daoSession);
        int compareVal = 0;
        // A resource and its feed item share the same identifier; when either feed item is
        // missing, the pair compares as 0.
        FeedItem feedItem1 = daoSession.getFeedItemDao().load(resource1.getIdentifier());
        FeedItem feedItem2 = daoSession.getFeedItemDao().load(resource2.getIdentifier());

        if(feedItem1 != null && feedItem2 != null) {

            // For different user feeds, the feed titles decide, reached through each feed item's
            // user feed and then that user feed's feed.
            if (!feedItem1.getUserFeedId().equals(feedItem2.getUserFeedId())) {
                UserFeed userFeed1 = feedItem1.getUserFeed();
                UserFeed userFeed2 = feedItem2.getUserFeed();


                Feed feed1 = userFeed1.getFeed();
                Feed feed2 = userFeed2.getFeed();
                compareVal = (feed1.getTitle().toUpperCase()).compareTo(feed2.getTitle().toUpperCase());
            } else if (!resource1.getResourceCategoryId().equals(resource2.getResourceCategoryId())) {
                ResourceCategory resourceCategory1 = daoSession.getResourceCategoryDao().load(resource1.getResourceCategoryId());
                ResourceCategory resourceCategory2 = daoSession.getResourceCategoryDao().load(resource2.getResourceCategoryId());

                if (resourceCategory1 != null && resourceCategory2 != null) {
                    List<ResourceCategoryLocale> resourceCategoryLocales1 = resourceCategory1.getResourceCategoryLocaleList();
                    List<ResourceCategoryLocale> resourceCategoryLocales2 = resourceCategory2.getResourceCategoryLocaleList();

                    ResourceCategoryLocale resourceCategoryLocale1 = null;
                    // Keeps the last locale whose language matches; if none matches, the first
                    // locale is used, so each category needs at least one locale or get(0) throws.
                    for (ResourceCategoryLocale resourceCategoryLocale : resourceCategoryLocales1) {
                        if (resourceCategoryLocale.getLang().intValue() == this.lang) {
                            resourceCategoryLocale1 = resourceCategoryLocale;
                        }
                    }

                    if (resourceCategoryLocale1 == null) {
                        resourceCategoryLocale1 = resourceCategoryLocales1.get(0);
                    }

                    ResourceCategoryLocale resourceCategoryLocale2 = null;
                    for (ResourceCategoryLocale resourceCategoryLocale : resourceCategoryLocales2) {
                        if (resourceCategoryLocale.getLang().intValue() == this.lang) {
                            resourceCategoryLocale2 = resourceCategoryLocale;
                        }
                    }

                    if (resourceCategoryLocale2 == null) {
                        resourceCategoryLocale2 = resourceCategoryLocales2.get(0);
                    }

                    // Categories Videos and articles compare as VIDEOS and ARTICLES, which puts
                    // articles first.
                    compareVal = (resourceCategoryLocale1.getTitle().toUpperCase()).compareTo(resourceCategoryLocale2.getTitle().toUpperCase());
                } else {
                    // a resource whose category is not stored sorts after the others of its feed
                    compareVal = (resourceCategory1 == null ? 1 : 0) - (resourceCategory2 == null ? 1 : 0);
                }
            } else {

                // Within the same feed and category, the resource titles decide, using the same
                // language choice and first-locale fallback.
                List<ResourceLocale> localeList1 = resource1.getResourceLocaleList();
                List<ResourceLocale> localeList2 = resource2.getResourceLocaleList();
                ResourceLocale locale1 = null;
                for (ResourceLocale locale : localeList1) {
                    if (locale.getLang().intValue() == this.lang) {
                        locale1 = locale;
                    }
                }

                // A resource without any locale makes get(0) throw IndexOutOfBoundsException.
                if (locale1 == null) {
                    locale1 = localeList1.get(0);
                }

                ResourceLocale locale2 = null;
                for (ResourceLocale locale : localeList2) {
                    if (locale.getLang().intValue() == this.lang) {
                        locale2 = locale;
                    }
                }

                if (locale2 == null) {
                    locale2 = localeList2.get(0);
                }

                compareVal = (locale1.getTitle().toUpperCase()).compareTo(locale2.getTitle().toUpperCase());
            }
        }
        return compareVal;
    }
}
