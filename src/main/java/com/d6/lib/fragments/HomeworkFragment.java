/*
 * Shows homework items grouped by category in an expandable list, filled from the shared
 * DataCache, and opens HomeworkActivity with the tapped item. When ads are enabled, a random
 * banner is scaled to 90% of the screen width, an impression is logged, and the ad row is placed
 * above the list; tapping a clickable banner opens its click-log URL. Between onStart and onStop a
 * local "DATA_INTENT" receiver is registered, and a successful content load refreshes the list one
 * second later. search narrows the same cached list by title, and an empty query restores it.
 * onCreateView must run before onStart, because it creates the adapter and the receiver that
 * onStart uses.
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
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.activities.HomeworkActivity;
import com.d6.lib.activities.MainActivity;
import com.d6.lib.adapters.HomeworkResourceCategoriesAdapter;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.ads.BannerImpression;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Homework;
import com.d6.lib.models.Settings;
import com.d6.lib.receivers.ContentBroadcastListener;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.services.DataCache;
import com.d6.lib.utils.SharedPreferencesManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import em.app.tracker.EmTracker;

import java.util.ArrayList;
import java.util.Random;

public class HomeworkFragment extends Fragment implements Searchable {
    private final int MAX_LOAD_AMOUNT = 50;
    private HomeworkResourceCategoriesAdapter homeworkResourceCategoriesAdapter;
    private SharedPreferencesManager sharedPreferencesManager;
    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
    private DaoSession daoSession;
    /**
     * Set only when ads are enabled; holds the inflated ad row that is put above the list.
     */
    private View customAdView;
    private ExpandableListView liveFeedList;

    public HomeworkFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EmTracker.getInstance(getContext(), "com.d6", "school-communicator", "HomeworkFragment", "TRACKER_APP_ID_PLACEHOLDER", false).getTracker();
        daoSession = ((D6CommunicatorApplication) getActivity().getApplication()).getDaoSession();
        sharedPreferencesManager = SharedPreferencesManager.getInstance(getActivity().getApplicationContext());
        View view = inflater.inflate(R.layout.fragment_resource_homework, container, false);
        liveFeedList = (ExpandableListView) view.findViewById(R.id.list_feeds);
        // The casts assume the host activity is MainActivity and the application is
        // D6CommunicatorApplication; any other host throws ClassCastException here.
        homeworkResourceCategoriesAdapter = new HomeworkResourceCategoriesAdapter((D6CommunicatorApplication) getActivity().getApplication(), FeedItem.FEED_TYPE_HOMEWORK, ((MainActivity) getActivity()).getMainPagerAdapter());
        liveFeedList.setAdapter(homeworkResourceCategoriesAdapter);
        liveFeedList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(HomeworkFragment.this.getActivity(), HomeworkActivity.class);

                // getChild returns Object, so the item is cast to Homework and passed whole under
                // the key FEED_ITEM.
                intent.putExtra("FEED_ITEM", ((Homework) HomeworkFragment.this.homeworkResourceCategoriesAdapter.getChild(groupPosition, childPosition)));
                startActivity(intent);
                // Returning false reports the click as not consumed by this listener.
                return false;
            }
        });
        // Created on every view creation but only registered in onStart, so broadcasts arrive only
        // while the fragment is started.
        dataServiceBroadcastReceiver = new DataServiceBroadcastReceiver();
        dataServiceBroadcastReceiver.setContentBroadcastListener((new ContentBroadcastListener() {

            public void onContentLoaded()
            {
                // The no-argument Handler posts to the looper of the thread that delivered the
                // broadcast.
                android.os.Handler handler = new android.os.Handler();
                handler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        // The fragment may be detached during the one-second delay; getActivity()
                        // is then null and retrieveHomework would throw a NullPointerException.
                        if ((HomeworkFragment.this.getActivity() != null) && (HomeworkFragment.this.getActivity().getApplication() != null))
                        {
                            HomeworkFragment.this.retrieveHomework();
                        }
                    }
                }, 1000L);
            }

            // Failures are ignored, so the list keeps whatever it last showed.
            public void onContentLoadFailed()
            {
            }
        }));

        Settings settings = ((D6CommunicatorApplication) getActivity().getApplication()).getApplicationSettings();
        if (settings.getAdsEnabled()) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            int w = metrics.widthPixels;

            customAdView = inflater.inflate(R.layout.list_item_ad, container, false);

            NetworkImageView adImage = (NetworkImageView) customAdView.findViewById(R.id.imgAd);
            SimpleDraweeView adImageGif = (SimpleDraweeView) customAdView.findViewById(R.id.imgAdGif);

            AdConfigCache.Banner banner = AdConfigCache.getInstance().getRandomBanner();
            if (banner != null) {
                int bwidth = banner.getWidth();
                // Scale so the banner fills 90% of the screen width. Example: w = 1080 and bwidth
                // = 540 give factor 1.8, so a 540x90 banner is drawn at 972x162.
                double factor = ((double) w / (double) bwidth) * 0.9;
                // Chosen by file extension: GIFs go to the Fresco view so they can animate, and
                // everything else goes to the Volley NetworkImageView.
                if (banner.getFileName().endsWith(".gif")) {
                    adImage.setVisibility(View.GONE);

                    Uri uri = Uri.parse(banner.getAdUrl());
                    DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
                    adImageGif.setController(controller);
                    adImageGif.getLayoutParams().width = (int) (banner.getWidth() * factor);
                    adImageGif.getLayoutParams().height = (int) (banner.getHeight() * factor);

                    // The impression is logged when the banner is shown, once per view creation,
                    // not when it is clicked.
                    BannerImpression impression = new BannerImpression(banner, "m");
                    AdImpressionLogger.getInstance(null).logImpression(impression);

                    // Here the tag and listener are on the GIF view itself, while the static
                    // branch puts them on the whole row, so the tappable area differs between the
                    // two.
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

                    BannerImpression impression = new BannerImpression(banner, "m");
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

            // The root layout must be a LinearLayout. If the ad row already has a parent, the
            // root's first child is removed, and then the row is inserted at index 0 above the
            // list, even when no banner was chosen.
            if (customAdView != null && customAdView.getParent() != null) {
                ((LinearLayout) view).removeViewAt(0);
            }
            ((LinearLayout) view).addView(customAdView, 0);
        }
        return view;
    }

    /**
     * Does nothing for banners that are not clickable.
     */
    private void onBannerClicked(AdConfigCache.Banner banner) {
        if (banner.getClickable()) {
            // The query template is filled in by String.format below. Example: client 7, user 42,
            // banner 3 and banner client 5 give
            // "?clientId=7&userId=42&bannerId=3&bannerClientId=5&type=c&pf=m&r=<random>".
            String url = new StringBuilder(banner.getAdLogUrl())
                    .append("?clientId=%d")
                    .append("&userId=%d")
                    .append("&bannerId=%d")
                    .append("&bannerClientId=%d")
                    .append("&type=c")
                    .append("&pf=%s")
                    .append("&r=%d")
                    .toString();
            // Every %d needs an integral argument, or format throws
            // IllegalFormatConversionException. r is a fresh random integer on each click, so
            // repeated clicks produce distinct URLs.
            url = String.format(url, banner.getClientId(),
                    AdConfigCache.getInstance().getUserIdForClientId(new Long(banner.getClientId().intValue())),
                    banner.getBannerId(), banner.getBannerClientId(), "m", new Random().nextInt());
            // ACTION_VIEW hands the URL to whichever app handles it; with no handler,
            // startActivity throws ActivityNotFoundException.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Refreshes on every start, so data that changed while the fragment was stopped shows up.
        retrieveHomework();

        // Paired with the unregister in onStop, so the receiver is registered exactly while the
        // fragment is started.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataServiceBroadcastReceiver, new IntentFilter("DATA_INTENT"));
    }

    @Override
    public void onStop()
    {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataServiceBroadcastReceiver);
    }

    /**
     * Replaces the adapter's contents with the full cached homework list; it needs an attached
     * activity to reach the application.
     */
    public void retrieveHomework()
    {
        this.homeworkResourceCategoriesAdapter.setHomeworks(DataCache.getInstance((D6CommunicatorApplication) getActivity().getApplication()).getHomeworkFeedItems());
    }

    @Override
    public void search(String name) {
        // A null or empty query restores the full list instead of filtering.
        if ((name != null) && (!name.isEmpty())) {
            // Both sides are upper-cased, making the match case-insensitive. Example: "math"
            // matches a title of "Maths homework".
            String upperNameLikeStr = name.toUpperCase();
            ArrayList<Homework> homeworks = DataCache.getInstance((D6CommunicatorApplication) getActivity().getApplication()).getHomeworkFeedItems();
            ArrayList<Homework> filteredList = new ArrayList<Homework>();

            for (Homework item : homeworks) {
                // Matches against the title in the user's chosen language, which is re-read for
                // each item.
                if (item.getDefaultTitle(SharedPreferencesManager.getInstance(getActivity()).getLanguageChoice()).toUpperCase().contains(upperNameLikeStr)) {
                    filteredList.add(item);
                }
            }

            homeworkResourceCategoriesAdapter.setHomeworks(filteredList);
            // Shown because matches stay inside collapsed category groups, where the user would
            // not see them.
            Toast.makeText(getActivity(), "Please expand the categories to find results! ", Toast.LENGTH_LONG).show();
        }
        else retrieveHomework();
    }
}
