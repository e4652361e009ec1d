/*
 * Shows the coupon campaigns of one retailer, whose id arrives as an int intent extra, together
 * with a running basket summary and, when settings enable ads, a randomly chosen banner placed
 * above the list. Coupons are fetched asynchronously through WiGroupClient once READ_PHONE_STATE
 * is granted, because the request carries a device-based user reference. The activity itself is
 * the Retrofit callback that fills RetailerCouponAdapter. Basket state lives in the shared
 * CouponCache singleton: add events arriving on the event bus put coupons into it and refresh the
 * summary, and the redeem-all menu action exchanges the basket for a code that
 * CouponQRCodeActivity shows.
 */
package com.d6.lib.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.ads.BannerImpression;
import com.d6.lib.coupons.CouponCache;
import com.d6.lib.coupons.model.CouponCampaign;
import com.d6.lib.coupons.model.Coupons;
import com.d6.lib.coupons.model.RedeemObject;
import com.d6.lib.coupons.model.Retailer;
import com.d6.lib.coupons.model.TokenResult;
import com.d6.lib.coupons.model.api.wigroup.ApiClientGenerator;
import com.d6.lib.coupons.model.api.wigroup.WiGroupClient;
import com.d6.lib.coupons.ui.RetailerCouponAdapter;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.event.CouponAddClickedEvent;
import com.d6.lib.event.CouponClickedEvent;
import com.d6.lib.models.Settings;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.utils.D6Util;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.otto.Subscribe;

import em.app.tracker.EmTracker;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Response;

public class CouponListActivity extends ActionBarActivity implements retrofit2.Callback<Coupons> {

	private ListView liveFeedList;
	private RetailerCouponAdapter adapter;
	
	private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
	private DaoSession daoSession;
	private View customAdView;
	
	/**
	 * Retailer whose coupons are requested. It is -1 when the launching intent carries no
	 * Retailer.RETAILER_ID extra, and it is sent to the service as its decimal string.
	 */
	private int retailerId;
	/**
	 * True while this activity is registered on the shared event bus. onCreate registers, onPause
	 * unregisters, and onResume registers again only when the flag is false, so the first onResume
	 * after onCreate does not register a second time. While the activity is paused, bus events
	 * such as coupon add clicks are not delivered here.
	 */
	private boolean busRegistered = false;
	private TextView basketSavingsValue;
	private TextView itemsValueLabel;
	private Button showBasketBtn;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		D6Util.getInstance().getEventBus().register(this);
		busRegistered = true;
		
		setContentView(R.layout.activity_coupons_list);
		EmTracker myTracker = EmTracker.getInstance(getApplicationContext(), "com.d6","school-communicator", "RetailerFragment", "YOUR_TRACKER_APP_ID", false);
		myTracker.getTracker();
		
		liveFeedList = (ListView) findViewById(R.id.listView);
		itemsValueLabel = (TextView) findViewById(R.id.itemsValueLabel);
		basketSavingsValue = (TextView) findViewById(R.id.savingsValueLabel);
		showBasketBtn = (Button) findViewById(R.id.showBasketBtn);
		showBasketBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				viewMyBasket();
			}
		});
		// Fills the basket summary from CouponCache before any coupons load, so a basket carried
		// over from earlier screens shows at once and the button starts disabled when the basket
		// is empty.
		updateBasket();	
		
		retailerId = getIntent().getIntExtra(Retailer.RETAILER_ID, -1);
				
		final Settings settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();
		
		adapter = new RetailerCouponAdapter((D6CommunicatorApplication) getApplication(), RetailerCouponAdapter.TYPE_COUPON);
		liveFeedList.setAdapter(adapter);
		
		liveFeedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is built with TYPE_COUPON, so its items are cast to CouponCampaign
				// before the detail screen is opened.
				CouponCampaign coup = (CouponCampaign) adapter.getItem(position);
				onCouponClicked(coup);
			}
		});
		
		if (settings.getAdsEnabled()) {
		
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			int w = metrics.widthPixels;
			
			ViewGroup container = (ViewGroup) findViewById(R.id.listView).getParent();
			customAdView = getLayoutInflater().inflate(R.layout.list_item_ad, container, false);
			NetworkImageView adImage = (NetworkImageView) customAdView.findViewById(R.id.imgAd);
			SimpleDraweeView adImageGif = (SimpleDraweeView) customAdView.findViewById(R.id.imgAdGif);
			
			AdConfigCache.Banner banner = AdConfigCache.getInstance().getRandomBanner();
			
			if (banner != null) {
				int bwidth = banner.getWidth();
				
				// Scales the banner to 90% of the screen width; the cast makes the division
				// floating point. Example: a 1080 px screen and a 320x50 banner give factor
				// 1080/320*0.9 = 3.0375, so the view becomes 972 by 151 px after truncation to
				// int.
				final double factor = (double) w / bwidth * 0.9D;
							
				// Animated GIF banners go to the Fresco drawee with autoplay, and other files go
				// to the Volley NetworkImageView; whichever view is not used is hidden.
				if (banner.getFileName().endsWith(".gif")) {
					adImage.setVisibility(View.GONE);
					
					Uri uri = Uri.parse(banner.getAdUrl());
				    DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
				    adImageGif.setController(controller);				    
					adImageGif.getLayoutParams().width    = (int) (banner.getWidth() * factor);
					adImageGif.getLayoutParams().height = (int) (banner.getHeight() * factor);
					
					// Each banner shown logs one impression tagged with platform "m", the same
					// value that click URLs send as pf.
					BannerImpression impression = new BannerImpression(banner, "m");
					AdImpressionLogger.getInstance(null).logImpression(impression);
					// The banner is stored as the view's tag so the click listener can read it
					// back from the clicked view.
					adImageGif.setTag(banner);
					adImageGif.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							AdConfigCache.Banner banner = (AdConfigCache.Banner) view.getTag(); 
							onBannerClicked(banner);
						}
					});
					
					adImageGif.setVisibility(View.VISIBLE);
				
				} else {
					adImageGif.setVisibility(View.GONE);
					
					adImage.setImageUrl(banner.getAdUrl(), ((D6CommunicatorApplication) getApplication()).getImageLoader());
					
					adImage.getLayoutParams().width    = (int) (banner.getWidth() * factor);
					adImage.getLayoutParams().height = (int) (banner.getHeight() * factor);
					
					((LinearLayout) container).addView(customAdView, 0);
					
					BannerImpression impression = new BannerImpression(banner, "m");
					AdImpressionLogger.getInstance(null).logImpression(impression);
					customAdView.setTag(banner);
					adImage.setVisibility(View.VISIBLE);
					customAdView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							AdConfigCache.Banner banner = (AdConfigCache.Banner) view.getTag(); 
							onBannerClicked(banner);
						}
					});
				}
			}
			// In the non-GIF branch the ad view was already added at index 0. It is removed there
			// and added again below, so in both branches it sits above the list exactly once.
			if (customAdView != null && customAdView.getParent() != null) {
				((LinearLayout) container).removeViewAt(0);
			}
			((LinearLayout) container).addView(customAdView, 0);
		}
		
		// Starts either the coupon request or the permission flow that later restarts this
		// activity.
		loadCouponsForRetailer();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_coupons, menu);
		MenuItem editItem = menu.findItem(R.id.action_redeem_all);
		editItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			// Note: return true to consume the event
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				
				Log.i("COUPON", "Redeem all");
				redeemAll();
				return true;
			}
		});
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (busRegistered) {
			D6Util.getInstance().getEventBus().unregister(this);
			busRegistered = false;
		}
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		if (!busRegistered) {
			D6Util.getInstance().getEventBus().register(this);
			busRegistered = true;
		}
		
		// The basket may have changed or been emptied on another screen meanwhile.
		updateBasket();
	}
	
	private void onCouponClicked(CouponCampaign item) {

		Intent intent = new Intent(this, CouponDetailActivity.class);
		
		// Coupon fields are packed into a HashMap, which is Serializable, and passed as one extra
		// under the key couponDetail; a reader of that extra looks the values up by these keys.
		Map<String, Serializable> couponDetail = new HashMap<String, Serializable>();
		couponDetail.put("id", item.getId());
		couponDetail.put("tandc", item.getTermsAndConditions());
		couponDetail.put("validity", item.getIssueToDate());
		couponDetail.put("logo", item.getImageUrl());
		couponDetail.put("value", item.getMaxRedemptionRuleAmount());
		couponDetail.put("name", item.getName());
		
		intent.putExtra("couponDetail",(Serializable)couponDetail );
		startActivity(intent);
	}
	
	
	private void onBannerClicked(AdConfigCache.Banner banner) {

		// Taps on non-clickable banners are ignored.
		if (banner.getClickable()) {
			// The click-log URL is built as a format template. Four %d placeholders take the
			// client, user, banner and banner-client ids, pf takes "m", and r takes a fresh random
			// int on each click, so successive clicks usually produce different URLs.
			String url = new StringBuilder(banner.getAdLogUrl())
					.append("?clientId=%d")
					.append("&userId=%d")
					.append("&bannerId=%d")
					.append("&bannerClientId=%d")
					.append("&type=c")
					.append("&pf=%s")
					.append("&r=%d")
					.toString();
			
			// The user id is looked up by the banner's client id, converted to Long.
			url = String.format(url, 
					banner.getClientId(), 
					AdConfigCache.getInstance().getUserIdForClientId(new Long(banner.getClientId().intValue())), 
					banner.getBannerId(), 
					banner.getBannerClientId(),
					"m",
					new Random().nextInt());
			
			// ACTION_VIEW hands the URL to whichever installed app handles the link, normally a
			// browser.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		}
	}
	
	/***
	 * Load the coupons related to the current retailer
	 */
	public void loadCouponsForRetailer() {
		
		// Phone state permission is needed for the user reference
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			// Without the permission no request is sent now. The permission result handler
			// restarts the activity once access is granted, and the new onCreate repeats this
			// check.
			requestReadPhoneStatePermission();
		} else {
			// The user reference comes from getUserRef, which reads the device id and so needs the
			// permission checked above; it is given to the service factory along with the API
			// credentials.
			WiGroupClient client = ApiClientGenerator.createService(WiGroupClient.class, "YOUR_API_USER", "YOUR_API_PASSWORD", getUserRef());
			Call<Coupons> call = client.getCouponsForRetailer(Integer.toString(retailerId));
			// enqueue runs the call asynchronously and reports back to this activity's onResponse
			// or onFailure.
			call.enqueue(this);
		}
		
	}
	
	// Get Telephony Permission
    private void requestReadPhoneStatePermission() {

        // When the system says a rationale should be shown, typically after an earlier denial, a
        // non-cancelable dialog explains the need first. It asks for the permission only after its
        // positive button is tapped.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {

            new AlertDialog.Builder(this)
                    .setTitle("Permission Request")
                    .setMessage(getString(R.string.permission_read_phone_state_rationale))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(CouponListActivity.this,
                                    new String[]{Manifest.permission.READ_PHONE_STATE},
                                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                        }
                    })
                    .show();

        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }
    }

    /**
     * Request code matched in onRequestPermissionsResult; any other code is ignored there.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            // On a grant the activity finishes and starts again with its original intent, which
            // keeps the retailer id extra. onCreate then reruns and loadCouponsForRetailer takes
            // the request branch. A denial leaves the list empty and shows no message.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			    Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        }
    }
	
	@Override
	public void onResponse(Call<Coupons> call,
			Response<Coupons> response) {
		
		// The service reports success in the body as response code "-1". A null body or any other
		// code takes the error branch, which only logs the error body when there is one.
		if (response.body() != null && response.body().getResponseCode().equals("-1")) {
			
			final List<CouponCampaign> couponCampaignList = response.body().getCouponCampaigns();
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Adapter updates are posted to the UI thread, where list adapters must be
					// changed.
					adapter.setCouponDisplayList(couponCampaignList);
				}
			});
		}
		else {
			if (response.errorBody() != null) {
				try {
					Log.e("COUPONS", response.errorBody().string());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

    private void viewMyBasket() {
		
		Intent i = new Intent(CouponListActivity.this, CouponBasketActivity.class);
		startActivity(i);
	}
	
	@Override
	public void onFailure(Call<Coupons> call, Throwable t) {
		// Network or conversion failures show their localized message briefly; the call is not
		// retried.
		Toast.makeText(this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
	}

	@Subscribe
	public void onCouponClickedEvent(CouponClickedEvent event) {
		Log.i("COUPON","Coupon clicked: " + event.toString());
		onCouponClicked(event.getCoupon());
	}
	
	@Subscribe
	public void onCouponAddClickedEvent(CouponAddClickedEvent event) {
        Log.i("COUPON", "Coupon Add link clicked: " + event.toString());
        // Put coupon in basket
        CouponCache.getInstance().addCouponToBaket(event.getCoupon());
		// Update the basket summary display:
		updateBasket();
	}

	
	private void updateBasket() {
		
		// The items label shows the basket size and the savings label shows getBasketValue
		// prefixed with "R"; the basket button is enabled only while the basket holds at least one
		// coupon.
		itemsValueLabel.setText(String.valueOf(CouponCache.getInstance().getCouponBasket().size()));
		basketSavingsValue.setText("R"+(CouponCache.getInstance().getBasketValue()));
		
		if (CouponCache.getInstance().getCouponBasket().isEmpty()){
			showBasketBtn.setEnabled(false);
		}
		else {
			showBasketBtn.setEnabled(true);
		}
	}
	
	private void redeemAll() {
        List<String> ids = new ArrayList<String>();
        // The redeem request sends a single id of "-1" with type COUPON rather than listing basket
        // entries; the basket itself is cleared later by CouponQRCodeActivity.
        ids.add("-1");
        RedeemObject payload = new RedeemObject(ids, "COUPON");
        // Unlike loadCouponsForRetailer, this passes a null user reference to the factory; the
        // reference is given to redeemAll directly instead.
        WiGroupClient client = ApiClientGenerator.createService(WiGroupClient.class, "YOUR_API_USER", "YOUR_API_PASSWORD", null);
 
        Call<TokenResult> call = client.redeemAll(getUserRef(), payload);
        call.enqueue(new retrofit2.Callback<TokenResult>() {

            @Override
            public void onResponse(Call<TokenResult> call, Response<TokenResult> response) {
                Log.i("COUPON", "Success");
                // Only a body with response code "-1" opens the QR screen, which receives the
                // token's wiCode as the WICODE extra; other responses are just logged, and failures
                // show their message briefly.
                if(response.body() != null && response.body().getResponseCode().equals("-1")){
                	String wiCode = response.body().getToken().getWiCode();
                	Intent intent = new Intent(getApplicationContext(), CouponQRCodeActivity.class);    				
    				intent.putExtra("WICODE", wiCode);    				
    				startActivity(intent);
                }
            }

            @Override
            public void onFailure(Call<TokenResult> call, Throwable t) {
                Log.i("COUPON", "Error");
                Toast.makeText(CouponListActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
	
	// Device id, falling back to the Android id
    private String getUserRef() {
        // getDeviceId requires READ_PHONE_STATE (and from Android 10 a privileged permission). When it
        // returns null or is refused, the per-device ANDROID_ID from secure settings is used instead.
        TelephonyManager tm = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        String deviceid = null;
        try {
            deviceid = tm.getDeviceId();
        } catch (SecurityException e) {
            // refused: no device id
        }
        if (deviceid == null)
            deviceid = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        return deviceid;
    }
}
