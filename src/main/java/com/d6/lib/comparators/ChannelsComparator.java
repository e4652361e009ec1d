/*
 * Comparator over user feeds that reports every pair as equal, so a stable sort keeps the input
 * order; the constructor only stores the two DAOs.
 */
package com.d6.lib.comparators;

import com.d6.lib.daos.ChannelDao;
import com.d6.lib.daos.FeedDao;
import com.d6.lib.models.UserFeed;

import java.util.Comparator;

public class ChannelsComparator implements Comparator<UserFeed> {

    private ChannelDao channelDao;
    private FeedDao feedDao;

    public ChannelsComparator(ChannelDao channelDao, FeedDao feedDao) {
        this.channelDao = channelDao;
        this.feedDao = feedDao;
    }

    @Override
    public int compare(UserFeed userFeed1, UserFeed userFeed2) {
        int compareVal = 0;

        return compareVal;
    }
}
