/*
 * Shows the contact entries of the feed in a list, optionally topped by one randomly chosen ad
 * banner, and lets the user search them or open one in ContactActivity. onCreateView wires the
 * adapter, a DataServiceBroadcastReceiver and the banner row. onStart loads the cached contact
 * items and registers that receiver for "DATA_INTENT" broadcasts, and onStop unregisters it; each
 * content-loaded broadcast schedules a reload one second later. search swaps the adapter contents
 * for the result of a raw SQL LIKE query over contacts, and empty text restores the full cached
 * list.
 */
package com.d6.lib.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.activities.ContactActivity;
import com.d6.lib.adapters.LiveFeedAdapter;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.ads.BannerImpression;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Contact;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Settings;
import com.d6.lib.receivers.ContentBroadcastListener;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.services.DataCache;
import com.d6.lib.utils.SharedPreferencesManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.dao.query.Query;

import em.app.tracker.EmTracker;

import java.util.ArrayList;
import java.util.Random;

public class ContactFragment extends Fragment implements Searchable {

    private ListView liveFeedList;
    private LiveFeedAdapter liveFeedAdapter;
    private DaoSession daoSession;
    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;

    private SharedPreferencesManager sharedPreferencesManager;

    /**
     * Row cap for search results, used as the LIMIT of the raw query; the unfiltered list is not
     * limited by it.
     */
    private final int MAX_LOAD_AMOUNT = 50;
    /**
     * Inflated ad row; assigned only when the application settings enable ads, otherwise it stays
     * null.
     */
    private View customAdView;



    public ContactFragment() {
        super();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        EmTracker tracker = EmTracker.getInstance(getContext(), "com.d6", "school-communicator", "ContactFragment", "YOUR_TRACKER_APP_ID", false);
        tracker.getTracker();

        daoSession = ((D6CommunicatorApplication) getActivity().getApplication()).getDaoSession();
        sharedPreferencesManager = SharedPreferencesManager.getInstance(getActivity().getApplicationContext());

        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        liveFeedList = (ListView) view.findViewById(R.id.list_feeds);
        liveFeedAdapter = new LiveFeedAdapter(getActivity().getApplication(), false);

        liveFeedList.setAdapter(liveFeedAdapter);
        liveFeedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only contact rows open a detail screen, and other view types fall through and do
                // nothing. This list has no header, so position indexes the adapter directly.
                switch (liveFeedAdapter.getItemViewType(position)) {
                    case FeedItem.FEED_TYPE_CONTACT:
                        onContactClick((FeedItem) liveFeedAdapter.getItem(position));
                        break;
                }
            }
        });
        dataServiceBroadcastReceiver = new DataServiceBroadcastReceiver();
        dataServiceBroadcastReceiver.setContentBroadcastListener(new ContentBroadcastListener() {
            @Override
            public void onContentLoaded() {
                // new Handler() binds to the looper of the thread running this callback. The
                // reload runs 1000 ms later and is skipped if the fragment has been detached,
                // because retrieveAllUserFeedItems dereferences getActivity().
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            retrieveAllUserFeedItems();
                        }
                    }
                }, 1000);
            }

            // Failures are ignored, and the list keeps what it showed before.
            @Override
            public void onContentLoadFailed() {

            }
        });

        Settings settings = ((D6CommunicatorApplication) getActivity().getApplication()).getApplicationSettings();

        // With ads off, the inflated layout is returned without a banner row.
        if (settings.getAdsEnabled()) {

            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm  = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);

            int w = metrics.widthPixels;


            customAdView = inflater.inflate(R.layout.list_item_ad, container, false);
            NetworkImageView adImage = (NetworkImageView) customAdView.findViewById(R.id.imgAd);
            SimpleDraweeView adImageGif = (SimpleDraweeView) customAdView.findViewById(R.id.imgAdGif);

            // A null banner leaves the ad row without any image set up, but the row is still
            // inserted below.
            AdConfigCache.Banner banner = AdConfigCache.getInstance().getRandomBanner();

            if (banner != null) {

                // Example: a 320x50 banner on a 1080-pixel-wide screen gives factor 1080/320*0.9 =
                // 3.0375. The view becomes 972 by 151 pixels, with the int cast truncating
                // 151.875. Both sides use the same factor, so the aspect ratio is kept.
                int bwidth = banner.getWidth();

                    // scale the banner to 90% of the screen width
                    double factor = (((double)w) / ((double) bwidth))*0.9;

                    // The path is chosen by a case-sensitive file name suffix. Names ending in
                    // ".gif" go to the Fresco view with autoplay, and all others go to the
                    // NetworkImageView; the other view is hidden.
                    if (banner.getFileName().endsWith(".gif")) {

                        adImage.setVisibility(View.GONE);

                        Uri uri = Uri.parse(banner.getAdUrl());
                        DraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setUri(uri)
                                .setAutoPlayAnimations(true)
                                .build();
                        adImageGif.setController(controller);

                        adImageGif.getLayoutParams().width = (int) (banner.getWidth() * factor);
                        adImageGif.getLayoutParams().height = (int) (banner.getHeight() * factor);

                        BannerImpression impression = new BannerImpression(
                                banner,
                                "m");

                        // An impression with platform code "m" is logged on every onCreateView
                        // that shows a banner; the same "m" is sent as pf on click.
                        AdImpressionLogger.getInstance(null).logImpression(impression);


                        // Here the banner is tagged on and clickable through the GIF view only,
                        // while the static branch below tags the whole ad row. Each click handler
                        // reads the banner back from the tapped view's tag.
                        adImageGif.setTag(banner);

                        adImageGif.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                AdConfigCache.Banner banner = (AdConfigCache.Banner) v.getTag();

                                onBannerClicked(banner);

                            }
                        });
                        adImageGif.setVisibility(View.VISIBLE);

                    } else {

                        adImageGif.setVisibility(View.GONE);

                        adImage.setImageUrl(banner.getAdUrl(), ((D6CommunicatorApplication) getActivity().getApplication()).getImageLoader());
                        adImage.getLayoutParams().width = (int) (banner.getWidth() * factor);
                        adImage.getLayoutParams().height = (int) (banner.getHeight() * factor);

                        BannerImpression impression = new BannerImpression(
                                banner,
                                "m");

                        AdImpressionLogger.getInstance(null).logImpression(impression);

                        customAdView.setTag(banner);


                        adImage.setVisibility(View.VISIBLE);

                        customAdView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                AdConfigCache.Banner banner = (AdConfigCache.Banner) v.getTag();

                                onBannerClicked(banner);

                            }
                        });

                    }
            }

            // The ad row is then inserted at index 0, above the list, which assumes the layout
            // root is a LinearLayout. Android's addView rejects a child that already has a parent,
            // which is why the parent is checked first.
            if (customAdView != null && customAdView.getParent() != null) {

                ((LinearLayout)view).removeViewAt(0);

            }

            ((LinearLayout) view).addView(customAdView,0);
        }
        return view;
    }

    /**
     * Does nothing for banners not marked clickable. Otherwise it appends seven query parameters
     * to the banner's log URL and opens the result with ACTION_VIEW. Example result:
     * <logUrl>?clientId=3&userId=7&bannerId=12&bannerClientId=5&type=c&pf=m&r=-90321, where userId
     * is looked up for client 3 and r is a fresh random int on every click.
     */
    private void onBannerClicked(AdConfigCache.Banner banner) {

        if (banner.getClickable()) {

            String targetURl = banner.getAdLogUrl();
            StringBuilder targetURLBuilder = new StringBuilder(targetURl);

            targetURLBuilder.append("?clientId=%d")
                    .append("&userId=%d")
                    .append("&bannerId=%d")
                    .append("&bannerClientId=%d")
                    .append("&type=c")
                    .append("&pf=%s")
                    .append("&r=%d");

            // The whole built string, base URL included, serves as the format pattern. The
            // arguments fill the placeholders in order: four %d ids, %s for "m", then %d for the
            // random value.
            targetURl = String.format(targetURLBuilder.toString(),
                    banner.getClientId(),
                    AdConfigCache.getInstance().getUserIdForClientId(new Long(banner.getClientId().intValue())),
                    banner.getBannerId(),
                    banner.getBannerClientId(),
                    "m",
                    new Random().nextInt());

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(targetURl));

            ContactFragment.this.startActivity(intent);


        }


    }

    /**
     * Replaces the adapter contents with the contact items from DataCache. It needs an attached
     * activity, since it reaches the application through getActivity().
     */
    public void retrieveAllUserFeedItems() {
        ArrayList<FeedItem> feedItems = DataCache.getInstance(((D6CommunicatorApplication) getActivity().getApplication())).getContactFeedItems();
        liveFeedAdapter.setFeedItemList(feedItems);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading before registering shows the cached contacts at once; broadcasts arrive only
        // between onStart and onStop.
        retrieveAllUserFeedItems();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataServiceBroadcastReceiver,
                new IntentFilter("DATA_INTENT"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataServiceBroadcastReceiver);
    }

    @Override
    public void search(String text) {


        // Null or empty text means no filter, and the full cached list is restored.
        if (text != null && !text.isEmpty()) {


            ArrayList<FeedItem> filteredList = new ArrayList<>();

            ArrayList<Long> idArray = new ArrayList<Long>();

            // Wrapping the text in % turns each LIKE into a substring match, and SQLite's LIKE
            // also ignores ASCII case. For example, "ann" becomes "%ann%" and matches a TITLE of
            // "Joanna". The same pattern is bound to all four ? parameters.
            text = "%" + text + "%";

            Query query;

            // A selected feed id of -1 leaves the %s slot empty, so contacts of every feed match.
            // Any other id inserts a feed condition: for example, 4 yields "WHERE
            // FEED_ITEM.USER_FEED_ID = 4 AND (TITLE LIKE ? ...)". Rows come newest FEED_ITEM.DATE
            // first, at most MAX_LOAD_AMOUNT of them.
            if (sharedPreferencesManager.getSelectedFeedId().longValue() == -1L) {
                String rawQueryString = String.format("LEFT OUTER JOIN FEED_ITEM ON FEED_ITEM.IDENTIFIER = T.IDENTIFIER WHERE %s (TITLE LIKE ? OR DETAILS LIKE ? OR PHONE LIKE ? OR EMAIL LIKE ? ) ORDER BY FEED_ITEM.DATE DESC LIMIT %d",
                        "",
                        MAX_LOAD_AMOUNT);

                query = daoSession.getContactDao().queryRawCreate(rawQueryString, text, text, text, text);
            } else {
                String rawQueryString = String.format("LEFT OUTER JOIN FEED_ITEM ON FEED_ITEM.IDENTIFIER = T.IDENTIFIER WHERE %s (TITLE LIKE ? OR DETAILS LIKE ? OR PHONE LIKE ? OR EMAIL LIKE ? ) ORDER BY FEED_ITEM.DATE DESC LIMIT %d",
                        "FEED_ITEM.USER_FEED_ID = "+sharedPreferencesManager.getSelectedFeedId()+" AND ",
                        MAX_LOAD_AMOUNT);

                query = daoSession.getContactDao().queryRawCreate(rawQueryString, text, text, text, text);

            }

            // Contact identifiers are gathered in query order, and each is then loaded as the
            // FeedItem with the same key. Contacts without a FeedItem are skipped, so the result
            // can be shorter than the query but keeps its date order.
            ArrayList<Contact> contacts = new ArrayList<Contact>(query.list());

            for(Contact contact : contacts) {

                idArray.add(contact.getIdentifier());


            }

            for(Long id : idArray) {

                FeedItem feedItem = daoSession.getFeedItemDao().load(id);
                if (feedItem != null) {
                    filteredList.add(feedItem);
                }
            }

            liveFeedAdapter.setFeedItemList(filteredList);

        } else {

            retrieveAllUserFeedItems();

        }

    }

    /**
     * Marks the item read before it goes into the intent under "FEED_ITEM"; this method makes no
     * DAO write.
     */
    private void onContactClick(FeedItem data) {
        data.setRead(true);
        Intent intent = new Intent(getActivity().getApplicationContext(), ContactActivity.class);
        intent.putExtra("FEED_ITEM", data);
        startActivity(intent);
    }
}
