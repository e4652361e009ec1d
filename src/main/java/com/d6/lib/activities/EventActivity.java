/*
 * Shows a single calendar event from a feed, with an optional banner ad, and lets the user add it
 * to the device calendar. onCreate reads a FeedItem from the launching Intent, loads the matching
 * Calendar record by its identifier, and fills labelled rows for title, host, date, time,
 * location, description and link, hiding any row whose data is null. When the app settings enable
 * ads, a random banner is shown as an animated or static image and its impression is logged. A tap
 * on the scroll view toggles a slide-in text-size SeekBar, which hides itself after a delay
 * tracked through a small state field and a Handler callback.
 */
package com.d6.lib.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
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

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.ads.BannerImpression;
import com.d6.lib.ads.D6NetworkImageAdView;
import com.d6.lib.models.Calendar;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Settings;
import com.d6.lib.utils.Reskin;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.utils.TypeFaces;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import em.app.tracker.EmTracker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Fields are filled in onCreate and setUpZoomBar, which runs last in onCreate, so the touch and
 * seek listeners only read views that are already bound.
 */
public class EventActivity extends FeedItemActivity {

    /**
     * Delay in milliseconds before the zoom bar hides itself, counted from when it starts to slide
     * in or from when the user lets go of the SeekBar.
     */
    private static final int ZOOM_BAR_DELAY = 3000;
    private FeedItem feedItem;
    private Button buttonAddToCalendar;

    /**
     * Coordinates of the last ACTION_DOWN on the scroll view; on ACTION_UP only y is compared, to
     * tell a tap from a scroll.
     */
    float x = 0, y = 0;

    private TextView textHostLabel;
    private TextView textHost;
    private TextView textLocationLabel;
    private TextView textDateLabel;
    private TextView textLocation;
    private TextView textDate;
    private TextView textTimeLabel;
    private TextView textTime;
    private TextView textDescriptionLabel;
    private TextView textDescription;

    private TextView textTitle;
    private TextView textTitleLabel;
    private TextView textLink;
    private TextView textLinkLabel;

    private View titleLine;
    private View dateLine;
    private View timeLine;
    private View hostLine;
    private View locationLine;
    private View descriptionLine;
    private View linkLine;

    private View locationContainer;
    private View eventContainer;
    private View timeContainer;
    private View dateContainer;
    private View hostContainer;
    private View descriptionContainer;
    private View linkContainer;

    private LinearLayout buttonGetDirections;

    private ScrollView layoutTouch;
    private SeekBar zoomBar;
    private LinearLayout zoomBarContainer;
    /**
     * The Handler and its Runnable carry the delayed auto-hide, so the same Runnable instance can
     * be posted and later removed.
     */
    private Handler handler;
    private Runnable runnable;

    private SimpleDraweeView imgAdGif;
    private D6NetworkImageAdView imgAd;

    /**
     * Current zoom bar state; TRANSITIONING is set while a slide animation runs, and taps in that
     * state are ignored.
     */
    private
    @ZoomBarState
    int zoombarShow = ZoomBarState.HIDDEN;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);

        // Obtains the tracker for this screen before any view work; the returned tracker object is
        // not kept.
        EmTracker.getInstance(this.getApplicationContext(), "com.d6", "school-communicator", "EventActivity", "YOUR_TRACKER_APP_ID", false).getTracker();

        Settings classApplicationSettings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();
        // Color.parseColor throws IllegalArgumentException if the settings color string is not a
        // format it recognizes, so an invalid setting stops the screen here.
        int color = Color.parseColor(classApplicationSettings.getColor());
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        // This title is replaced by the event title further down once the event has been loaded.
        getSupportActionBar().setTitle(Reskin.name);

        textHostLabel = (TextView) findViewById(R.id.text_host_label);
        textHost = (TextView) findViewById(R.id.text_host);
        textDateLabel = (TextView) findViewById(R.id.text_date_label);
        textDate = (TextView) findViewById(R.id.text_date);
        textLocationLabel = (TextView) findViewById(R.id.text_location_label);
        textLocation = (TextView) findViewById(R.id.text_location);
        textTimeLabel = (TextView) findViewById(R.id.text_time_label);
        textTime = (TextView) findViewById(R.id.text_time);
        textDescriptionLabel = (TextView) findViewById(R.id.text_description_label);
        textDescription = (TextView) findViewById(R.id.text_description);
        buttonAddToCalendar = (Button) findViewById(R.id.button_add_to_calendar);

        textTitle = (TextView) findViewById(R.id.text_title);
        textTitleLabel = (TextView) findViewById(R.id.text_title_label);
        textLink = (TextView) findViewById(R.id.text_link);
        textLinkLabel = (TextView) findViewById(R.id.text_link_label);
        imgAd = (D6NetworkImageAdView) findViewById(R.id.imgAd);
        imgAdGif = (SimpleDraweeView) findViewById(R.id.imgAdGif);


        hostContainer = findViewById(R.id.host_container);
        dateContainer = findViewById(R.id.date_container);
        eventContainer = findViewById(R.id.event_container);
        timeContainer = findViewById(R.id.time_container);
        descriptionContainer = findViewById(R.id.description_container);
        locationContainer = findViewById(R.id.location_container);
        linkContainer = findViewById(R.id.link_container);


        titleLine = findViewById(R.id.title_line);
        dateLine = findViewById(R.id.date_line);
        timeLine = findViewById(R.id.time_line);
        hostLine = findViewById(R.id.host_line);
        locationLine = findViewById(R.id.location_line);
        linkLine = findViewById(R.id.link_line);
        descriptionLine = findViewById(R.id.description_line);

        textHost.setTextColor(color);
        textDate.setTextColor(color);
        textTime.setTextColor(color);
        textLocation.setTextColor(color);
        textDescription.setTextColor(color);
        textTitle.setTextColor(color);
        textLink.setTextColor(color);

        // Every label and value uses the regular face in bold, except the description, which uses
        // the thin face.
        textHostLabel.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textHost.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textDateLabel.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textDate.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textLocationLabel.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textLocation.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textTimeLabel.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textTime.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textDescriptionLabel.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textDescription.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-THIN.TTF"), Typeface.BOLD);

        textTitleLabel.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textTitle.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textLinkLabel.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textLink.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);

        // The launching Intent must carry a FeedItem under "FEED_ITEM"; its identifier is the key
        // used to load the event record.
        feedItem = (FeedItem) getIntent().getSerializableExtra("FEED_ITEM");

        // The event is looked up by the feed item's identifier; the code below reads it without a
        // null check, so a record must exist.
        Calendar eventItem = ((D6CommunicatorApplication) getApplication()).getDaoSession().getCalendarDao().load(feedItem.getIdentifier());

        // The host row shows the title of the feed the item belongs to, not a field of the event
        // itself.
        textHost.setText(feedItem.getUserFeed().getFeed().getTitle());

        // With a start date the row shows one formatted day; without one the date row and its
        // divider are hidden.
        if (eventItem.getStartDate() != null) {
            textDate.setText(getDate(eventItem.getStartDate().getTime()));
            if (eventItem.getEndDate() != null) {
                // Dates are compared after formatting, so a start and end on the same calendar day
                // show a single date even if their times differ, while different days give a range
                // such as "Friday, 03 May 2024 - Saturday, 04 May 2024".
                if (!getDate(eventItem.getStartDate().getTime()).equals(getDate(eventItem.getEndDate().getTime()))) {
                    textDate.setText(getDate(eventItem.getStartDate().getTime()) + " - " + getDate(eventItem.getEndDate().getTime()));
                }
            }

        } else {
            dateContainer.setVisibility(View.GONE);
            dateLine.setVisibility(View.GONE);
        }

        // Placeholder text; it is replaced below when a location exists, and otherwise the whole
        // row is hidden.
        textLocation.setText("Location currently unavailable");

        // A missing end time or one equal to the start time shows a single time, for example
        // "09:30"; otherwise a range such as "09:30 - 11:00".
        if (eventItem.getStartTime() != null) {
            if (eventItem.getEndTime() == null || eventItem.getStartTime().equals(eventItem.getEndTime())) {
                textTime.setText(getTime(eventItem.getStartTime()));
            } else {
                textTime.setText(getTime(eventItem.getStartTime()) + " - " + getTime(eventItem.getEndTime()));
            }
        } else {
            timeContainer.setVisibility(View.GONE);
            timeLine.setVisibility(View.GONE);
        }

        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(getApplicationContext());

        // Title, location, details and URL are all picked through the user's stored language
        // choice.
        textTitle.setText(eventItem.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));

        String location = eventItem.getDefaultLocation(sharedPreferencesManager.getLanguageChoice());
        if (location != null)
            textLocation.setText(location);
        else {
            locationContainer.setVisibility(View.GONE);
            locationLine.setVisibility(View.GONE);
        }

        // Declared final so it can be read from an inner class; the description text is later also
        // read back from the TextView when building the calendar Intent.
        final String details = eventItem.getDefaultDetails(sharedPreferencesManager.getLanguageChoice());
        if (details != null) {
            textDescription.setText(details);
        } else {
            descriptionContainer.setVisibility(View.GONE);
            descriptionLine.setVisibility(View.GONE);
        }

        final String url = eventItem.getDefaultURL(sharedPreferencesManager.getLanguageChoice());
        if (url != null) {
            textLink.setText(url);
            // The whole link row is clickable and opens the URL with ACTION_VIEW, so the system
            // picks a handler such as a browser.
            linkContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });
        } else {
            linkContainer.setVisibility(View.GONE);
            linkLine.setVisibility(View.GONE);
        }

        // Replaces the title set earlier with the event title in the chosen language.
        getSupportActionBar().setTitle(eventItem.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));


        // The button delegates to addItemToUserCalendar, which rebuilds the calendar data from the
        // Intent and the displayed text.
        buttonAddToCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addItemToUserCalendar();
            }
        });


        // Ads are shown only when the application settings enable them; otherwise both ad views
        // are hidden.
        if (classApplicationSettings.getAdsEnabled()) {

            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            // Screen width in pixels, used to scale the banner to nine tenths of the display
            // width.
            int w = displayMetrics.widthPixels;

            // get a random banner ad to display

            AdConfigCache.Banner b = AdConfigCache.getInstance().getRandomBanner();
            // When the cache returns no banner, neither ad view's visibility is changed here.
            if (b != null) {
                int bwidth = b.getWidth();
                // Scale that makes the banner 90% of the screen width, for example 1080 px screen
                // and 320 px banner give 1080/320*0.9 = 3.0375, so a 320x50 banner becomes 972x151
                // px after the int casts.
                double factor = ((double) w / bwidth) * 0.9;
                // The file name suffix picks the view: names ending in ".gif" (case-sensitive) use
                // the Fresco view with auto-played animation, any other name uses the network
                // image view.
                if (b.getFileName().endsWith(".gif")) {
                    // hide static image view
                    imgAd.setVisibility(View.GONE);
                    // load gif controller from URI
                    Uri uri = Uri.parse(b.getAdUrl());
                    DraweeController controller =
                            Fresco.newDraweeControllerBuilder()
                                    .setUri(uri)
                                    .setAutoPlayAnimations(true) //enables gif animation
                                    .build();
                    imgAdGif.setController(controller);
                    // resize
                    imgAdGif.getLayoutParams().width = (int) (b.getWidth() * factor);
                    imgAdGif.getLayoutParams().height = (int) (b.getHeight() * factor);
                    // log impression
                    BannerImpression bi = new BannerImpression(b, "m");
                    // An impression is logged as soon as the banner is set up, with "m" as the
                    // platform code also sent on clicks.
                    AdImpressionLogger.getInstance(null).logImpression(bi);
                    // attach the banner object to the view
                    imgAdGif.setTag(b);
                    // set the click listener to respond to ad
                    imgAdGif.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The banner is read back from the view's tag, so the listener handles
                            // whichever banner was attached to this view.
                            AdConfigCache.Banner b = (AdConfigCache.Banner) v.getTag();
                            onBannerClicked(b);
                        }
                    });
                    // show the animating gif view
                    imgAdGif.setVisibility(View.VISIBLE);

                } else {
                    // hide the animating gif view
                    imgAdGif.setVisibility(View.GONE);
                    // load and size an image
                    imgAd.setImageUrl(b.getAdUrl(), ((D6CommunicatorApplication) getApplication()).getImageLoader());
                    // Static banners get the same scaled width and height as the animated path.
                    imgAd.getLayoutParams().width = (int) (b.getWidth() * factor);
                    imgAd.getLayoutParams().height = (int) (b.getHeight() * factor);
                    // log ad impression
                    BannerImpression bi = new BannerImpression(b, "m");
                    AdImpressionLogger.getInstance(null).logImpression(bi);
                    // attach the banner object to the view
                    imgAd.setTag(b);
                    // add click listener
                    imgAd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AdConfigCache.Banner b = (AdConfigCache.Banner) v.getTag();
                            onBannerClicked(b);
                        }
                    });
                    // Only the chosen view is made visible, so exactly one of the two ad views
                    // shows per banner.
                    imgAd.setVisibility(View.VISIBLE);
                }
            }


        } else {
            // remove the ad container
            imgAd.setVisibility(View.GONE);
            imgAdGif.setVisibility(View.GONE);
        }


        setUpZoomBar();

    }

    /**
     * Builds a click-log URL from the banner's log base URL, fills the placeholders with
     * String.format in order (client id, the user id the cache maps to that client id, banner id,
     * banner client id, "m", a random int), and opens it with ACTION_VIEW. The random r value
     * makes each click's URL differ.
     */
    private void onBannerClicked(AdConfigCache.Banner b) {
        String url = new StringBuilder(b.getAdLogUrl())
                .append("?clientId=%d")
                .append("&userId=%d")
                .append("&bannerId=%d")
                .append("&bannerClientId=%d")
                .append("&type=c")
                .append("&pf=%s")
                .append("&r=%d")
                .toString();
        // The client id is narrowed to int and widened back to long for the user id lookup, so
        // values outside the int range would not match.
        url = String.format(url, b.getClientId(),
                AdConfigCache.getInstance().getUserIdForClientId((long) b.getClientId().intValue()),
                b.getBannerId(),
                b.getBannerClientId(),
                "m",
                new Random().nextInt());
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Formats epoch milliseconds as a full weekday, day, month and year using the device's default
     * locale, for example "Friday, 03 May 2024".
     */
    private String getDate(Long date) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTimeInMillis(date);
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy");
        return dateFormat.format(cal.getTime());
    }

    /**
     * Returns "" for null; otherwise keeps characters 0-1 and 3-4 joined by a colon, so "09:30:00"
     * becomes "09:30". Any non-null string shorter than five characters throws
     * StringIndexOutOfBoundsException.
     */
    private String getTime(String time) {
        if (time == null)
            return "";
        else
            return time.substring(0, 2) + ":" + time.substring(3, 5);
    }

    /**
     * Binds the zoom views, sets the SeekBar to the current label size, and wires the seek and tap
     * listeners; the bar starts hidden.
     */
    private void setUpZoomBar() {
        zoomBar = (SeekBar) findViewById(R.id.zoom_bar);
        layoutTouch = (ScrollView) findViewById(R.id.layout_touch);
        zoomBarContainer = (LinearLayout) findViewById(R.id.zoom_bar_container);

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                hideZoomBar();
            }
        };

        // Progress is the label text size in sp minus 14, for example a 18 sp label gives progress
        // 4, which the listener maps back to 18 sp for labels and 16 sp for values.
        zoomBar.setProgress((int) (textHostLabel.getTextSize() / getResources().getDisplayMetrics().scaledDensity - 14));

        // Labels get progress + 14 sp and values progress + 12 sp; the title and link rows keep
        // their size.
        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textDateLabel.setTextSize(zoomBar.getProgress() + 14);
                textHostLabel.setTextSize(zoomBar.getProgress() + 14);
                textLocationLabel.setTextSize(zoomBar.getProgress() + 14);
                textTimeLabel.setTextSize(zoomBar.getProgress() + 14);
                textDescriptionLabel.setTextSize(zoomBar.getProgress() + 14);
                textDate.setTextSize(zoomBar.getProgress() + 12);
                textHost.setTextSize(zoomBar.getProgress() + 12);
                textLocation.setTextSize(zoomBar.getProgress() + 12);
                textTime.setTextSize(zoomBar.getProgress() + 12);
                textDescription.setTextSize(zoomBar.getProgress() + 12);
            }

            // Cancels a pending auto-hide while the user drags, so the bar cannot slide away
            // mid-drag.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(runnable);
            }

            // Restarts the auto-hide countdown once the user releases the SeekBar.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.postDelayed(runnable, ZOOM_BAR_DELAY);

            }
        });

        // The bar starts GONE; after a hide animation it becomes INVISIBLE instead.
        zoomBarContainer.setVisibility(View.GONE);

        // a tap without much vertical movement toggles the zoom bar
        layoutTouch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean handled = false;
                // Returning false for ACTION_DOWN and for drags lets the ScrollView keep scrolling
                // normally; only a qualifying tap is consumed.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {

                    // A tap counts only if the floored lift-off y lies within 10 px of the floored
                    // press y, upper bound excluded, for example press 200.4 and lift 209.9
                    // toggles the bar, lift 210.0 does not.
                    if (Math.floor(event.getY()) < Math.floor(y) + 10 && Math.floor(event.getY()) >= Math.floor(y) - 10) {
                        if (zoombarShow == ZoomBarState.HIDDEN) {
                            showZoomBar();
                            handled = true;
                        } else if (zoombarShow == ZoomBarState.VISIBLE) {
                            // The pending auto-hide is removed first so it cannot start a second
                            // hide animation later.
                            handler.removeCallbacks(runnable);
                            hideZoomBar();
                            handled = true;
                        } else {
                            handled = false;
                        }
                    } else {
                        handled = false;
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // Records the press position for the ACTION_UP comparison; the event is not
                    // consumed.
                    x = event.getX();
                    y = event.getY();
                    handled = false;
                }

                return handled;
            }
        });
    }

    /**
     * Marks the bar as transitioning before the slide-down starts, so taps during the animation
     * are ignored; HIDDEN is set only when the animation ends.
     */
    private void hideZoomBar() {
        zoombarShow = ZoomBarState.TRANSITIONING;
        Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_bar_slide_down);
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE keeps the bar's layout space, unlike the GONE set in setUpZoomBar.
                zoomBarContainer.setVisibility(View.INVISIBLE);
                zoombarShow = ZoomBarState.HIDDEN;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        zoomBarContainer.startAnimation(slideDown);
    }

    /**
     * The container must be made visible before the slide-up runs, otherwise the animation would
     * not be seen.
     */
    private void showZoomBar() {
        zoombarShow = ZoomBarState.TRANSITIONING;
        zoomBarContainer.setVisibility(View.VISIBLE);
        Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_bar_slide_up);
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The auto-hide countdown starts with the animation, so the bar hides
                // ZOOM_BAR_DELAY ms after it begins to slide in unless a drag cancels it.
                handler.postDelayed(runnable, ZOOM_BAR_DELAY);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only after the slide-up ends does a tap hide the bar again.
                zoombarShow = ZoomBarState.VISIBLE;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        zoomBarContainer.startAnimation(slideUp);
    }

    /**
     * Source-only int constants used as a typed marker for zoombarShow; they exist only at compile
     * time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ZoomBarState {
        int VISIBLE = 0;
        int HIDDEN = 1;
        int TRANSITIONING = 2;
    }

    /**
     * Opens the system calendar editor prefilled with the event's title, location, description and
     * begin and end times in milliseconds, and the user confirms the entry there.
     */
    public void addItemToUserCalendar() {
        // Reloads the feed item and event from the Intent and DAO rather than reusing the ones
        // from onCreate.
        feedItem = (FeedItem) getIntent().getSerializableExtra("FEED_ITEM");
        Calendar eventItem = ((D6CommunicatorApplication) getApplication()).getDaoSession().getCalendarDao().load(feedItem.getIdentifier());
        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(getApplicationContext());
        String title = eventItem.getDefaultTitle(sharedPreferencesManager.getLanguageChoice());
        Intent calenderIntent = new Intent(Intent.ACTION_EDIT);
        calenderIntent.setType("vnd.android.cursor.item/event");
        // Location and description come from the TextViews, so a missing location sends the
        // placeholder text shown earlier.
        String location = textLocation.getText().toString();
        String description = textDescription.getText().toString();
        Date date = eventItem.getStartDate();
        java.util.Calendar cal = java.util.Calendar.getInstance();
        // Without a start date the calendar keeps the current date; hour and minute are then set
        // from the start time, with seconds and milliseconds left as they were.
        if (date != null) cal.setTime(date);
        cal.set(java.util.Calendar.HOUR_OF_DAY, getHourInt(eventItem.getStartTime()));
        cal.set(java.util.Calendar.MINUTE, getMinuteInt(eventItem.getStartTime()));

        calenderIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis());
        // The same Calendar is reused for the end, so without an end date the end falls on the
        // start day.
        if (eventItem.getEndDate() != null) cal.setTime(eventItem.getEndDate());

        // A missing end time falls back to the start time, for example start "14:00" with no end
        // gives a zero-length event at 14:00.
        String endTime = eventItem.getEndTime() != null ? eventItem.getEndTime() : eventItem.getStartTime();
        cal.set(java.util.Calendar.HOUR_OF_DAY, getHourInt(endTime));
        cal.set(java.util.Calendar.MINUTE, getMinuteInt(endTime));

        calenderIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cal.getTimeInMillis());
        calenderIntent.putExtra(CalendarContract.Events.TITLE, title);
        calenderIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
        calenderIntent.putExtra(CalendarContract.Events.DESCRIPTION, description);
        startActivity(calenderIntent);

    }

    /**
     * Reads the hour from the first two characters, for example "14:45" gives 14; null or "" give
     * 0, and non-digits there throw NumberFormatException.
     */
    public int getHourInt(String time){
        if(time == null || (time != null && time.equals("")))
            return 0;
        else
            return Integer.valueOf(time.substring(0, 2));
    }

    /**
     * Reads the minute from characters 3-4, for example "14:45" gives 45; null or "" give 0.
     */
    public int getMinuteInt(String time){
        if(time == null || (time != null && time.equals("")))
            return 0;
        else
            return Integer.valueOf(time.substring(3, 5));
    }

}
