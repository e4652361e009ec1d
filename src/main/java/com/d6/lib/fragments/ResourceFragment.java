/*
 * Shows resource feed items grouped by category in an expandable list, with an optional banner ad
 * placed above the list. The list is filled from the data cache when the fragment starts, again
 * about a second after each "DATA_INTENT" local broadcast reports loaded content, and by search,
 * which swaps in a filtered subset or restores the full list. Tapping a child opens
 * ResourceActivity with that resource, and tapping the banner opens its click-logging URL in a
 * viewer app. onCreateView must run before onStart, since the receiver and the adapter it fills
 * are built there.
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
import com.d6.lib.activities.MainActivity;
import com.d6.lib.activities.ResourceActivity;
import com.d6.lib.adapters.HomeworkResourceCategoriesAdapter;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.ads.BannerImpression;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Resource;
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

/**
 * Implements Searchable so callers can filter the shown resources by title.
 */
public class ResourceFragment extends Fragment implements Searchable {

    private ExpandableListView liveFeedList;
    /**
     * Holds the currently shown resources; retrieveResources and search both replace its contents
     * through setResources.
     */
    private HomeworkResourceCategoriesAdapter homeworkResourceCategoriesAdapter;
    /**
     * Created in onCreateView, registered in onStart and unregistered in onStop, so it only reacts
     * while the fragment is started.
     */
    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
    private DaoSession daoSession;


    /**
     * Stays null when ads are disabled; otherwise holds the inflated ad row that ends up at index
     * 0 of the root layout.
     */
    private View customAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        EmTracker.getInstance(getContext(), "com.d6", "school-communicator", "ResourceFragment", "YOUR_TRACKER_APP_ID", false).getTracker();

        daoSession = ((D6CommunicatorApplication) getActivity().getApplication()).getDaoSession();

        View view = inflater.inflate(R.layout.fragment_resource_homework, container, false);
        liveFeedList = (ExpandableListView) view.findViewById(R.id.list_feeds);

        // The adapter takes the activity's pager adapter, so the host activity must be a
        // MainActivity or this cast throws ClassCastException.
        homeworkResourceCategoriesAdapter = new HomeworkResourceCategoriesAdapter((D6CommunicatorApplication) getActivity().getApplication(), FeedItem.FEED_TYPE_RESOURCE, ((MainActivity) getActivity()).getMainPagerAdapter());
        liveFeedList.setAdapter(homeworkResourceCategoriesAdapter);
        liveFeedList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(ResourceFragment.this.getActivity(), ResourceActivity.class);
                // The cast assumes every child in this adapter is a Resource; since it travels as
                // an intent extra, Resource must be storable in an Intent.
                intent.putExtra("FEED_ITEM", (Resource) homeworkResourceCategoriesAdapter.getChild(groupPosition, childPosition));
                startActivity(intent);
                // Returning false reports the click as not consumed by this listener.
                return false;
            }
        });

        dataServiceBroadcastReceiver = new DataServiceBroadcastReceiver();
        dataServiceBroadcastReceiver.setContentBroadcastListener(new ContentBroadcastListener() {
            @Override
            public void onContentLoaded() {
                // The Handler binds to the calling thread's looper; LocalBroadcastManager delivers
                // broadcasts on the main thread, so the delayed refresh runs there too.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Attachment is checked again after the one-second delay because the
                        // fragment may have left its activity meanwhile, and retrieveResources
                        // needs the activity's application.
                        if (ResourceFragment.this.getActivity() != null && ResourceFragment.this.getActivity().getApplication() != null) {
                            ResourceFragment.this.retrieveResources();
                        }
                    }
                }, 1000);
            }

            @Override
            public void onContentLoadFailed() {

            }
        });

        //check if ads are enabled
        Settings settings = ((D6CommunicatorApplication) getActivity().getApplication()).getApplicationSettings();
        if (settings.getAdsEnabled()) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displaymetrics);
            // Screen width in pixels, the target the banner is scaled against.
            int w = displaymetrics.widthPixels;

            customAdView = inflater.inflate(R.layout.list_item_ad, container, false);
            NetworkImageView adImage = (NetworkImageView) customAdView.findViewById(R.id.imgAd);
            SimpleDraweeView adImageGif = (SimpleDraweeView) customAdView.findViewById(R.id.imgAdGif);


            //set image url
            AdConfigCache.Banner banner = AdConfigCache.getInstance().getRandomBanner();
            if (banner != null) {
                int bwidth = banner.getWidth();
                // The banner is scaled to 90% of the screen width, with the same factor on both
                // sides to keep its shape: a 1080px screen and a 600x100 banner give 1.8 * 0.90 =
                // 1.62, so 972x162.
                double factor = ((double) w) / ((double) bwidth);
                factor = factor * 0.90;
                // The ".gif" check is case-sensitive: such files go to the animated Fresco view,
                // and any other name, ".GIF" included, goes to the Volley NetworkImageView.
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


                    //log impression
                    BannerImpression impression = new BannerImpression(banner, "m");
                    // An impression is logged each time onCreateView builds the ad, so every view
                    // recreation logs again.
                    AdImpressionLogger.getInstance(null).logImpression(impression);
                    // The banner is kept as the view's tag so the click handler reads it back from
                    // the tapped view.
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

                    ((LinearLayout) view).addView(customAdView, 0);
                    //log impression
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
            // The non-gif branch has already added the ad view at index 0, so that child is
            // removed first and the add below places the ad view exactly once; with no banner, the
            // empty ad layout is still added at the top. The root layout must be a LinearLayout
            // for these casts.
            if (customAdView != null && customAdView.getParent() != null) {
                ((LinearLayout) view).removeViewAt(0);
            }
            ((LinearLayout) view).addView(customAdView, 0);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void onBannerClicked(AdConfigCache.Banner banner) {
        // Taps on non-clickable banners do nothing.
        if (banner.getClickable()) {
            // A printf template is built and then filled in order with client id, the user id
            // looked up for that client, banner id, banner client id, platform "m" and a random
            // int, giving for example
            // "?clientId=5&userId=42&bannerId=7&bannerClientId=3&type=c&pf=m&r=-91" after the log
            // URL.
            String adUrl = new StringBuilder(banner.getAdLogUrl()).
                    append("?clientId=%d").
                    append("&userId=%d").
                    append("&bannerId=%d").
                    append("&bannerClientId=%d").
                    append("&type=c").
                    append("&pf=%s").
                    append("&r=%d").
                    toString();
            // The %d slots need integral values, and the random r makes each click URL differ.
            adUrl = String.format(adUrl, banner.getClientId(), AdConfigCache.getInstance().getUserIdForClientId(new Long(banner.getClientId().intValue())), banner.getBannerId(), banner.getBannerClientId(), "m", new Random().nextInt());
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.setData(Uri.parse(adUrl));
            // An implicit view intent; if no installed app handles the URL, startActivity throws
            // ActivityNotFoundException.
            startActivity(i);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list shows cached data as soon as the fragment starts, before any broadcast arrives.
        retrieveResources();
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(dataServiceBroadcastReceiver, new IntentFilter("DATA_INTENT"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(dataServiceBroadcastReceiver);
    }

    public void retrieveResources() {
        // Needs the fragment attached, since getActivity() supplies the application for the cache
        // lookup.
        homeworkResourceCategoriesAdapter.setResources(DataCache.getInstance((D6CommunicatorApplication) getActivity().getApplication()).getResourceFeedItems());
    }

    @Override
    public void search(String query) {

        // A null or empty query restores the full cached list.
        if (query != null && !query.isEmpty()) {
            // Query and titles are both upper-cased for a case-insensitive substring match: "math"
            // matches "Basic Mathematics".
            query = query.toUpperCase();
            ArrayList<Resource> resources = DataCache.getInstance((D6CommunicatorApplication) getActivity().getApplication()).getResourceFeedItems();

            ArrayList<Resource> searchResult = new ArrayList<Resource>();

            for (Resource r : resources) {
                // Each title is read in the language the user chose, fetched from shared
                // preferences for every item.
                if (r.getDefaultTitle(SharedPreferencesManager.getInstance(getActivity()).getLanguageChoice()).toUpperCase().contains(query)) {
                    searchResult.add(r);
                }
            }
            homeworkResourceCategoriesAdapter.setResources(searchResult);
            // The matches land inside collapsed category groups, which is why the user is told to
            // expand them.
            Toast.makeText(getActivity(), "Please expand the categories to find results! ", Toast.LENGTH_LONG).show();
        } else {
            retrieveResources();
        }
    }
}
