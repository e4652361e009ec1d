/*
 * Shows a news feed with interleaved ad banners in one list and logs banner impressions while the
 * user scrolls. retrieveAllUserFeedItems fills the list from DataCache. It runs on onStart, one
 * second after a DATA_INTENT local broadcast, on a FeedSettingsLoadedEvent and on an empty search.
 * Tapping a news row opens NewsActivity, and tapping a clickable banner opens its click-logging
 * URL. bannerViewsMap is cleared in onCreateView and onStart and filled in onScroll; it records
 * which list positions have already had an impression logged.
 */
package com.d6.lib.fragments;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.activities.MainActivity;
import com.d6.lib.activities.NewsActivity;
import com.d6.lib.adapters.LiveFeedAdapter;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.ads.BannerImpression;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.event.BannerClickEvent;
import com.d6.lib.event.FeedSettingsLoadedEvent;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.News;
import com.d6.lib.receivers.ContentBroadcastListener;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.services.DataCache;
import com.d6.lib.utils.SharedPreferencesManager;
import com.squareup.otto.Subscribe;

import em.app.tracker.EmTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class NewsFragment extends Fragment implements Searchable, AbsListView.OnScrollListener {
    private DaoSession daoSession;
    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
    private ListView liveFeedList;
    private LiveFeedAdapter liveFeedAdapter;
    private DataCache dataCache;
    private MainActivity mainActivity;
    private SharedPreferencesManager sharedPreferencesManager;
    private final int MAX_LOAD_AMOUNT = 100;
    /**
     * Keyed by list position as a string; each value counts the onScroll passes that saw a banner
     * at that position. A missing key means no impression has been logged there yet.
     */
    private Map<String,Integer> bannerViewsMap = new HashMap<>();

    public NewsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Obtains an EmTracker tagged with the "NewsFragment" screen name.
        EmTracker
                .getInstance(getContext(), "com.d6", "school-communicator", "NewsFragment", "YOUR_TRACKER_APP_ID", false)
                .getTracker();

        daoSession = ((D6CommunicatorApplication) getActivity().getApplication()).getDaoSession();

        mainActivity = (MainActivity) getActivity();

        View view = inflater.inflate(R.layout.fragment_news_feed, container, false);

        sharedPreferencesManager = SharedPreferencesManager.getInstance(getActivity().getApplicationContext());

        liveFeedList = (ListView) view.findViewById(R.id.list_feeds);
        liveFeedAdapter = new LiveFeedAdapter(getActivity().getApplication(), true);

        liveFeedList.setAdapter(liveFeedAdapter);
        liveFeedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // News rows open the article; advert rows may open the banner link; other row
                // types are ignored.
                switch (liveFeedAdapter.getItemViewType(position)) {
                    case FeedItem.FEED_TYPE_NEWS: // news feed item
                        onNewsItemClick((FeedItem)liveFeedAdapter.getItem(position));
                        break;
                    case FeedItem.FEED_TYPE_ADVERT: // ad banner
                        // Advert rows carry their AdConfigCache.Banner in the row view's tag; a
                        // row with no banner, or with a non-clickable one, ignores the tap.
                        AdConfigCache.Banner banner = (AdConfigCache.Banner) view.getTag();
                        if (banner != null && banner.getClickable()) {
                            adBannerClicked(new BannerClickEvent(banner));
                        }
                        break;

                    default:
                        break;
                }

            }
        });

        dataServiceBroadcastReceiver = new DataServiceBroadcastReceiver();
        dataServiceBroadcastReceiver.setContentBroadcastListener(new ContentBroadcastListener() {
            @Override
            public void onContentLoaded() {
                Handler handler = new Handler();

                // Reloads 1000 ms after the content broadcast; retrieveAllUserFeedItems itself
                // checks for an attached activity before touching the adapter.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        retrieveAllUserFeedItems();
                    }
                }, 1000);
            }

            @Override
            public void onContentLoadFailed() {

            }
        });

        dataCache  = DataCache.getInstance((D6CommunicatorApplication)getActivity().getApplication());
        liveFeedList.setOnScrollListener(this);
        // Starting with an empty map means a recreated view logs fresh impressions.
        bannerViewsMap.clear();
        return view;
    }

    /**
     * Applies the application settings to the adapter, then replaces its list with DataCache's
     * news items. Does nothing while no activity is attached or before onCreateView has created
     * the adapter.
     */
    public void retrieveAllUserFeedItems() {
        if(getActivity() != null && liveFeedAdapter != null) {
            liveFeedAdapter.setSettings(((D6CommunicatorApplication)getActivity().getApplication()).getApplicationSettings());
            liveFeedAdapter.setFeedItemList(DataCache.getInstance((D6CommunicatorApplication)getActivity().getApplication()).getNewsFeedItems());

        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Cleared on each start, so every banner seen after a start logs one new impression.
        bannerViewsMap.clear();
        retrieveAllUserFeedItems();

        // Registered here and unregistered in onStop with the same receiver instance.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataServiceBroadcastReceiver,
                new IntentFilter("DATA_INTENT"));

    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataServiceBroadcastReceiver);
    }

    /**
     * Case-insensitive title search over all cached news items; null or empty text restores the
     * full feed.
     */
    @Override
    public void search(String text) {
        if (text != null && !text.isEmpty()) {
            text = text.toUpperCase();
            ArrayList<FeedItem> feedItems = dataCache.getNewsFeedItems();
            ArrayList<FeedItem> filteredList = new ArrayList<FeedItem>();

            for (FeedItem item : feedItems) {

                // Each item's News record is looked up by identifier and its title read in the
                // preferred language; matching is an upper-cased substring test.
                News news = dataCache.getNews(item.getIdentifier());
                String title = news.getDefaultTitle(sharedPreferencesManager.getLanguageChoice());

                if (title.toUpperCase().contains(text)) {
                    filteredList.add(item);
                }

            }
            liveFeedAdapter.setFeedItemList(filteredList);
        } else {
            retrieveAllUserFeedItems();
        }
    }

    /**
     * Marks the item read before packing it into the FEED_ITEM extra for NewsActivity.
     */
    private void onNewsItemClick(FeedItem feedItem) {
        feedItem.setRead(true);
        Intent intent = new Intent(getActivity().getApplicationContext(), NewsActivity.class);
        intent.putExtra("FEED_ITEM", feedItem);
        startActivity(intent);
    }

    /**
     * Builds a click-log URL from the banner's base log URL and a format string, then opens it.
     * For client id 5 and banner id 12 it yields
     * base?clientId=5&userId=…&bannerId=12&bannerClientId=…&type=c&pf=m&r=….
     */
    public void adBannerClicked(BannerClickEvent event) {
        AdConfigCache.Banner banner = event.getBanner();

        String url = new StringBuilder(banner.getAdLogUrl())
                .append("?clientId=%d")
                .append("&userId=%d")
                .append("&bannerId=%d")
                .append("&bannerClientId=%d")
                .append("&type=c")
                .append("&pf=%s")
                .append("&r=%d")
                .toString();

        // The user id is looked up by the banner's client id, converted through its int value to a
        // Long; r is a fresh random int, so two clicks on the same banner give different URLs.
        url = String.format(url, banner.getClientId(), AdConfigCache.getInstance().getUserIdForClientId(new Long(banner.getClientId().intValue())), banner.getBannerId(), banner.getBannerClientId(), "m", new Random().nextInt());

        // ACTION_VIEW with the URL as data hands it to an app that can view that URI.
        Intent myIntent = new Intent();
        myIntent.setAction(Intent.ACTION_VIEW);
        myIntent.setData(Uri.parse(url));
        startActivity(myIntent);
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        // Scroll state changes are only logged under tag "LFF".
        Log.d("LFF", "ScrollState="+scrollState);
    }

    /**
     * Called repeatedly while the list scrolls; it checks each visible position, for example
     * firstVisibleItem 4 with visibleItemCount 3 checks 4, 5 and 6.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for(int position = firstVisibleItem; position < visibleItemCount + firstVisibleItem; position++) {
            if (liveFeedAdapter.getItemViewType(position) == FeedItem.FEED_TYPE_ADVERT) {

                AdConfigCache.Banner banner = null;
                View itemView;

                // Asks the adapter for a fresh row view, passing no convertView, only to read the
                // banner stored in its tag.
                itemView = liveFeedList.getAdapter().getView(position, null, liveFeedList);

                if (itemView != null) {

                    banner = (AdConfigCache.Banner) itemView.getTag();

                    if (banner != null) {

                        String key = Integer.toString(position);
                        BannerImpression bi;
                        // The first sighting of a banner at this position logs one impression with
                        // platform "m" and starts its count at 1. Later passes only increment the
                        // count, so scrolling past again logs nothing new until the map is
                        // cleared.
                        if(bannerViewsMap.containsKey(key) == false) {
                            bi = new BannerImpression(banner, "m");
                            AdImpressionLogger.getInstance(null).logImpression(bi);
                            bannerViewsMap.put(key, new Integer(1));
                        } else {
                            incrementBannerViewCount(position);
                        }

                    }
                }
            }

        }
    }

    /**
     * Needs the key to be present already, as onScroll ensures; it reads the count, adds one and
     * stores it back.
     */
    private void incrementBannerViewCount(int position) {
        String key = Integer.toString(position);
        int count = bannerViewsMap.get(key);
        bannerViewsMap.put(key,  new Integer(++count));
    }

    /**
     * Otto delivers FeedSettingsLoadedEvent here while this object is registered on the bus; the
     * feed is reloaded so the new settings reach the adapter.
     */
    @Subscribe
    public void feedSettingLoaded(FeedSettingsLoadedEvent event) {

        retrieveAllUserFeedItems();
    }

}
