/*
 * Shows one resource item received as the serialized "FEED_ITEM" extra. It marks the matching feed
 * item as read in the database and fills in the feed image, title, body, date and an optional open
 * button. A tap on the scroll view toggles a zoom SeekBar that resizes the title and body text. A
 * shared handler and runnable hide the bar after ZOOM_BAR_DELAY, and zoombarShow tracks its state
 * across animation callbacks. When Settings enable ads, a random banner is shown at 90% of the
 * screen width, an impression is logged, and a tap opens a click-tracking URL.
 */
package com.d6.lib.activities;

import android.annotation.TargetApi;
import android.content.Context;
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
import com.d6.lib.models.Resource;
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

public class ResourceActivity extends ActionBarActivity {

    /**
     * The auto-hide delay runs from the moment the slide-up animation starts or a drag on the bar
     * ends.
     */
    private static final int ZOOM_BAR_DELAY = 3000; //it's in milliseconds
    private Button open;
    private NetworkImageView imageFeed;
    private TextView textTitle;
    private TextView textDetails;
    private TextView textDate;
    private String url;
    private SeekBar zoomBar;
    private ScrollView layoutTouch;
    private LinearLayout zoomBarContainer;
    /**
     * These hold the ACTION_DOWN position; only y is used later to tell a tap from a scroll.
     */
    float x=0, y=0;
    //1 = hidden, 0 = shown, 2 = animating
    private int zoombarShow = 1;
    /**
     * Created on the UI thread, so the hide runs there; cancelling and rescheduling both use the
     * one runnable instance.
     */
    private Handler handler;
    private Runnable runnable;
    private D6NetworkImageAdView imgAd;
    private SimpleDraweeView imgAdGif;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource);
        String AppName = "school-communicator";
        String ViewName = "ResourceActivity";
        String sCode = "YOUR_TRACKER_SITE_CODE";
        EmTracker tracker = EmTracker.getInstance(getApplicationContext(), "com.d6", AppName, ViewName, sCode, false);

        // Initializing a Em Tracker
        tracker.getTracker();

        textTitle = (TextView) findViewById(R.id.text_title);
        textDetails = (TextView) findViewById(R.id.text_details);
        zoomBar = (SeekBar)findViewById(R.id.zoom_bar);
        layoutTouch = (ScrollView)findViewById(R.id.layout_touch);
        zoomBarContainer = (LinearLayout)findViewById(R.id.zoom_bar_container);
        imgAd = (D6NetworkImageAdView) findViewById(R.id.imgAd);
        imgAdGif = (SimpleDraweeView) findViewById(R.id.imgAdGif);
        open = (Button) findViewById(R.id.button_open);
        textDate = (TextView) findViewById(R.id.text_date);
        imageFeed = (NetworkImageView) findViewById(R.id.image_feed);
        DaoSession daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
        Resource resourceItem = (Resource) getIntent().getSerializableExtra("FEED_ITEM");
        // Attaches the session to the deserialized Resource before it is used to read its title,
        // body and date.
        resourceItem.__setDaoSession(daoSession);

        // Loads the feed item with the same identifier, flags it as read and writes it back before
        // the screen is shown.
        FeedItem feedItem = daoSession.getFeedItemDao().load(resourceItem.getIdentifier());
        feedItem.setRead(true);
        daoSession.getFeedItemDao().update(feedItem);


        // Loads the feed item again only to reach its user feed id, whose Feed supplies the header
        // image URL.
        Feed feed = daoSession.getFeedDao().load(daoSession.getFeedItemDao().load(resourceItem.getIdentifier()).getUserFeedId());
        imageFeed.setImageUrl(feed.getImageURL(), ((D6CommunicatorApplication) getApplication()).getImageLoader());

        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(getApplicationContext());
        textTitle.setText(
                resourceItem.getDefaultTitle(sharedPreferencesManager.getLanguageChoice())
        );
        textDetails.setText(
                resourceItem.getDefaultBody(sharedPreferencesManager.getLanguageChoice())
        );
        textDate.setText(getDate(resourceItem.getDate().getTime()));
        final Settings settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getColor())));
        getSupportActionBar().setTitle(getString(R.string.resources));
        handler = new Handler();
        runnable=new Runnable(){
            @Override
            public void run() {
                hideZoomBar();
            }
        };

        url = resourceItem.getUrl();
        // An empty URL hides the open button.
        if (url.length() == 0)
            open.setVisibility(View.GONE);

        textDetails.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-THIN.TTF"), Typeface.BOLD);
        textTitle.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);

        // Starts as GONE, but after each hide animation the bar becomes INVISIBLE and keeps its
        // space in the layout.
        zoomBarContainer.setVisibility(View.GONE);
        // derive the initial progress from the current title size
        zoomBar.setProgress((int)((textTitle.getTextSize()/getResources().getDisplayMetrics().scaledDensity-20)/2));
        // The initial progress reverses the formula in onProgressChanged: a 24sp title gives (24 -
        // 20) / 2 = 2. It is set before the listener is attached, so it resizes nothing.
        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress p gives a title of 20 + 2p sp and details of 13 + p sp; for example, p
                // = 5 gives 30sp and 18sp.
                textTitle.setTextSize(20+(zoomBar.getProgress()*2)); // 2 is the increase ratio
                textDetails.setTextSize(13+zoomBar.getProgress());  // 1 is the increase ratio
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While the user drags, the pending hide is cancelled; releasing the bar schedules
                // a new full delay.
                handler.removeCallbacks(runnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.postDelayed(runnable,ZOOM_BAR_DELAY);
            }
        });

        open.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String intentURL = url;
                // contains also catches ".docx" and ".xlsx" and matches anywhere in the URL.
                // Matching URLs are encoded and passed as a query parameter to the Google Docs
                // embedded viewer.
                if (url.contains(".pdf") || url.contains(".doc") || url.contains(".xls")){
                    intentURL = "http://docs.google.com/gview?embedded=true&url=" + Uri.encode(url);
                }

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(intentURL));
                startActivity(intent);
            }
        });

        layoutTouch.setOnTouchListener(new View.OnTouchListener() {
            @TargetApi(Build.VERSION_CODES.FROYO)
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;

                // An ACTION_UP counts as a tap when the floored y is within [down - 10, down +
                // 10). For example, a down at 100.7 accepts an up from 90 up to just under 110;
                // horizontal movement is not checked.
                if (event.getActionMasked()==MotionEvent.ACTION_UP) {
                    if(Math.floor(event.getY())>=Math.floor(y)-10 && Math.floor(event.getY())<(Math.floor(y)+10)){
                        // State 2 matches neither branch, so taps during an animation are ignored
                        // and return false, leaving the scroll view to handle them.
                        if (zoombarShow == 1) {

                            showZoomBar();
                            result = true;

                        } else  if (zoombarShow == 0){
                            // The pending hide is cancelled first so that it cannot start a second
                            // slide-down after this one.
                            handler.removeCallbacks(runnable);
                            hideZoomBar();
                            result = true;

                        }
                    }
                }else
                if (event.getActionMasked()==MotionEvent.ACTION_DOWN) {
                    x = event.getX();
                    y = event.getY();
                }
                return result;
            }
        });

        if (settings.getAdsEnabled()) {

            // get device width
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            int w = metrics.widthPixels;


            // When no banner is returned, neither ad view's visibility is changed here.
            AdConfigCache.Banner banner = AdConfigCache.getInstance().getRandomBanner();
            if (banner != null) {
                int bwidth = banner.getWidth();
                // factor = width / banner width × 0.9. For a 1080px screen and a 320×50 banner,
                // factor = 3.0375, so the view becomes 972×151 after int truncation.
                double factor = w / (double) bwidth;
                factor *= 0.9;

                // GIF banners go to the Fresco view with animations autoplaying; all other banners
                // go to the Volley NetworkImageView.
                if (banner.getFileName().endsWith(".gif")) {
                    imgAd.setVisibility(View.GONE);

                    Uri uri = Uri.parse(banner.getAdUrl());

                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(uri)
                            .setAutoPlayAnimations(true)
                            .build();
                    imgAdGif.setController(controller);
                    imgAdGif.getLayoutParams().width = (int) (banner.getWidth() * factor);
                    imgAdGif.getLayoutParams().height = (int) (banner.getHeight() * factor);
                    //log the view event
                    BannerImpression impression = new BannerImpression(banner, "m");
                    // The impression is logged once when the banner is set up in onCreate, with
                    // type "m".
                    AdImpressionLogger.getInstance(null).logImpression(impression);
                    // The banner is stored as the view's tag so the click listener can read it
                    // back from the clicked view.
                    imgAdGif.setTag(banner);
                    imgAdGif.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AdConfigCache.Banner banner = (AdConfigCache.Banner) v.getTag();
                            onBannerClicked(banner);
                        }
                    });
                    imgAdGif.setVisibility(View.VISIBLE);
                } else {
                    imgAdGif.setVisibility(View.GONE);
                    imgAd.setImageUrl(banner.getAdUrl(), ((D6CommunicatorApplication) getApplication()).getImageLoader());
                    imgAd.getLayoutParams().width = (int) (banner.getWidth() * factor);
                    imgAd.getLayoutParams().height = (int) (banner.getHeight() * factor);
                    //log the view event
                    BannerImpression impression = new BannerImpression(banner, "m");
                    AdImpressionLogger.getInstance(null).logImpression(impression);
                    imgAd.setTag(banner);
                    imgAd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AdConfigCache.Banner banner = (AdConfigCache.Banner) v.getTag();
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
        // Builds a format template first and then fills it with String.format. The %d placeholders
        // need integral values, or format throws IllegalFormatConversionException. r is a fresh
        // random int on every click.
        String url = new StringBuilder(banner.getAdLogUrl())
                .append("?clientId=%d")
                .append("&userId=%d")
                .append("&bannerId=%d")
                .append("&bannerClientId=%d")
                .append("&type=c")
                .append("&pf=%s")
                .append("&r=%d")
                .toString();

        url = String.format(url,
                banner.getClientId(),
                AdConfigCache.getInstance().getUserIdForClientId(new Long(banner.getClientId().intValue())),
                banner.getBannerId(),
                banner.getBannerClientId(),
                "m",
                new Random().nextInt());

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private void hideZoomBar() {
        // State 2 for the length of the animation makes the touch handler ignore taps until it
        // ends.
        zoombarShow = 2;
        Animation slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_bar_slide_down);
        slide_down.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only when the slide-down ends does the bar become INVISIBLE and the state return
                // to 1.
                zoomBarContainer.setVisibility(View.INVISIBLE);
                zoombarShow = 1;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        zoomBarContainer.startAnimation(slide_down);
    }

    private void showZoomBar(){
        zoombarShow = 2;
        // The container must be visible before the slide-up starts, or the animation would not be
        // seen.
        zoomBarContainer.setVisibility(View.VISIBLE);
        Animation slide_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_bar_slide_up);
        slide_up.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The hide is scheduled when the slide-up starts, so the delay includes the
                // animation's own length.
                handler.postDelayed(runnable,ZOOM_BAR_DELAY);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The state becomes 0 only when the slide-up ends, so a tap before then is
                // ignored.
                zoombarShow = 0;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        zoomBarContainer.startAnimation(slide_up);

    }

    /**
     * Formats epoch milliseconds in the default time zone and locale, as an unpadded day, the full
     * month name and a four-digit year.
     */
    private String getDate(Long date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);

        SimpleDateFormat format;
        format = new SimpleDateFormat("d MMMM yyyy");
        return format.format(calendar.getTime());
    }

}
