/*
 * Lists the calendar feed items of the month shown in a LivCalendarView, which sits as the list
 * header, and marks each item's start date on that calendar. Changing month reloads the month's
 * items and markers, picking a day narrows the list to items starting that day, and search narrows
 * the month's items by title. A DataServiceBroadcastReceiver, registered in onStart and removed in
 * onStop, triggers a reload one second after each content-loaded broadcast. Tapping an event row
 * opens EventActivity.
 */
package com.d6.lib.fragments;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.activities.EventActivity;
import com.d6.lib.activities.MainActivity;
import com.d6.lib.adapters.LiveFeedAdapter;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Calendar;
import com.d6.lib.models.FeedItem;
import com.d6.lib.receivers.ContentBroadcastListener;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.services.DataCache;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.livcalendar.LivCalendarView;

import em.app.tracker.EmTracker;

import java.util.ArrayList;

public class EventFragment extends Fragment implements Searchable {

    private DaoSession daoSession;
    private LiveFeedAdapter liveFeedAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView liveFeedList;
    private LivCalendarView calendar;
    private SharedPreferencesManager sharedPreferencesManager;
    private Button moreButton;
    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
    private ArrayList feedItemArrayList;
    private DataCache dataCache;
    private MainActivity mainActivity;

    public EventFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        EmTracker tracker = EmTracker.getInstance(getContext(), "com.d6", "school-communicator", "EventFragment", "YOUR_TRACKER_APP_ID", false);
        tracker.getTracker();

        daoSession = ((D6CommunicatorApplication) getActivity().getApplication()).getDaoSession();
        mainActivity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_calendar_live_feed, container, false);
        sharedPreferencesManager = SharedPreferencesManager.getInstance(getActivity().getApplicationContext());

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.list_live_feeds_refresh);

        liveFeedList = (ListView) view.findViewById(R.id.list_feeds);

    liveFeedAdapter = new LiveFeedAdapter(
                getActivity().getApplication(), false);

        liveFeedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // skip the calendar header view
                position--;

                // The header occupies ListView position 0, so after the decrement a value of -1
                // means the calendar itself was tapped, and the tap is ignored. For example, the
                // first event row arrives as 1 and maps to adapter item 0.
                if (position != -1) {

                    switch (liveFeedAdapter.getItemViewType(position)) {
                        case FeedItem.FEED_TYPE_CALENDAR: // liveFeed event
                            onCalendarItemClick((FeedItem)liveFeedAdapter.getItem(position));
                            break;

                        default:
                            break;

                    }
                }
            }
        });

        // Kept in a field for retrieveEvents, filter and search, and checked by the delayed
        // reload's guard.
        dataCache = DataCache.getInstance(((D6CommunicatorApplication) getActivity().getApplication()));

        calendar = new LivCalendarView(getActivity().getApplicationContext());
        calendar.setBackgroundColor(getResources().getColor(R.color.white));

        int padding = getResources().getDimensionPixelSize(R.dimen.calendar_padding);
        calendar.setPadding(padding, padding, padding, padding);

        calendar.setCustomEventListener(new LivCalendarView.OnCustomEventListener() {

            @Override
            public void onMonthChange() {

                retrieveEvents();

            }

            @Override
            public void onDayChange() {

                // A negative month index is mapped to 11 before the cache lookup; for example, -1
                // becomes 11. The same mapping appears in retrieveEvents and search.
                int index = calendar.getCurrentMonth();
                if (index < 0) {
                    index = 11;
                }

                // Fetches the month's items and keeps only those starting on the selected day.
                liveFeedAdapter.setFeedItemList(filter(DataCache.getInstance(((D6CommunicatorApplication) getActivity().getApplication())).getCalendarFeedItems(index)));

            }

        });
        // Android versions before KitKat throw if addHeaderView is called after setAdapter, so the
        // header is added first.
        liveFeedList.addHeaderView(calendar);
        liveFeedList.setAdapter(liveFeedAdapter);


        dataServiceBroadcastReceiver = new DataServiceBroadcastReceiver();
        dataServiceBroadcastReceiver.setContentBroadcastListener(new ContentBroadcastListener() {
            @Override
            public void onContentLoaded() {
                // The reload runs 1000 ms later on this callback thread's looper, and only while
                // the fragment is attached, since retrieveEvents reaches the application through
                // getActivity().
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (getActivity() != null && getActivity().getApplication() != null && dataCache != null) {
                            retrieveEvents();
                        }
                    }

                }, 1000);
            }

            @Override
            public void onContentLoadFailed() {

            }
        });

        return view;
    }

    /**
     * Loads the current month's items and adds each one's start time in milliseconds as a marker
     * on the calendar view. It then calls resetNumbers once and shows the full month list. Every
     * item must have a Calendar record in DataCache under its identifier.
     */
    public void retrieveEvents() {

        int index = calendar.getCurrentMonth();
        if (index < 0) {
            index = 11;
        }

        ArrayList<FeedItem>feedItems = DataCache.getInstance(((D6CommunicatorApplication) getActivity().getApplication())).getCalendarFeedItems(index);
        Calendar calendarItem;
        for (FeedItem feedItem : feedItems) {

            calendarItem = dataCache.getCalendar(feedItem.getIdentifier());
            java.util.Calendar tempCal = java.util.Calendar.getInstance();
            tempCal.setTime(calendarItem.getStartDate());
            calendar.addEvent(tempCal.getTimeInMillis());

        }

        calendar.resetNumbers();

        liveFeedAdapter.setFeedItemList(feedItems);
    }



    /**
     * Keeps items whose start date falls in the device's current year, in the calendar's current
     * month and on its current day. The month check compares the raw getCurrentMonth value,
     * without the negative-to-11 mapping, with the zero-based Calendar.MONTH. Example: with month
     * 2 and day 14, an item starting 14 March this year stays, while one from 14 March last year
     * is dropped.
     */
    private ArrayList<FeedItem> filter(ArrayList<FeedItem> preFilteredList) {

        ArrayList<FeedItem> filteredList = new ArrayList<>();

        Calendar calendarItem;
        java.util.Calendar tempCal = java.util.Calendar.getInstance();

        for (FeedItem item : preFilteredList) {
            calendarItem = dataCache.getCalendar(item.getIdentifier());
            java.util.Calendar currenDate = java.util.Calendar.getInstance();
            // tempCal is reused across the loop, and setTime overwrites it on each pass.
            tempCal.setTime(calendarItem.getStartDate());

            if (currenDate.get(java.util.Calendar.YEAR) == tempCal.get(java.util.Calendar.YEAR) && calendar.getCurrentMonth() == tempCal.get(java.util.Calendar.MONTH)) {
                if (calendar.getCurrentDay() == tempCal.get(java.util.Calendar.DAY_OF_MONTH)) {
                    filteredList.add(item);
                }
            }

        }

        return filteredList;
    }

    /**
     * Matches case-insensitively by uppercasing both the query and each title, taking the title in
     * the language stored in preferences; only the current month's items are searched. For
     * example, "conc" matches "School Concert". Null or empty text calls retrieveEvents, which
     * also re-adds the markers.
     */
    @Override
    public void search(String text) {

        int index = calendar.getCurrentMonth();
        if (index < 0) {
            index = 11;
        }

        if(text != null && !text.isEmpty()) {

            text = text.toUpperCase();

            ArrayList<FeedItem> feedItems = dataCache.getCalendarFeedItems(index);
            // This local shadows the calendar view field for the rest of the block, so calendar
            // here is the model record.
            com.d6.lib.models.Calendar calendar;
            ArrayList<FeedItem> filteredList = new ArrayList<>();

            for (FeedItem item : feedItems) {

                calendar = dataCache.getCalendar(item.getIdentifier());

                if (calendar.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()).toUpperCase().contains(text)) {
                    filteredList.add(item);
                }
            }

            liveFeedAdapter.setFeedItemList(filteredList);



        } else {
            retrieveEvents();
        }

    }

    /**
     * The item is flagged read before it is passed under "FEED_ITEM" to EventActivity.
     */
    private void onCalendarItemClick(FeedItem data) {
        data.setRead(true);
    Intent intent = new Intent(getActivity().getApplicationContext(), EventActivity.class);
    intent.putExtra("FEED_ITEM", data);
    startActivity(intent);
}

    @Override
    public void onStart() {
        super.onStart();
        // onCreateView has already built the calendar view that retrieveEvents reads. Loading
        // before registering shows cached events at once.
        retrieveEvents();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataServiceBroadcastReceiver,
                new IntentFilter("DATA_INTENT"));
    }


    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataServiceBroadcastReceiver);
    }

}
