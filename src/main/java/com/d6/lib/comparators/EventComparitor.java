/*
 * Orders calendar feed items by event start time, earliest first, loading each item's Calendar row
 * by the item's identifier on every comparison.
 */
package com.d6.lib.comparators;

import com.d6.lib.daos.CalendarDao;
import com.d6.lib.models.Calendar;
import com.d6.lib.models.FeedItem;

import java.util.Comparator;

public class EventComparitor implements Comparator<FeedItem> {

    private CalendarDao calendarDao;

    public EventComparitor(CalendarDao calendarDao) {
        this.calendarDao = calendarDao;
    }

    @Override
    public int compare(FeedItem feedItem1, FeedItem feedItem2) {
        Calendar calendar1 = calendarDao.load(feedItem1.getIdentifier());
        Calendar calendar2 = calendarDao.load(feedItem2.getIdentifier());
        // Compares epoch milliseconds: starts of 1000 and 5000 give a negative result, so the 1000
        // event comes first. Each item needs a stored Calendar with a start date.
        return Long.valueOf(calendar1.getStartDate().getTime()).compareTo(Long.valueOf(calendar2.getStartDate().getTime()));
    }
}
