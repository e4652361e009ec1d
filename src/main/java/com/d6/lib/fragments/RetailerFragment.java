/*
 * Lists coupon retailers fetched from a remote API and, like the resource screen, shows an
 * optional scaled banner ad above the list. Each onStart enqueues an asynchronous request with
 * this fragment as the Retrofit callback. A successful reply builds a fresh adapter and attaches
 * it to the list, an error body is logged, and a network failure shows a toast. Tapping a retailer
 * opens CouponListActivity with that retailer's id, and tapping the banner opens its click-logging
 * URL.
 */
package com.d6.lib.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.activities.CouponListActivity;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.ads.BannerImpression;
import com.d6.lib.coupons.model.Retailer;
import com.d6.lib.coupons.model.Retailers;
import com.d6.lib.coupons.model.api.wigroup.ApiClientGenerator;
import com.d6.lib.coupons.model.api.wigroup.WiGroupClient;
import com.d6.lib.coupons.ui.RetailerCouponAdapter;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Settings;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import em.app.tracker.EmTracker;

import java.io.IOException;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acting as its own Callback<Retailers>, the fragment receives the reply to every request started
 * by loadRetailers.
 */
public class RetailerFragment extends Fragment implements Callback<Retailers> {

    private ListView liveFeedList;

    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
    private DaoSession daoSession;

    private View customAdView;

    /**
     * Null until the first accepted response; the item click listener reads it, and the list has
     * no rows to tap before an adapter is set.
     */
    private RetailerCouponAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EmTracker.getInstance(getContext(), "com.d6", "school-communicator", "RetailerFragment", "YOUR_TRACKER_APP_ID", false).getTracker();
        daoSession = ((D6CommunicatorApplication) getActivity().getApplication()).getDaoSession();

        View view = inflater.inflate(R.layout.fragment_retailer_list, container, false);
        liveFeedList = (ListView) view.findViewById(R.id.listView);

        liveFeedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RetailerFragment.this.getActivity(), CouponListActivity.class);
                // Only the retailer id is passed on, under the key Retailer.RETAILER_ID.
                intent.putExtra(Retailer.RETAILER_ID, ((Retailer)adapter.getItem(position)).getId());
                startActivity(intent);
            }
        });

        //check if ads are enabled
        Settings settings = ((D6CommunicatorApplication) getActivity().getApplication()).getApplicationSettings();
        if (settings.getAdsEnabled()) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displaymetrics);
            // Pixel width of the default display, which the banner is scaled to fit.
            int w = displaymetrics.widthPixels;

            customAdView = inflater.inflate(R.layout.list_item_ad, container, false);
            NetworkImageView adImage = (NetworkImageView) customAdView.findViewById(R.id.imgAd);
            SimpleDraweeView adImageGif = (SimpleDraweeView) customAdView.findViewById(R.id.imgAdGif);


            //set image url
            AdConfigCache.Banner banner = AdConfigCache.getInstance().getRandomBanner();
            if (banner != null) {
                int bwidth = banner.getWidth();
                double factor = ((double) w) / ((double) bwidth);
                // Width and height share one factor, 90% of the screen-to-banner width ratio: a
                // 720px screen and a 320x50 banner give 2.25 * 0.90 = 2.025, so 648x101 after int
                // truncation of 101.25.
                factor = factor * 0.90;
                // The ".gif" match is case-sensitive; only that suffix uses the animated Fresco
                // view, and every other name uses NetworkImageView.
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
                    // Logged with platform tag "m", the same value sent as pf when the banner is
                    // clicked.
                    AdImpressionLogger.getInstance(null).logImpression(impression);
                    // The tag carries the banner to the click handler.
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
            // The non-gif branch already attached the ad view at index 0, so it is removed here
            // and added once below; with no banner the bare ad layout is still inserted. The root
            // must be a LinearLayout.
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
        // Non-clickable banners ignore taps.
        if (banner.getClickable()) {
            String adUrl = new StringBuilder(banner.getAdLogUrl()).
                    append("?clientId=%d").
                    append("&userId=%d").
                    append("&bannerId=%d").
                    append("&bannerClientId=%d").
                    append("&type=c").
                    append("&pf=%s").
                    append("&r=%d").
                    toString();
            // Placeholders are filled in order: client id, mapped user id, banner id, banner
            // client id, "m", then a random int so each click URL differs.
            adUrl = String.format(adUrl, banner.getClientId(), AdConfigCache.getInstance().getUserIdForClientId(new Long(banner.getClientId().intValue())), banner.getBannerId(), banner.getBannerClientId(), "m", new Random().nextInt());
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.setData(Uri.parse(adUrl));
            startActivity(i);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new request goes out every time the fragment starts, and each accepted reply replaces
        // the adapter.
        loadRetailers();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void loadRetailers(){
        // A new client is generated on every load rather than kept in a field.
        WiGroupClient client = ApiClientGenerator.createService(WiGroupClient.class, "YOUR_API_USERNAME", "YOUR_API_PASSWORD", null);

        Call<Retailers> call = client.getAllRetailers();

        // enqueue runs the request off the main thread; on Android, Retrofit then calls onResponse
        // or onFailure on the main thread.
        call.enqueue(this);

    }

    @Override
    public void onResponse(Call<Retailers> call, Response<Retailers> response) {

        // an answer that arrives once the fragment has left its activity has nothing to fill
        if (isAdded() && response.body() != null && response.body().getResponseCode().equals("-1")) {
            // Only a body whose response code equals the string "-1" is shown; any other code on a
            // successful reply falls through, and as its errorBody is null then, nothing happens.
            List<Retailer> retailerList = response.body().getRetailers();
            // A fresh adapter per reply replaces the old one, so repeated starts do not pile up
            // duplicate rows.
            adapter = new RetailerCouponAdapter((D6CommunicatorApplication)getActivity().getApplication(), RetailerCouponAdapter.TYPE_RETALER);
            adapter.setRetailerDisplayList(retailerList);
            liveFeedList.setAdapter(adapter);
        }else if(response.errorBody() != null){
            try {
                // Reading the error body can throw IOException, which is caught and printed.
                Log.e("COUPONS", response.errorBody().string());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onFailure(Call<Retailers> call, Throwable t) {
        // Shown only while attached, because getContext() returns null after the fragment leaves
        // its activity.
        if (isAdded()) {
            Toast.makeText(getContext(), t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
