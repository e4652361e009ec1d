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
    public int compare(UserFeed feed1, UserFeed feed2) {
        Feed copiedFeed1 = feedDao.load(feed1.getIdentifier());
        Feed copiedFeed2 = feedDao.load(feed2.getIdentifier());

        return (copiedFeed1.getTitle().toUpperCase()).compareTo(copiedFeed2.getTitle().toUpperCase());
    }
}
