/*
 * Orders user feeds by feed title without regard to letter case, loading for each comparison the
 * Feed whose key equals the user feed's identifier; news sorts before Sports because NEWS precedes
 * SPORTS.
 */
package com.d6.lib.comparators;

import com.d6.lib.daos.FeedDao;
import com.d6.lib.models.Feed;
import com.d6.lib.models.UserFeed;

import java.util.Comparator;

public class FeedComparator implements Comparator<UserFeed> {

    private FeedDao feedDao;

    public FeedComparator(FeedDao feedDao) {
        this.feedDao = feedDao;
    }

    @Override
    public int compare(UserFeed userFeed1, UserFeed userFeed2) {
        Feed feed1 = feedDao.load(userFeed1.getIdentifier());
        Feed feed2 = feedDao.load(userFeed2.getIdentifier());

        return (feed1.getTitle().toUpperCase()).compareTo(feed2.getTitle().toUpperCase());
    }
}
