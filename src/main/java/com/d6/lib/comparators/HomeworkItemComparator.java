/*
 * Orders homework entries in three levels: by the title of the feed their feed item belongs to,
 * then by homework category title, then by the homework's own title. Each title is taken in the
 * requested language and compared without regard to case. The feed item is loaded by the
 * homework's identifier and categories by category id, all through the DAO session on every
 * comparison.
 */
package com.d6.lib.comparators;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Feed;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Homework;
import com.d6.lib.models.HomeworkCategory;
import com.d6.lib.models.HomeworkCategoryLocale;
import com.d6.lib.models.HomeworkLocale;
import com.d6.lib.models.UserFeed;

import java.util.Comparator;
import java.util.List;

public class HomeworkItemComparator implements Comparator<Homework> {

    private int lang;
    private DaoSession daoSession;

    public HomeworkItemComparator(int lang, DaoSession daoSession) {
        this.lang = lang;
        this.daoSession = daoSession;
    }

    @Override
    public int compare(Homework homework1, Homework homework2) {
        // Attaches the session so that getHomeworkLocaleList can load the locale rows in the last
        // branch.
        homework1.__setDaoSession(daoSession);
        homework2.__setDaoSession(daoSession);
        int compareVal = 0;
        // A homework and its feed item share the same identifier; when either feed item is
        // missing, the pair compares as 0.
        FeedItem feedItem1 = daoSession.getFeedItemDao().load(homework1.getIdentifier());
        FeedItem feedItem2 = daoSession.getFeedItemDao().load(homework2.getIdentifier());
        if(feedItem1 != null && feedItem2 != null) {
            // For different user feeds, the feed titles decide, reached through each feed item's
            // user feed and then that user feed's feed.
            if (!feedItem1.getUserFeedId().equals(feedItem2.getUserFeedId())) {
                UserFeed userFeed1 = feedItem1.getUserFeed();
                UserFeed userFeed2 = feedItem2.getUserFeed();


                Feed feed1 = userFeed1.getFeed();
                Feed feed2 = userFeed2.getFeed();
                compareVal = (feed1.getTitle().toUpperCase()).compareTo(feed2.getTitle().toUpperCase());
            } else if (!homework1.getHomeworkCategoryId().equals(homework2.getHomeworkCategoryId())) {
                HomeworkCategory homeworkCategory1 = daoSession.getHomeworkCategoryDao().load(homework1.getHomeworkCategoryId());
                HomeworkCategory homeworkCategory2 = daoSession.getHomeworkCategoryDao().load(homework2.getHomeworkCategoryId());
                // a homework whose category is not stored sorts after the others of its feed
                if (homeworkCategory1 == null || homeworkCategory2 == null) {
                    return (homeworkCategory1 == null ? 1 : 0) - (homeworkCategory2 == null ? 1 : 0);
                }

                List<HomeworkCategoryLocale> homeworkCategoryLocales1 = homeworkCategory1.getHomeworkCategoryLocaleList();
                List<HomeworkCategoryLocale> homeworkCategoryLocales2 = homeworkCategory2.getHomeworkCategoryLocaleList();

                HomeworkCategoryLocale homeworkCategoryLocale1 = null;
                // Keeps the last locale whose language matches; if none matches, the first locale
                // is used, so every category needs at least one locale or get(0) throws.
                for (HomeworkCategoryLocale homeworkCategoryLocale : homeworkCategoryLocales1) {
                    if (homeworkCategoryLocale.getLang().intValue() == this.lang) {
                        homeworkCategoryLocale1 = homeworkCategoryLocale;
                    }
                }

                if (homeworkCategoryLocale1 == null) {
                    homeworkCategoryLocale1 = homeworkCategoryLocales1.get(0);
                }

                HomeworkCategoryLocale homeworkCategoryLocale2 = null;
                for (HomeworkCategoryLocale homeworkCategoryLocale : homeworkCategoryLocales2) {
                    if (homeworkCategoryLocale.getLang().intValue() == this.lang) {
                        homeworkCategoryLocale2 = homeworkCategoryLocale;
                    }
                }

                if (homeworkCategoryLocale2 == null) {
                    homeworkCategoryLocale2 = homeworkCategoryLocales2.get(0);
                }

                // Categories Maths and algebra compare as MATHS and ALGEBRA, which puts algebra
                // first.
                compareVal = (homeworkCategoryLocale1.getTitle().toUpperCase()).compareTo(homeworkCategoryLocale2.getTitle().toUpperCase());
            } else {

                // Within the same feed and category, the homework titles decide, using the same
                // language choice and first-locale fallback.
                List<HomeworkLocale> localeList1 = homework1.getHomeworkLocaleList();
                List<HomeworkLocale> localeList2 = homework2.getHomeworkLocaleList();
                HomeworkLocale locale1 = null;
                for (HomeworkLocale locale : localeList1) {
                    if (locale.getLang().intValue() == this.lang) {
                        locale1 = locale;
                    }
                }

                // A homework without any locale makes get(0) throw IndexOutOfBoundsException.
                if (locale1 == null) {
                    locale1 = localeList1.get(0);
                }

                HomeworkLocale locale2 = null;
                for (HomeworkLocale locale : localeList2) {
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
