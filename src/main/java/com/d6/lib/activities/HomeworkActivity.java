/*
 * Shows one homework item passed in the launching intent under the "FEED_ITEM" extra, and marks
 * its feed item as read in the database. It fills the title, body, date and feed image, and offers
 * an open button for the item's URL. A zoom bar changes the text size. Tapping the scroll view
 * shows or hides that bar, and a shared handler and runnable hide it again after a delay. When the
 * app settings enable ads, it also shows a banner sized to the screen width, logs its impression
 * and opens a click-tracking URL on tap.
 */
package com.d6.lib.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.ads.BannerImpression;
import com.d6.lib.ads.D6NetworkImageAdView;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Feed;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Homework;
import com.d6.lib.models.Settings;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.utils.TypeFaces;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import em.app.tracker.EmTracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public class HomeworkActivity extends ActionBarActivity {
	
	// UI
	private String url;
	/**
	 * Scroll view whose short vertical taps toggle the zoom bar; drags still scroll because
	 * non-tap touches return false.
	 */
	private ScrollView layoutTouch;
	private TextView textTitle, textDetails, textDate;
	private SeekBar zoomBar;
	private LinearLayout zoomBarContainer;
	
	private D6NetworkImageAdView imgAd;
    private SimpleDraweeView imgAdGif;
	
	private Button open;
	private NetworkImageView imageFeed;
	
	
	/**
	 * Milliseconds the zoom bar stays up after it appears or after the user stops dragging it.
	 */
	private static final int ZOOM_BAR_DELAY = 3000;
	
	/**
	 * One handler and one runnable are shared by the seek, touch and show listeners, so any of
	 * them can cancel the pending auto-hide with removeCallbacks.
	 */
	private Handler handler;
	private Runnable runnable;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource);
		EmTracker.getInstance(getApplicationContext(), "com.d6", "school-communicator", "HomeworkActivity", "YOUR_TRACKER_APP_ID", false)
		.getTracker();
		
		// setup UI
		textTitle = (TextView) findViewById(R.id.text_title);
		textDetails = (TextView) findViewById(R.id.text_details);
		zoomBar = (SeekBar) findViewById(R.id.zoom_bar);
		layoutTouch = (ScrollView) findViewById(R.id.layout_touch);
		zoomBarContainer = (LinearLayout) findViewById(R.id.zoom_bar_container);
        imgAd = (D6NetworkImageAdView) findViewById(R.id.imgAd);
        imgAdGif = (SimpleDraweeView) findViewById(R.id.imgAdGif);
		open = (Button) findViewById(R.id.button_open);
		textDate = (TextView) findViewById(R.id.text_date);
		imageFeed = (NetworkImageView) findViewById(R.id.image_feed);
		
		// get data
		DaoSession daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
		// The deserialized entity is not tied to the database; the session is attached before any
		// of its getters below are called.
		Homework homeworkItem = (Homework) getIntent().getSerializableExtra("FEED_ITEM");
		homeworkItem.__setDaoSession(daoSession);
		FeedItem feedItem = daoSession.getFeedItemDao().load(homeworkItem.getIdentifier());
		feedItem.setRead(true);
		daoSession.getFeedItemDao().update(feedItem);
		// Loads the feed item again by the same identifier only to read its user feed id, then
		// loads the owning feed for its image.
		final Feed feed = daoSession.getFeedDao().load(daoSession.getFeedItemDao().load(homeworkItem.getIdentifier()).getUserFeedId());
		
		// setup UI
		imageFeed.setImageUrl(feed.getImageURL(), ((D6CommunicatorApplication) getApplication()).getImageLoader());
		// The homework date is passed as epoch milliseconds to getDate.
		textDate.setText(getDate(homeworkItem.getDate().getTime()));
		SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(getApplicationContext());
		textTitle.setText(homeworkItem.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));
        textDetails.setText(homeworkItem.getDefaultBody(sharedPreferencesManager.getLanguageChoice()));
		
		url = homeworkItem.getUrl();
		
		// if there is no URI hide open button 
		if(url.length() == 0) {
			open.setVisibility(View.GONE);
		}
		
		// use style specific to current application
		Settings settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();
		// Color.parseColor throws IllegalArgumentException if the settings color string is not in
		// a format it accepts.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getColor())));
		getSupportActionBar().setTitle(getString(R.string.homework));
		
		// add delay for when zoom bar exits
		handler = new Handler();
		
		runnable = new Runnable() {
		     public void run() {
		    	 hideZoomBar();
		     }
		};
		
		// typefaces
        textDetails.setTypeface(TypeFaces.get(getApplicationContext(),
                "Roboto/ROBOTO-THIN.TTF"), Typeface.BOLD);
        // Both text views get a bold style on top of their Roboto face.
        textTitle.setTypeface(TypeFaces.get(getApplicationContext(),
                "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        
        // hide zoom bar by default
        zoomBarContainer.setVisibility(View.GONE);
        
        // set zoom bar defaults
        zoomBar.setProgress((int) ((textTitle.getTextSize()/getResources().getDisplayMetrics().scaledDensity-20) / 2));
        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
              // change text size
        	  textTitle.setTextSize(20 + (zoomBar.getProgress() * 2));
        	  textDetails.setTextSize(13 + zoomBar.getProgress());
          }
          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {
              // remove pending exit sequence
        	  handler.removeCallbacks(runnable);
          }
          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {
            // launch exit sequence 
        	handler.postDelayed(runnable, ZOOM_BAR_DELAY);
          }
        });
        
        // set open button listener
        open.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String intentURL = HomeworkActivity.this.url;

                // Links containing .pdf, .doc or .xls go through an embedded online viewer. The
                // original URL is percent-encoded with Uri.encode so it survives as a query
                // parameter. Because this is a substring test, ".docx" and ".xlsx" match too. Any
                // other URL is opened directly.
                if (url.contains(".pdf") || url.contains(".doc") || url.contains(".xls")) {
                    intentURL = "http://docs.google.com/gview?embedded=true&url=" + Uri.encode(url);
                }

                // launch web activity
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(intentURL));
                // The ACTION_VIEW intent has no explicit target, so the system picks the app that
                // handles the URI.
                startActivity(intent);
            }
        });
        
        // toggle zoom bar on click
        layoutTouch.setOnTouchListener(new View.OnTouchListener() {
            @TargetApi(Build.VERSION_CODES.FROYO)
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // if click
                    if (Math.floor(event.getY()) >= Math.floor(y) - 10 && Math.floor(event.getY()) < Math.floor(y) + 10) {
                        // A tap is consumed only in state 1 (show) or state 0 (hide). A tap during
                        // an animation (state 2) is passed on unhandled.
                        if (zoombarShow == 1) {
                            showZoomBar();
                        } else if (zoombarShow == 0) {
                            // Cancels the timed hide first so the bar is not animated down a
                            // second time after this manual hide.
                            handler.removeCallbacks(runnable);
                            hideZoomBar();
                        } else {
                            return false;
                        }
                        return true;
                    } else {
                        return false;
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // The press position is stored for the release check above; returning false
                    // afterwards keeps the scroll view receiving the gesture.
                    x = event.getX();
                    y = event.getY();
                }
                return false;
            }
        });

        //	set the corresponding ad banner
        if (settings.getAdsEnabled()) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            int w = metrics.widthPixels;
            AdConfigCache.Banner banner = AdConfigCache.getInstance().getRandomBanner();
            if (banner != null) {
                int bwidth = banner.getWidth();
                // The scale fills 90% of the screen width with the aspect ratio kept. A 1080px
                // screen and a 320x50 banner give 1080 / 320 * 0.9 = 3.0375, which sizes it to 972
                // by 151 px after int truncation.
                double factor = ((double) w / bwidth) * 0.9;
                // Banners whose file name ends in .gif are shown through a Fresco view with
                // animation autoplay. All others use the Volley network image view, and the unused
                // view is hidden.
                if (banner.getFileName().endsWith(".gif")) {
                    imgAd.setVisibility(View.GONE);
                    Uri uri = Uri.parse(banner.getAdUrl());
                    DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
                    imgAdGif.setController(controller);
                    imgAdGif.getLayoutParams().width = (int) (banner.getWidth() * factor);
                    imgAdGif.getLayoutParams().height = (int) (banner.getHeight() * factor);
                    BannerImpression bannerImpression = new BannerImpression(banner, "m");
                    AdImpressionLogger.getInstance(null).logImpression(bannerImpression);
                    // The banner is stored as the view's tag, and the click listener reads it back
                    // from the view rather than from the enclosing scope.
                    imgAdGif.setTag(banner);
                    imgAdGif.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AdConfigCache.Banner banner = (AdConfigCache.Banner) view.getTag();
                            onBannerClicked(banner);
                        }
                    });
                    imgAdGif.setVisibility(View.VISIBLE);
                } else {
                    imgAdGif.setVisibility(View.GONE);
                    imgAd.setImageUrl(banner.getAdUrl(), ((D6CommunicatorApplication) getApplication()).getImageLoader());
                    imgAd.getLayoutParams().width = (int) (banner.getWidth() * factor);
                    imgAd.getLayoutParams().height = (int) (banner.getHeight() * factor);
                    BannerImpression bannerImpression = new BannerImpression(banner, "m");
                    AdImpressionLogger.getInstance(null).logImpression(bannerImpression);
                    imgAd.setTag(banner);
                    imgAd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AdConfigCache.Banner banner = (AdConfigCache.Banner) view.getTag();
                            onBannerClicked(banner);
                        }
                    });
                    imgAd.setVisibility(View.VISIBLE);
                }
            }
        } else {
            imgAd.setVisibility(View.GONE);
            imgAdGif.setVisibility(View.GONE);
        }
	}

    private void onBannerClicked(AdConfigCache.Banner banner) {
        // The log URL is built as a format string with placeholders, then String.format fills them
        // in order. Those values are the client id, the user id mapped to that client, the banner
        // id, the banner client id, "m", and a random int that makes each click URL differ.
        String adLog = new StringBuilder(banner.getAdLogUrl()).append("?clientId=%d").append("&userId=%d").
                append("&bannerId=%d").append("&bannerClientId=%d").append("&type=c").append("&pf=%s").
                append("&r=%d").toString();
        adLog = String.format(adLog, banner.getClientId(), AdConfigCache.getInstance().getUserIdForClientId(new Long(banner.getClientId())),
                banner.getBannerId(), banner.getBannerClientId(), "m", new Random().nextInt());

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(adLog));
        startActivity(intent);
    }
	
	// zoom bar visibility (1 = not shown, 0 = shown, 2 = sequence in progress)
    private int zoombarShow = 1;
    /**
     * Only y is compared when detecting a tap; x is recorded alongside it.
     */
    float x = 0f;
    float y = 0f;
	
	private void hideZoomBar() {
		// State 2 blocks taps until the slide-down animation finishes and sets state 1.
		zoombarShow = 2;
		Animation slide_down = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.zoom_bar_slide_down);
        slide_down.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            	// INVISIBLE keeps the container's layout space, unlike the GONE used at startup.
            	zoomBarContainer.setVisibility(View.INVISIBLE);
            	zoombarShow = 1;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        zoomBarContainer.startAnimation(slide_down);
	}
	
	private void showZoomBar() {
		zoombarShow = 2;
		// The container must be visible before the animation starts, or the slide-up would not be
		// drawn.
		zoomBarContainer.setVisibility(View.VISIBLE);
    	
    	Animation slide_up = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.zoom_bar_slide_up);
    	
        slide_up.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            	// The auto-hide timer starts when the slide-up begins, so the delay counts from
            	// the moment the bar starts appearing.
            	handler.postDelayed(runnable, ZOOM_BAR_DELAY);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            	zoombarShow = 0;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        zoomBarContainer.startAnimation(slide_up);
	}
	

    // formats the given time as a date
    private String getDate(Long time) {
        // SimpleDateFormat uses the default locale, so the full month name follows the device
        // language.
        Calendar calendar = Calendar.getInstance();

        // set time to one we want to parse
        calendar.setTimeInMillis(time);

        // parse day, month, year
        SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy");
        return sdf.format(calendar.getTime());
    }
}
