/*
 * Shows the coupons held in the shared CouponCache basket as a list, optionally with one randomly
 * chosen ad banner at the top, and lets the user redeem the whole basket at once. onCreate
 * registers with the event bus, builds the list adapter, places the banner row when ads are
 * enabled in the application settings, and fills the list from the cache. Remove clicks in the
 * list arrive back through the bus, delete that coupon from the cache and refresh the list. The
 * redeem menu action sends every basket campaign id in one request; on the success code it empties
 * the basket and opens CouponQRCodeActivity with the returned code.
 */
package com.d6.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.ads.BannerImpression;
import com.d6.lib.coupons.CouponCache;
import com.d6.lib.coupons.model.CouponCampaign;
import com.d6.lib.coupons.model.RedeemObject;
import com.d6.lib.coupons.model.TokenResult;
import com.d6.lib.coupons.model.api.wigroup.ApiClientGenerator;
import com.d6.lib.coupons.model.api.wigroup.WiGroupClient;
import com.d6.lib.coupons.ui.RetailerCouponAdapter;
import com.d6.lib.event.CouponRemoveClickedEvent;
import com.d6.lib.models.Settings;
import com.d6.lib.utils.D6Util;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.otto.Subscribe;

import em.app.tracker.EmTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CouponBasketActivity extends ActionBarActivity {
    /**
     * Keeps register and unregister on the bus paired across onCreate, onResume and onPause, so
     * the activity is never registered twice or unregistered when not registered.
     */
    private boolean busRegistered = false;
    private ListView liveFeedList;
    private RetailerCouponAdapter adapter;
    /**
     * Banner row inflated from list_item_ad whenever ads are enabled, even when no banner config
     * comes back, so a row is inserted at index 0 of the list's parent in every ads-enabled case.
     */
    private View customAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here, before the first onResume, lets remove events be handled from creation
        // on; the flag then makes the first onResume skip a second register.
        D6Util.getInstance().getEventBus().register(this);
        busRegistered = true;

        setContentView(R.layout.activity_coupon_basket);
        //track screen view
        EmTracker.getInstance(getApplicationContext(), "com.d6", "school-communicator",
                "RetailerFragment", "YOUR_TRACKER_ACCOUNT_ID", false).getTracker();

        liveFeedList = (ListView) findViewById(R.id.listView);
        // The adapter starts empty and is filled by loadBasket at the end of onCreate.
        adapter = new RetailerCouponAdapter((D6CommunicatorApplication) getApplication(), RetailerCouponAdapter.TYPE_COUPON_BASKET);
        liveFeedList.setAdapter(adapter);

        //check if ads setting has been turned on
        Settings appSettings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();
        if (appSettings.getAdsEnabled()) {
            //find out screen width for banner size
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) this
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);
            // Screen width in pixels, used below to scale the banner relative to the screen.
            int w = metrics.widthPixels;

            // The list's parent is cast to LinearLayout further down, so the layout must keep the
            // list directly inside a LinearLayout.
            ViewGroup bannerParent = (ViewGroup) findViewById(R.id.listView).getParent();
            customAdView = getLayoutInflater().inflate(
                    R.layout.list_item_ad, bannerParent, false);

            NetworkImageView adImage = (NetworkImageView) customAdView.findViewById(R.id.imgAd);
            SimpleDraweeView adImageGif = (SimpleDraweeView) customAdView.findViewById(R.id.imgAdGif);

            // A null banner skips all image setup, leaving the inflated row with the layout's
            // default content.
            AdConfigCache.Banner adValues = AdConfigCache.getInstance().getRandomBanner();
            if (adValues != null) {
                // The factor makes the banner 90% of the screen width: on a 1080 px screen a 600 x
                // 100 banner gets 1080 / 600 * 0.9 = 1.62 and is sized 972 x 162; the height uses
                // the same factor, so the aspect ratio is kept.
                int bwidth = adValues.getWidth();

                //don't want to fill the screen, just around 90%
                double bannerSizeFactor = ((double) w / ((double) bwidth)) * 0.9;

                // Only the file name's extension picks the renderer: a .gif name goes to the
                // Fresco view with animations auto-playing, any other name to the Volley
                // NetworkImageView through the application's image loader, and the unused view is
                // hidden.
                if (adValues.getFileName().endsWith(".gif")) {
                    adImage.setVisibility(View.GONE);

                    Uri uri = Uri.parse(adValues.getAdUrl());
                    DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
                    adImageGif.setController(controller);
                    adImageGif.getLayoutParams().width = (int) (adValues.getWidth() * bannerSizeFactor);
                    adImageGif.getLayoutParams().height = (int) (adValues.getHeight() * bannerSizeFactor);

                    //log that the banner has been viewed
                    BannerImpression bi = new BannerImpression(adValues, "m");
                    // The impression is logged with type "m" as soon as the banner is set up, not
                    // when the user scrolls to it or taps it.
                    AdImpressionLogger.getInstance(null).logImpression(bi);

                    // In this branch the banner tag and click handler sit on the gif view itself,
                    // while the other branch puts them on the whole row.
                    adImageGif.setTag(adValues);      //store banner object for event handling later
                    adImageGif.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AdConfigCache.Banner banner = (AdConfigCache.Banner) v.getTag();
                            onBannerClicked(banner);
                        }
                    });

                    //if everything ok, display banner
                    adImageGif.setVisibility(View.VISIBLE);
                }
                else {
                    adImageGif.setVisibility(View.GONE);

                    // The row is added to the parent inside this branch, so the block after the
                    // branch finds it already attached, removes index 0 and inserts it again at
                    // the same position.
                    adImage.setImageUrl(adValues.getAdUrl(), ((D6CommunicatorApplication) getApplication()).getImageLoader());
                    //adjust banner size, just so that it doesn't fill the screen
                    adImage.getLayoutParams().width = (int) (adValues.getWidth() * bannerSizeFactor);
                    adImage.getLayoutParams().height = (int) (adValues.getHeight() * bannerSizeFactor);
                    ((LinearLayout) bannerParent).addView(customAdView, 0);

                    //log that the banner has been viewed
                    BannerImpression bi = new BannerImpression(adValues, "m");
                    AdImpressionLogger.getInstance(null).logImpression(bi);

                    customAdView.setTag(adValues);      //store banner object for event handling later

                    //if everything ok, display banner
                    adImage.setVisibility(View.VISIBLE);

                    //when banner clicked, open browser for link and log the click
                    customAdView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AdConfigCache.Banner banner = (AdConfigCache.Banner) v.getTag();
                            onBannerClicked(banner);
                        }
                    });
                }
            }

            //remove existing banner view first
            if (customAdView != null) {
                // An attached row is taken out by removing whatever is at index 0, which assumes
                // the row is the parent's first child; in the gif and no-banner paths the row has
                // no parent yet, so it is only added.
                if (customAdView.getParent() != null) {
                    ((LinearLayout) bannerParent).removeViewAt(0);
                }
            }
            //then add default/new banner
            ((LinearLayout) bannerParent).addView(customAdView, 0);
        }

        // The list is filled last, after any banner row is in place.
        loadBasket();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_couponbasket, menu);

        // action_redeem must be present in menu_couponbasket, since findItem returns null
        // otherwise and the listener call would fail.
        MenuItem editItem = menu.findItem(R.id.action_redeem);
        editItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Log.i("COUPON", "Redeem");
                redeemBasket();
                return true;
            }
        });

        return true;
    }

    @Override
    protected void onPause() {
        // Once unregistered here, remove events posted while the activity is paused or stopped are
        // not handled by it.
        super.onPause();

        // Be sure to unregister from the bus
        if (busRegistered) {
            D6Util.getInstance().getEventBus().unregister(this);
            busRegistered = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After a pause the activity registers again; on the first resume the flag already set in
        // onCreate skips this.
        if (!busRegistered) {
            D6Util.getInstance().getEventBus().register(this);
            busRegistered = true;
        }

    }

    //handle when the ad banner gets clicked here
    private void onBannerClicked(AdConfigCache.Banner banner) {
        //only open webpage if it is clickable
        if (banner.getClickable()){
            // Non-clickable banners do nothing. The log URL becomes a format string with five %d
            // placeholders and one %s, while type=c is fixed text.
            String adLinkUrl = new StringBuilder(banner.getAdLogUrl())
                    .append("?clientId=%d")
                    .append("&userId=%d")
                    .append("&bannerId=%d")
                    .append("&bannerClientId=%d")
                    .append("&type=c")
                    .append("&pf=%s")
                    .append("&r=%d")
                    .toString();
            // Arguments fill the placeholders in order: client id, the user id looked up for that
            // client id, banner id, banner client id, "m" for pf, and a fresh random int for r,
            // which can be negative, so each click URL differs.
            adLinkUrl = String.format(adLinkUrl, banner.getClientId(),
                    AdConfigCache.getInstance().getUserIdForClientId(new Long(banner.getClientId())),
                    banner.getBannerId(),
                    banner.getBannerClientId(), "m", new Random().nextInt());

            //when banner clicked, open associated link (+ log)
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(adLinkUrl));
            // Opening the log URL through ACTION_VIEW is the only record of the click made here;
            // whatever app handles the intent loads it.
            startActivity(intent);
        }

    }

    private void loadBasket() {
        // The basket is read from CouponCache on every call, so any change to the cache shows only
        // after this runs again.
        adapter.setCouponDisplayList(CouponCache.getInstance().getCouponBasket());
    }

    /**
     * Otto calls this only while the activity is registered; the coupon is removed from the cache
     * first and the list reloaded from it afterwards.
     */
    @Subscribe
    public void onCouponRemoveClickedEvent(CouponRemoveClickedEvent event) {
        Log.i("COUPON", "Coupon Remove link clicked: " + event.toString());
        CouponCache.getInstance().removeCouponFromBasket(event.getCoupon());
        loadBasket();
    }

    //populate redeem object then call the redeem api
    private void redeemBasket() {
        // Every campaign in the basket goes into one request; an empty basket still makes the
        // call, with an empty id list.
        List<String> reedemCampaignIds = new ArrayList<>();
        for (CouponCampaign item : CouponCache.getInstance().getCouponBasket()) {
            reedemCampaignIds.add(item.getId().toString());
        }

        RedeemObject ro = new RedeemObject(reedemCampaignIds, "COUPON");

        //now we can make api call
        WiGroupClient apiService =
                ApiClientGenerator.createService(WiGroupClient.class, "YOUR_CLIENT_KEY", "YOUR_CLIENT_SECRET", null);
        // The request runs asynchronously, and Retrofit on Android delivers both callbacks on the
        // main thread, where the cache is cleared and the next activity started.
        Call<TokenResult> call = apiService.redeemAll(getUserRef(), ro);
        call.enqueue(new Callback<TokenResult>() {
            @Override
            public void onResponse(Call<TokenResult> call, Response<TokenResult> response) {
                Log.i("COUPON", "Success");

                // A null body, which Retrofit gives for non-2xx responses, and any response code
                // other than "-1" both end after the log line with the basket left unchanged.
                if (response.body() != null) {
                    //if success, display qr code from token response
                    if (response.body().getResponseCode().equals("-1")) {        //message code to indicate success
                        //If success, clear previous basket
                        CouponCache.getInstance().getCouponBasket().clear();

                        String wiCode = response.body().getToken().getWiCode();

                        //also, pass wicode to qr activity and display when it's loaded
                        Intent i = new Intent(getApplicationContext(), CouponQRCodeActivity.class);
                        // The code passes under the "WICODE" extra key, which the receiving
                        // activity must read with the same key.
                        i.putExtra("WICODE",  wiCode);

                        startActivity(i);
                    }
                }
            }

            @Override
            public void onFailure(Call<TokenResult> call, Throwable t) {
                // Network or conversion failures show their message briefly; the basket stays as it
                // was.
                Log.i("COUPON", "Error");
                Toast.makeText(CouponBasketActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                //some error
            }
        });
    }

    private String getUserRef() {
        //get any unique id for device
        //try using imei first
        TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

        String deviceId = null;
        try {
            deviceId = tm.getDeviceId();
        } catch (SecurityException e) {
            // refused (from Android 10 without a privileged permission): no device id
        }
        if (deviceId == null) {
            //didn't work using imei, use android id instead
            deviceId = android.provider.Settings.Secure.getString(getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        }
        // The returned id is the user reference sent with redeemAll.
        return deviceId;
    }
}
