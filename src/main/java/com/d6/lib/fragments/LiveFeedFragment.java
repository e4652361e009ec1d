/*
 * Shows a list of feed items taken from DataCache, filtered by the per-type switches in the
 * application Settings, and opens a detail screen when an entry is tapped. onCreateView wires the
 * list, adapter, swipe refresh and a data-service receiver. onStart clears banner counts, starts a
 * refresh, rebuilds the list and registers that receiver for "DATA_INTENT"; onStop unregisters it.
 * A loaded-content broadcast, an ads event or a feed-settings event each rebuild the list. search
 * narrows the same data by title text, and scrolling logs one impression per advert position until
 * the banner map is next cleared.
 */
package com.d6.lib.fragments;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.activities.ContactActivity;
import com.d6.lib.activities.EventActivity;
import com.d6.lib.activities.GalleryActivity;
import com.d6.lib.activities.HomeworkActivity;
import com.d6.lib.activities.MainActivity;
import com.d6.lib.activities.NewsActivity;
import com.d6.lib.activities.ResourceActivity;
import com.d6.lib.adapters.LiveFeedAdapter;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.ads.BannerImpression;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.event.AdsLoadedEvent;
import com.d6.lib.event.BannerClickEvent;
import com.d6.lib.event.FeedSettingsLoadedEvent;
import com.d6.lib.models.Alert;
import com.d6.lib.models.Calendar;
import com.d6.lib.models.Contact;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.GalleryCategory;
import com.d6.lib.models.Homework;
import com.d6.lib.models.News;
import com.d6.lib.models.Resource;
import com.d6.lib.models.Settings;
import com.d6.lib.receivers.ContentBroadcastListener;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.services.DataCache;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.D6Util;
import com.d6.lib.utils.SharedPreferencesManager;
import com.squareup.otto.Subscribe;

import em.app.tracker.EmTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Acts as its own scroll listener so that advert rows coming into view can be counted in
 * bannerViewsMap.
 */
public class LiveFeedFragment extends Fragment implements PullToRefreshFragment, Searchable, AbsListView.OnScrollListener {

    /**
     * Used only to load the Resource and Homework records handed to their detail activities.
     */
    private DaoSession daoSession;
    private DataCache dataCache;
    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
    private ListView liveFeedList;
    private LiveFeedAdapter liveFeedAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MainActivity mainActivity;
    private SharedPreferencesManager sharedPreferencesManager;
    /**
     * Read once in onCreateView; both the feed filter and search use these per-type flags, so
     * later settings changes reach them only when the view is recreated.
     */
    private Settings mSettings;
    private final int MAX_LOAD_AMOUNT = 100;
    private int loadAmount = MAX_LOAD_AMOUNT;
    /**
     * Keeps the bus registration to one per fragment instance even when onCreateView runs again;
     * onDestroy resets it so a later view can register again.
     */
    private boolean eventBusRegistered = false;

    /**
     * Keys are list positions written as decimal strings, for example "3". Values count the scroll
     * callbacks in which the advert at that position was visible, starting at 1 when its
     * impression is logged.
     */
    private Map<String, Integer> bannerViewsMap = new HashMap<String, Integer>();

    public LiveFeedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EmTracker.getInstance(getContext(), "com.d6", "school-communicator", "LiveFeedFragment", "TRACKER_APP_ID_PLACEHOLDER", false).getTracker();
        daoSession = ((D6CommunicatorApplication) getActivity().getApplication()).getDaoSession();
        mainActivity = (MainActivity) getActivity();
        dataCache = DataCache.getInstance(((D6CommunicatorApplication)getActivity().getApplication()));
        mSettings = ((D6CommunicatorApplication) getActivity().getApplication()).getApplicationSettings();
        View rootView = inflater.inflate(R.layout.fragment_live_feed, container, false);
        sharedPreferencesManager = SharedPreferencesManager.getInstance(getActivity().getApplicationContext());
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.list_live_feeds_refresh);
        liveFeedList = (ListView) rootView.findViewById(R.id.list_feeds);

        // The fragment can outlive its view, so registering again on each view creation is skipped
        // while the flag is set.
        if (!eventBusRegistered) {
            D6Util.getInstance().getEventBus().register(this);
            eventBusRegistered = true;
        }

        liveFeedAdapter = new LiveFeedAdapter(getActivity().getApplication(), true);
        liveFeedList.setAdapter(liveFeedAdapter);
        liveFeedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatches on the adapter's view type for the row, not on the item's own type.
                // Alert rows and unknown types do nothing when tapped.
                switch(liveFeedAdapter.getItemViewType(position)) {
                    case FeedItem.FEED_TYPE_ALERT:
                    default:
                        break;
                    case FeedItem.FEED_TYPE_CALENDAR:
                        onCalendarItemClick((FeedItem) liveFeedAdapter.getItem(position));
                        break;
                    case FeedItem.FEED_TYPE_CONTACT:
                        onContactItemClick((FeedItem) liveFeedAdapter.getItem(position));
                        break;
                    case FeedItem.FEED_TYPE_GALLERY:
                        onGalleryItemClick((FeedItem) liveFeedAdapter.getItem(position));
                        break;
                    case FeedItem.FEED_TYPE_HOMEWORK:
                        onHomeworkItemClick((FeedItem) liveFeedAdapter.getItem(position));
                        break;
                    case FeedItem.FEED_TYPE_NEWS:
                        onNewsItemClick((FeedItem) liveFeedAdapter.getItem(position));
                        break;
                    case FeedItem.FEED_TYPE_RESOURCE:
                        onResourceHomeworkItemClick((FeedItem) liveFeedAdapter.getItem(position));
                        break;
                    // Advert rows carry their Banner as the row view's tag; only banners marked
                    // clickable open a link.
                    case FeedItem.FEED_TYPE_ADVERT:
                        // check for banner click
                        AdConfigCache.Banner banner = (AdConfigCache.Banner) view.getTag();
                        if (banner != null && banner.getClickable()) {
                            adBannerClicked(new BannerClickEvent(banner));
                        }
                        break;
                }
            }
        });
        liveFeedList.setOnScrollListener(this);
        // setup swipe refresh
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.list_live_feeds_refresh);
        // The settings colour is a string parsed by Color.parseColor, which throws
        // IllegalArgumentException if it cannot be parsed.
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor(mSettings.getColor()));
        // A pull gesture goes straight to the activity's refresh listener, the same one
        // startRefreshing calls.
        swipeRefreshLayout.setOnRefreshListener(mainActivity.getRefreshListener());

        dataServiceBroadcastReceiver = new DataServiceBroadcastReceiver();
        dataServiceBroadcastReceiver.setContentBroadcastListener(new ContentBroadcastListener() {
            @Override
            public void onContentLoaded() {
                // Reload the feed after a short delay
                Handler handler = new Handler();
                // The rebuild runs 100 ms after the broadcast. The checks below skip it if the
                // fragment has been detached by then, but the spinner is stopped either way.
                handler.postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && getActivity().getApplication() != null && dataCache != null) {
                            retrieveAllUserFeedItems();
                        }
                        stopRefreshing();
                    }
                }, 100);
            }

            @Override
            public void onContentLoadFailed() {
                stopRefreshing();
            }
        } );

        // Matches the spinner to the service's static download flag. Note that startRefreshing
        // also calls the activity's refresh listener, so it starts a load as well as showing the
        // spinner.
        if(DataService.isDownloadingContent){
            startRefreshing();
        }else{
            stopRefreshing();
        }

        // Positions from an earlier view no longer match the new list, so their counts are
        // dropped.
        bannerViewsMap.clear();

        return rootView;
    }

    /**
     * Rebuilds the adapter list from the cache, keeping the cache's order. Alerts are always kept,
     * the other known types only when their Settings flag is on, and unknown types are dropped.
     * Example: with news on and gallery off, [alert, gallery, news] becomes [alert, news].
     */
    public void retrieveAllUserFeedItems() {
        Long start = System.nanoTime();
        // This also runs from delayed callbacks and bus events, which can arrive after the
        // fragment has left its activity.
        if(getActivity()!=null) {
            ArrayList<FeedItem> feedItems = DataCache.getInstance(((D6CommunicatorApplication) getActivity().getApplication())).getAllFeedItems();
            ArrayList<FeedItem> feedItemsForAdapter = new ArrayList<>();

            for (FeedItem feedItem : feedItems) {
                switch (feedItem.getItemType()) {
                    case FeedItem.FEED_TYPE_ALERT:
                        feedItemsForAdapter.add(feedItem);
                        break;
                    case FeedItem.FEED_TYPE_CALENDAR:
                        if (mSettings.getCalendarFeed())
                            feedItemsForAdapter.add(feedItem);
                        break;
                    case FeedItem.FEED_TYPE_CONTACT:
                        if (mSettings.getContactFeed())
                            feedItemsForAdapter.add(feedItem);
                        break;
                    case FeedItem.FEED_TYPE_GALLERY:
                        if (mSettings.getGalleryFeed())
                            feedItemsForAdapter.add(feedItem);
                        break;
                    case FeedItem.FEED_TYPE_HOMEWORK:
                        if (mSettings.getHomeworkFeed())
                            feedItemsForAdapter.add(feedItem);
                        break;
                    case FeedItem.FEED_TYPE_NEWS:
                        if (mSettings.getNewsFeed())
                            feedItemsForAdapter.add(feedItem);
                        break;
                    case FeedItem.FEED_TYPE_RESOURCE:
                        if (mSettings.getResourceFeed())
                            feedItemsForAdapter.add(feedItem);
                        break;
                    default:
                        break;
                }
            }
            // The adapter receives the application's current settings, while the filtering above
            // used mSettings as captured in onCreateView.
            liveFeedAdapter.setSettings(((D6CommunicatorApplication) getActivity().getApplication()).getApplicationSettings());
            liveFeedAdapter.setFeedItemList(feedItemsForAdapter);
            // The elapsed time is logged in nanoseconds.
            Long end = System.nanoTime();
            Log.i("LiveFeedFragment", "(retrieveAllUserFeedItems)=" + Long.toString(end - start));
        }
    }

    @Override
    public void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void startRefreshing() {
        // Posting defers the call until the layout can show the spinner. Every call also triggers
        // the activity's refresh, so each onStart asks for fresh data.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                mainActivity.getRefreshListener().onRefresh();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so broadcasts are not delivered while the
        // fragment is stopped.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataServiceBroadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (eventBusRegistered) {
            D6Util.getInstance().getEventBus().unregister(this);
            eventBusRegistered = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Impression counting restarts each time the fragment becomes visible.
        bannerViewsMap.clear();
        startRefreshing();
        retrieveAllUserFeedItems();
        // Registration comes after the first rebuild, so a content broadcast can only trigger
        // rebuilds that follow it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataServiceBroadcastReceiver, new IntentFilter("DATA_INTENT"));
    }

    /**
     * Matching is a case-insensitive substring test: both sides are uppercased, so "math" matches
     * "Maths homework". A null or empty query restores the normal filtered list.
     */
    @Override
    public void search(String searchText) {
        if (searchText != null && !searchText.isEmpty()) {
            searchText = searchText.toUpperCase();
            ArrayList<FeedItem> feedItems = DataCache.getInstance(((D6CommunicatorApplication) getActivity().getApplication())).getAllFeedItems();
            ArrayList<FeedItem> feedItemsForAdapter = new ArrayList<>();

            for (FeedItem feedItem : feedItems) {
                switch (feedItem.getItemType()) {
                    case FeedItem.FEED_TYPE_ALERT:
                        // Alerts are searched whatever the feed flags say. Contacts match on
                        // getTitle and galleries on their default name; the other types match on
                        // their default title in the user's chosen language.
                        Alert alert = dataCache.getAlert(feedItem.getIdentifier());
                        if (alert.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()).toUpperCase().contains(searchText))
                            feedItemsForAdapter.add(feedItem);
                        break;
                    case FeedItem.FEED_TYPE_CALENDAR:
                        if (mSettings.getCalendarFeed()) {
                            Calendar calendar = dataCache.getCalendar(feedItem.getIdentifier());
                            if (calendar.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()).toUpperCase().contains(searchText))
                                feedItemsForAdapter.add(feedItem);
                        }
                        break;
                    case FeedItem.FEED_TYPE_CONTACT:
                        if (mSettings.getContactFeed()) {
                            Contact contact = dataCache.getContact(feedItem.getIdentifier());
                            if (contact.getTitle().toUpperCase().contains(searchText))
                                feedItemsForAdapter.add(feedItem);
                        }
                        break;
                    case FeedItem.FEED_TYPE_GALLERY:
                        if (mSettings.getGalleryFeed()) {
                            GalleryCategory gallery = dataCache.getGalleryCategory(feedItem.getIdentifier());
                            if (gallery.getDefaultName().toUpperCase().contains(searchText))
                                feedItemsForAdapter.add(feedItem);
                        }
                        break;
                    case FeedItem.FEED_TYPE_HOMEWORK:
                        if (mSettings.getHomeworkFeed()) {
                            Homework homework = dataCache.getHomework(feedItem.getIdentifier());
                            if (homework.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()).toUpperCase().contains(searchText))
                                feedItemsForAdapter.add(feedItem);
                        }
                        break;
                    case FeedItem.FEED_TYPE_NEWS:
                        if (mSettings.getNewsFeed()) {
                            News news = dataCache.getNews(feedItem.getIdentifier());
                            if (news.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()).toUpperCase().contains(searchText))
                                feedItemsForAdapter.add(feedItem);
                        }
                        break;
                    case FeedItem.FEED_TYPE_RESOURCE:
                        if (mSettings.getResourceFeed()) {
                            Resource resource = dataCache.getResource(feedItem.getIdentifier());
                            if (resource.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()).toUpperCase().contains(searchText))
                                feedItemsForAdapter.add(feedItem);
                        }
                        break;
                    default:
                        break;
                }
            }
            // Unlike retrieveAllUserFeedItems, this does not refresh the adapter's settings before
            // replacing the list.
            liveFeedAdapter.setFeedItemList(feedItemsForAdapter);
        }else{
            retrieveAllUserFeedItems();
        }
    }

    private void onNewsItemClick(FeedItem feedItem) {
        // The item is marked read before it is passed as the "FEED_ITEM" extra, so the copy the
        // activity receives is already marked read.
        feedItem.setRead(true);
        Intent newsActivity = new Intent(getActivity().getApplicationContext(), NewsActivity.class);
        newsActivity.putExtra("FEED_ITEM", feedItem);
        startActivity(newsActivity);
    }

    private void onCalendarItemClick(FeedItem feedItem) {
        feedItem.setRead(true);
        Intent eventActivity = new Intent(getActivity().getApplicationContext(), EventActivity.class);
        eventActivity.putExtra("FEED_ITEM", feedItem);
        startActivity(eventActivity);
    }

    private void onContactItemClick(FeedItem feedItem) {
        feedItem.setRead(true);
        Intent teacherContactActivity = new Intent(getActivity().getApplicationContext(), ContactActivity.class);
        teacherContactActivity.putExtra("FEED_ITEM", feedItem);
        startActivity(teacherContactActivity);
    }

    private void onGalleryItemClick(FeedItem feedItem) {
        feedItem.setRead(true);
        Intent galleryActivity = new Intent(getActivity().getApplicationContext(), GalleryActivity.class);
        galleryActivity.putExtra("FEED_ITEM", feedItem);
        startActivity(galleryActivity);
    }

    private void onResourceHomeworkItemClick(FeedItem liveFeedItem) {
        // These two handlers put the entity loaded from its DAO under "FEED_ITEM" rather than the
        // FeedItem itself. They repeat the type check, so a call with any other type does nothing.
        if (liveFeedItem.getItemType() == FeedItem.FEED_TYPE_RESOURCE) {
            liveFeedItem.setRead(true);
            Intent resourceActivity = new Intent(getActivity(), ResourceActivity.class);
            resourceActivity.putExtra("FEED_ITEM", daoSession.getResourceDao().load(liveFeedItem.getIdentifier()));
            startActivity(resourceActivity);
        }
    }

    private void onHomeworkItemClick(FeedItem liveFeedItem) {
        if (liveFeedItem.getItemType() == FeedItem.FEED_TYPE_HOMEWORK) {
            liveFeedItem.setRead(true);
            Intent homeworkActivity = new Intent(getActivity(), HomeworkActivity.class);
            homeworkActivity.putExtra("FEED_ITEM", daoSession.getHomeworkDao().load(liveFeedItem.getIdentifier()));
            startActivity(homeworkActivity);
        }
    }

    /*
     *----------------------- EVENT BUS SUBSCRIBED CALLBACK METHODS  ----------------------------
     */

    @Subscribe
    public void adsLoaded(AdsLoadedEvent event) {
        // Newly loaded ads change which advert rows the adapter produces, so the list is rebuilt.
        retrieveAllUserFeedItems();
    }

    @Subscribe
    public void feedSettingLoaded(FeedSettingsLoadedEvent event) {
        // A settings load can change which types pass the filter, so the list is rebuilt.
        retrieveAllUserFeedItems();
    }

    /**
     * Builds a click-logging URL from the banner's log address and opens it with ACTION_VIEW,
     * leaving the target to whatever app handles that URI. Example: client 5, user 9, banner 12,
     * banner client 3 gives "...?clientId=5&userId=9&bannerId=12&bannerClientId=3&type=c&pf=m&r="
     * plus a random int.
     */
    public void adBannerClicked(BannerClickEvent clickEvent) {
        AdConfigCache.Banner banner = clickEvent.getBanner();

        String format = new StringBuilder(banner.getAdLogUrl())
                .append("?clientId=%d")
                .append("&userId=%d")
                .append("&bannerId=%d")
                .append("&bannerClientId=%d")
                .append("&type=c")
                .append("&pf=%s")
                .append("&r=%d").toString();

        // Each %d needs an integral argument, or String.format throws
        // IllegalFormatConversionException. The random value for r may be negative.
        String url = String.format(format,
                banner.getClientId(),
                AdConfigCache.getInstance().getUserIdForClientId(new Long(banner.getClientId())),
                banner.getBannerId(),
                banner.getBannerClientId(),
                "m",
                (new Random()).nextInt()
        );
        Intent mapIntent = new Intent();
        mapIntent.setAction(Intent.ACTION_VIEW);
        mapIntent.setData(Uri.parse(url));
        startActivity(mapIntent);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // The scroll state is only logged; impression tracking happens in onScroll.
        Log.d("LFF", "ScrollState=" + scrollState);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Walks only the visible positions, firstVisibleItem up to firstVisibleItem plus
        // visibleItemCount minus one.
        for (int index=firstVisibleItem; index < visibleItemCount + firstVisibleItem; index++) {
            if (liveFeedAdapter.getItemViewType(index) == FeedItem.FEED_TYPE_ADVERT) {
                // Builds a fresh row view with no view to reuse, only to read the banner attached
                // to it as the tag.
                View view = liveFeedList.getAdapter().getView(index, null, liveFeedList);
                if (view != null) {
                    AdConfigCache.Banner banner = (AdConfigCache.Banner) view.getTag();
                    if (banner != null) {
                        String key = new Integer(index).toString();
                        // The first sighting of a position logs one impression with placement "m";
                        // later scroll callbacks only increase its count.
                        if (!bannerViewsMap.containsKey(key)) {
                            BannerImpression bi = new BannerImpression(banner, "m");
                            AdImpressionLogger.getInstance(null).logImpression(bi);
                            bannerViewsMap.put(key, new Integer(1));
                        } else {
                            incrementBannerViewCount(index);
                        }
                    }
                }
            }
        }
    }

    /**
     * Requires the key to be present already, since get is unboxed with no null check; the only
     * caller does so after containsKey returns true.
     */
    private void incrementBannerViewCount(int index) {
        String key = new Integer(index).toString();
        int cnt = bannerViewsMap.get(key).intValue();
        bannerViewsMap.put(key, new Integer(++cnt));
    }
}
