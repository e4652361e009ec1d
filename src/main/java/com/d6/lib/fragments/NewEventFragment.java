/*
 * Shows calendar feed items in a list beside a CompactCalendarView month grid. onCreateView wires
 * the views and listeners. retrieveEvents rebuilds both the calendar dots and the list for the
 * displayed month; it runs on onStart, on a month swipe, on an empty search and one second after a
 * DATA_INTENT local broadcast. Each dot carries its feed item identifier, and a day tap uses that
 * identifier to look the matching FeedItem rows up through the DAO session. A search narrows the
 * list by title in the chosen language, and tapping a row opens EventActivity.
 */
package com.d6.lib.fragments;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import android.widget.TextView;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.activities.EventActivity;
import com.d6.lib.activities.MainActivity;
import com.d6.lib.adapters.LiveFeedAdapter;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.FeedItemDao;
import com.d6.lib.models.FeedItem;
import com.d6.lib.receivers.ContentBroadcastListener;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.services.DataCache;
import com.d6.lib.utils.SharedPreferencesManager;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;

import em.app.tracker.EmTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements Searchable so the host can push query text into search.
 */
public class NewEventFragment extends Fragment implements Searchable {
    private ListView liveFeedList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LiveFeedAdapter liveFeedAdapter;
    private ArrayList feedItemArrayList;
    private CompactCalendarView compactCalendarView;
    /**
     * Month header format: abbreviated month name, a dash, then the four-digit year, in the
     * device's default locale.
     */
    private SimpleDateFormat dateFormatForMonth = new SimpleDateFormat("MMM - yyyy", Locale.getDefault());
    private TextView monthLabel;
    private TextView showHideBtn;
    private DaoSession daoSession;
    private Button moreButton;
    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
    private DataCache dataCache;
    private MainActivity mainActivity;
    private SharedPreferencesManager sharedPreferencesManager;
    /**
     * Drives the show/hide toggle: true means the next tap expands the calendar and relabels the
     * button "Hide".
     */
    private boolean shouldShow = true;

    public NewEventFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Obtains an EmTracker tagged with the "EventFragment" screen name.
        EmTracker
                .getInstance(getContext(), "com.d6", "school-communicator", "EventFragment", "YOUR_TRACKER_APP_ID", false)
                .getTracker();

        // DAO session from the application; day taps use it to resolve event data back to FeedItem
        // rows.
        daoSession = ((D6CommunicatorApplication) getActivity().getApplication()).getDaoSession();

        mainActivity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_new_calendar_feed, container, false);


        sharedPreferencesManager = SharedPreferencesManager.getInstance(getActivity().getApplicationContext());
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.list_live_feeds_refresh);


        liveFeedList = (ListView) view.findViewById(R.id.list_feeds);
        liveFeedAdapter = new LiveFeedAdapter(getActivity().getApplication(), false);

        liveFeedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only calendar rows react to taps; any other row type falls through to default
                // and is ignored.
                switch (liveFeedAdapter.getItemViewType(position)) {
                    case FeedItem.FEED_TYPE_CALENDAR: // calendar feed item
                        onCalendarItemClick((FeedItem) liveFeedAdapter.getItem(position));
                        break;
                    default:
                        break;
                }

            }
        });
        dataCache  = DataCache.getInstance((D6CommunicatorApplication)getActivity().getApplication());

        showHideBtn = (TextView) view.findViewById(R.id.hideBtn);
        showHideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shouldShow) {
                        compactCalendarView.showCalendarWithAnimation();
                        showHideBtn.setText("Hide");
                    }
                else {
                        compactCalendarView.hideCalendarWithAnimation();
                        showHideBtn.setText("Show");
                }
                // Flipping after the branch makes taps alternate between show and hide, starting
                // with show.
                shouldShow = !shouldShow;
            }
        });


        monthLabel = (TextView) view.findViewById(R.id.monthLabel);
        monthLabel.setText(dateFormatForMonth.format(new Date()));

        compactCalendarView = (CompactCalendarView) view.findViewById(R.id.compactcalendar_view);
        compactCalendarView.setUseThreeLetterAbbreviation(true);
        compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(dateClicked);
                int month = cal.get(Calendar.MONTH);
                // The events on the tapped day are the ones retrieveEvents added, each holding a
                // feed item identifier as its data.
                List<Event> bookingsFromMap = compactCalendarView.getEvents(dateClicked);
                List<FeedItem> filteredList = new ArrayList();
                for (Event event : bookingsFromMap) {
                    // Looks the identifier up in the FeedItem table and takes the first matching
                    // row, so the list gets one item per dot.
                    FeedItem item = daoSession.getFeedItemDao().queryBuilder().where(FeedItemDao.Properties.Identifier.eq(event.getData())).list().get(0);
                    filteredList.add(item);
                }
                // Replaces the list with only that day's items; a day with no dots yields an empty
                // list.
                liveFeedAdapter.setFeedItemList(filteredList);
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                // Updates the header before reloading, so the label names the month whose events
                // are then loaded.
                monthLabel.setText(dateFormatForMonth.format(firstDayOfNewMonth));
                retrieveEvents();
            }
        });

        liveFeedList.setAdapter(liveFeedAdapter);


        dataServiceBroadcastReceiver = new DataServiceBroadcastReceiver();

        dataServiceBroadcastReceiver.setContentBroadcastListener(new ContentBroadcastListener() {
            @Override
            public void onContentLoaded() {
                Handler handler = new Handler();

                // Handler is bound to the current thread's looper and runs the reload 1000 ms
                // after the content broadcast.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // The fragment may be detached during the delay, so retrieveEvents, which
                        // needs the activity, runs only while one is attached.
                        if (getActivity() != null && getActivity().getApplication() != null && dataCache != null ) {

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
     * Rebuilds calendar dots and list for the month the calendar currently displays: it fetches
     * that month's cached calendar items, keeps those starting in the displayed year, adds one dot
     * per kept item and shows the same items in the list. Needs onCreateView to have run and an
     * attached activity.
     */
    public void retrieveEvents() {

        daoSession.getCalendarDao().loadAll();
        Calendar cal = Calendar.getInstance();
        // Month and year come from the calendar's displayed month, not from today's date.
        cal.setTime(compactCalendarView.getFirstDayOfCurrentMonth());
        int index = cal.get(Calendar.MONTH);
        // Clearing first stops dots from earlier months or earlier loads from piling up, because
        // every matching item is added again below.
        compactCalendarView.removeAllEvents();
        if(index < 0) {
            index = 11; //December
        }
        // DataCache is queried with Calendar's 0-based month index, so the third month of the year
        // gives 2.
        ArrayList<FeedItem> feedItems = DataCache.getInstance((D6CommunicatorApplication) getActivity().getApplication()).getCalendarFeedItems(index);
        ArrayList<FeedItem> filteredItems = new ArrayList<FeedItem>();

        // Pre filter arraylist
        for (FeedItem calendarItem : feedItems) {
            com.d6.lib.models.Calendar calItem = dataCache.getCalendar(calendarItem.getIdentifier());
            Calendar itemCalendar = Calendar.getInstance();
            itemCalendar.setTime(calItem.getStartDate());
            // Keeps only items whose start date falls in the displayed year, so items with the
            // same month index in another year are dropped.
            if(itemCalendar.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
                filteredItems.add(calendarItem);
            }
        }

        for(FeedItem feedItem:filteredItems){
            com.d6.lib.models.Calendar calendarItem = dataCache.getCalendar(feedItem.getIdentifier());
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(calendarItem.getStartDate());
            // Each kept item becomes a green dot at its start time, carrying the identifier that
            // onDayClick resolves later.
            Event ev2= new Event(Color.GREEN, calendar1.getTimeInMillis(), feedItem.getIdentifier());
            compactCalendarView.addEvent(ev2)    ;
        }

        // The list then shows every kept item of the displayed month, matching the dots.
        liveFeedAdapter.setFeedItemList(filteredItems);


    }

    private ArrayList<FeedItem> filter(ArrayList<FeedItem> preFilteredList) {
        ArrayList<FeedItem> filteredList = new ArrayList<>();
        Calendar tempCal = Calendar.getInstance();
        for (FeedItem item : preFilteredList) {
            com.d6.lib.models.Calendar calendarItem = dataCache.getCalendar(item.getIdentifier());
            Calendar currenDate = Calendar.getInstance();
            tempCal.setTime(calendarItem.getStartDate());
            Date currentDate = compactCalendarView.getFirstDayOfCurrentMonth();
            Calendar cal = Calendar.getInstance();
            cal.setTime(currentDate);
            int calendarMonth = cal.get(Calendar.MONTH);
            int calendarDay = cal.get(Calendar.DATE);

            if (currenDate.get(Calendar.YEAR) == tempCal.get(Calendar.YEAR) && calendarMonth == tempCal.get(Calendar.MONTH) && calendarDay== tempCal.get(Calendar.DATE)) {
                filteredList.add(item);
            }
        }
        return filteredList;

    }

    /**
     * Case-insensitive title search over the displayed month's calendar items.
     */
    @Override
    public void search(String text) {
        Date currentDate = compactCalendarView.getFirstDayOfCurrentMonth();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        int index = cal.get(Calendar.MONTH);
        if(index < 0) {
            index = 11; //December
        }
        // Null or empty text restores the full month view through retrieveEvents.
        if (text != null && !text.isEmpty()) {
            text = text.toUpperCase();
            // Searches the month's cached items without the year filter and leaves the calendar
            // dots as they are, so only the list narrows.
            ArrayList<FeedItem> feedItems = dataCache.getCalendarFeedItems(index);
            ArrayList<FeedItem> filteredList = new ArrayList<FeedItem>();

            for (FeedItem item : feedItems) {
                com.d6.lib.models.Calendar calendarItem = dataCache.getCalendar(item.getIdentifier());
                // Titles are read in the language stored in shared preferences; both sides are
                // upper-cased, so "art" matches "Spring Art Show".
                String title = calendarItem.getDefaultTitle(sharedPreferencesManager.getLanguageChoice());

                if (title.toUpperCase().contains(text)) {
                    filteredList.add(item);
                }
            }
            liveFeedAdapter.setFeedItemList(filteredList);

        }

        else {
            retrieveEvents();
        }
    }

    /**
     * Marks the item read before packing it into the FEED_ITEM extra, so EventActivity receives it
     * with the read flag set.
     */
    private void onCalendarItemClick(FeedItem feedItem) {
        feedItem.setRead(true);
        Intent intent = new Intent(getActivity().getApplicationContext(), EventActivity.class);
        intent.putExtra("FEED_ITEM", feedItem);
        startActivity(intent);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, so returning to the screen shows the current cache contents.
        retrieveEvents();

        // The receiver listens only while the fragment is started; onStop unregisters this same
        // instance, keeping the two calls paired.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataServiceBroadcastReceiver,
                new IntentFilter("DATA_INTENT"));

    }


    @Override
    public void onStop() {

        super.onStop();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataServiceBroadcastReceiver);

    }


}
