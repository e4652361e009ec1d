/*
 * Runs the main screen: a tabbed pager of content fragments next to a side drawer menu. onCreate
 * checks the active user feeds and sends the user to the feed picker when there are none. It then
 * starts content and ad downloads, applies the client settings to colour, title and advert
 * visibility, and builds the drawer and then the pager. Picking a feed, going home, marking all
 * read, a settings result, a language change or a settings-loaded bus event each rebuild the
 * screen by finishing this instance and starting a new one. Each instance joins the shared event
 * bus in onCreate and leaves it when finished or destroyed, and listens for local data broadcasts
 * only between onStart and onStop.
 */
package com.d6.lib.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.adapters.FeedListAdapter;
import com.d6.lib.adapters.MainPagerAdapter;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.event.ContentLoadedEvent;
import com.d6.lib.event.FeedSettingsLoadedEvent;
import com.d6.lib.event.SponsoredAdsLoadedEvent;
import com.d6.lib.event.SponsoredBannerClickEvent;
import com.d6.lib.fragments.ContactFragment;
import com.d6.lib.fragments.HomeworkFragment;
import com.d6.lib.fragments.LiveFeedFragment;
import com.d6.lib.fragments.MultimediaFragment;
import com.d6.lib.fragments.NewEventFragment;
import com.d6.lib.fragments.NewsFragment;
import com.d6.lib.fragments.ResourceFragment;
import com.d6.lib.fragments.Searchable;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.receivers.ImageUploadBroadcastListener;
import com.d6.lib.services.DataService;
import com.d6.lib.services.DataServiceHelper;
import com.d6.lib.utils.D6Util;
import com.d6.lib.utils.Lang;
import com.d6.lib.utils.Reskin;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.utils.TypeFaces;
import com.d6.lib.views.PagerSlidingTabStrip;
import com.d6.lib.views.TabViewPager;
import com.squareup.otto.Subscribe;

import em.app.tracker.EmTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * The settings field holds the client settings from the application at creation time, and most
 * layout choices (advert, colours, title, landing tab, drawer buttons) read from it.
 */
public class MainActivity extends ActionBarActivity {

    /**
     * Tag used for this screen's log lines.
     */
    private final String TAG = "MAINACTIVITY";
    private DrawerLayout mDrawerLayout;
    private ScrollView mScrollView;
    private ViewPager viewPager;
    private ImageView advert;

    /**
     * Returns null until initViewPager has run at the end of onCreate.
     */
    public MainPagerAdapter getMainPagerAdapter() {
        return mainPagerAdapter;
    }

    private MainPagerAdapter mainPagerAdapter;
    private PagerSlidingTabStrip tabPageIndicator;
    private FeedListAdapter feedListAdapter;
    private ProgressDialog progressDialog;

    /**
     * Only carried through saved instance state under LOADED_CONTENT; onCreate and
     * onRestoreInstanceState read it back.
     */
    private boolean loadedContent = false;
    /**
     * Mirrors DataService.isDownloadingContent in onStart and onResume, is set true by
     * loadContent, and is exposed through isLoading().
     */
    private boolean isLoading = false;
    private boolean userFeedExpand = false;

    private ActionBarDrawerToggle mDrawerToggle;
    private LinearLayout listFeedContainer;
    private LinearLayout buttonUserFeed;
    private LinearLayout buttonSettings;
    private LinearLayout buttonD6Link;
    private LinearLayout buttonAccount;
    private LinearLayout buttonHome;
    private LinearLayout accountContainer;
    private LinearLayout buttonFollow;
    private ListView userFeedsList;
    private SharedPreferencesManager sharedPreferencesManager;
    private static boolean successFlag = false;
    /**
     * Static, so the value survives the finish-and-start cycle that refresh() triggers and is seen
     * by the new instance.
     */
    private static boolean refresh = false;

    private D6CommunicatorApplication application;
    private DaoSession daoSession;
    private Settings settings;
    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;

    /**
     * Built in onCreate and handed out through getRefreshListener, so it is null before onCreate
     * has run.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private SearchView searchView;
    /**
     * Lets leaveBus unregister only once, even though finish() and onDestroy both call it.
     */
    private boolean eventBusRegistered = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EmTracker.getInstance(getApplicationContext(), "com.d6", "school-communicator", "MainActivity",
                "YOUR_TRACKER_APP_ID", false).getTracker();
        setContentView(R.layout.activity_main_drawer);
        // Locks the screen to the device's natural orientation and ignores the rotation sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        refresh = false; // the restart refresh() asked for has come, so a later refresh() restarts again
        // A new instance always starts with the flag false, so each onCreate registers this
        // instance exactly once.
        if(!eventBusRegistered) {
            D6Util.getInstance().getEventBus().register(this);
            eventBusRegistered = true;
        }

        viewPager = (TabViewPager) findViewById(R.id.view_pager);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Looked up inside the drawer so the toggle's onDrawerOpened can scroll the menu back to
        // the top.
        mScrollView = (ScrollView) mDrawerLayout.findViewById(R.id.side_menu_scroll);

        // Ties the action bar home icon to opening and closing the drawer; app_name is used for
        // both the open and close descriptions.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.side_menu_selector, R.string.app_name, R.string.app_name) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // scroll the menu back to the top
                mScrollView.scrollTo(0, 0);
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Makes the home indicator match the drawer's current open or closed state.
        mDrawerToggle.syncState();

        sharedPreferencesManager = SharedPreferencesManager.getInstance(getApplicationContext());
        dataServiceBroadcastReceiver = new DataServiceBroadcastReceiver();
        this.application = (D6CommunicatorApplication) getApplication();
        this.daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
        this.advert = (ImageView) findViewById(R.id.advert);

        // With exactly one active user feed, that feed's client settings are loaded first, so the
        // settings read further down reflect that client. Zero or several active feeds leave the
        // application settings as they are.
        if(daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list().size() ==1 ){
            application.loadClientSettings(daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list().get(0).getIdentifier());
        }

        if(savedInstanceState != null) {
            // Restored before the content check below, so a recreated screen keeps its loaded
            // flag.
            this.loadedContent = savedInstanceState.getBoolean("LOADED_CONTENT");
            this.viewPager.setCurrentItem(savedInstanceState.getInt("TAB_NUMBER"));
        }

        // No active feed means nothing to show, so the feed picker opens instead. finish() does
        // not return, so the rest of onCreate still runs on this instance.
        if (daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list().size() == 0) {
            Intent intent = new Intent(getApplicationContext(), FeedActivity.class);
            startActivity(intent);
            finish();
        }else if(!isLoading && !DataService.isDownloadingContent){
            this.loadContent();
        }

        this.daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list();
        this.settings = this.application.getApplicationSettings();

        // Corporate apps never show the advert. Otherwise it shows only when ads are enabled and
        // third-party is explicitly true. For example, ads on with third-party null leaves it
        // GONE.
        if (settings.getAppType().equalsIgnoreCase("corporate")) {
            this.advert.setVisibility(View.GONE);
        }
        else {
            if (!settings.getAdsEnabled())
                this.advert.setVisibility(View.GONE);
            else {
                if (settings.getThirdPartyEnabled() != null && settings.getThirdPartyEnabled()) {
                    this.advert.setVisibility(View.VISIBLE);
                }
                else {
                    this.advert.setVisibility(View.GONE);
                }
            }
        }

        // The colour string goes through Color.parseColor, which throws IllegalArgumentException
        // on text it cannot parse.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(this.settings.getColor())));
        // Identifier 0 means no single feed is selected, so the app name is used. Otherwise the
        // title of the feed stored under that identifier is used.
        if(this.settings.getIdentifier() == 0) {
            getSupportActionBar().setTitle(this.settings.getAppName());
        } else {
            getSupportActionBar().setTitle(this.daoSession.getFeedDao().load(this.settings.getIdentifier()).getTitle());
        }
        // Mobile ads are scoped to the cached user feed when one is cached, and requested unscoped
        // otherwise; grey_block ads are always requested.
        if (AdConfigCache.getInstance().getUserFeedIdentifier() == null) {
            DataServiceHelper.getInstance(getApplicationContext()).loadAds("mobile");
        }
        else {
            DataServiceHelper.getInstance(getApplicationContext()).loadAds("mobile", AdConfigCache.getInstance().getUserFeedIdentifier());
        }
        DataServiceHelper.getInstance(getApplicationContext()).loadAds("grey_block");


        // A swipe starts a new load only when the service is not already downloading; otherwise
        // the gesture does nothing here.
        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i(TAG, "Loading content");
                if(!DataService.isDownloadingContent) {
                    loadContent();
                }
            }
        };

        // The drawer is built before the pager; both read the settings field assigned above.
        this.configureDrawerMenu();
        this.initViewPager();
    }


    /**
     * Scans the tabs in order and compares each fragment name with the given class name, returning
     * the first match or -1. ViewPager.setCurrentItem clamps a negative index to 0, so a landing
     * screen whose fragment has no tab ends on the first tab.
     */
    private int getNamedTab(String name) {
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            if (((MainPagerAdapter)viewPager.getAdapter()).getFragmentName(i).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds the pager adapter, styles the tab strip, picks the landing tab and wires the page
     * listener, the upload toasts and the feed filter.
     */
    private void initViewPager() {

        // The adapter gets the application settings and the DAO session, so its tabs follow the
        // client loaded earlier in onCreate.
        mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), getApplicationContext(),
                application.getApplicationSettings(), daoSession, application);
        viewPager.setAdapter(mainPagerAdapter);

        tabPageIndicator = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabPageIndicator.setShouldExpand(false);

        tabPageIndicator.setTextColor(getResources().getColor(R.color.dark_grey));
        tabPageIndicator.setBackgroundColor(Color.parseColor(Reskin.colorResource));
        tabPageIndicator.setIndicatorColor(getResources().getColor(R.color.white));
        tabPageIndicator.setIndicatorColorResource(R.color.white);
        tabPageIndicator.setDividerColorResource(R.color.transparent);

        // Uses the system display metrics, so the strip is as wide as the full screen in pixels.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int width = metrics.widthPixels;

        // Resolves the theme's actionBarSize attribute to its resource, then to pixels, so the tab
        // strip is as tall as the action bar.
        final TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, actionBarHeight);

        // Replaces the dark grey set above. Unselected labels show light grey, and setTabs and the
        // code at the end of this method turn the current label white.
        tabPageIndicator.setTextColor(getResources().getColor(R.color.light_grey));
        // Integer division: a 168 px action bar gives a 16 px indicator.
        tabPageIndicator.setIndicatorHeight(actionBarHeight/10);

        tabPageIndicator.setLayoutParams(params);
        tabPageIndicator.setUnderlineHeight(2);
        // Replaces the Reskin background set above with the client colour from settings.
        tabPageIndicator.setBackgroundColor(Color.parseColor(this.settings.getColor()));
        tabPageIndicator.setViewPager(viewPager);

        // The checks use distinct strings, so at most one moves the pager. Any other value leaves
        // the current item unchanged.
        if (settings.getDefaultLandingScreen().equals("feed")) {
            viewPager.setCurrentItem(getNamedTab(LiveFeedFragment.class.getName()));
        }
        if (settings.getDefaultLandingScreen().equals("news")) {
            viewPager.setCurrentItem(getNamedTab(NewsFragment.class.getName()));
        }
        if (settings.getDefaultLandingScreen().equals("calendar")) {
            viewPager.setCurrentItem(getNamedTab(NewEventFragment.class.getName()));
        }
        if (settings.getDefaultLandingScreen().equals("gallery")) {
            viewPager.setCurrentItem(getNamedTab(MultimediaFragment.class.getName()));
        }
        if (settings.getDefaultLandingScreen().equals("resources")) {
            viewPager.setCurrentItem(getNamedTab(ResourceFragment.class.getName()));
        }
        if (settings.getDefaultLandingScreen().equals("homework")) {
            viewPager.setCurrentItem(getNamedTab(HomeworkFragment.class.getName()));
        }
        if (settings.getDefaultLandingScreen().equals("contacts")) {
            viewPager.setCurrentItem(getNamedTab(ContactFragment.class.getName()));
        }
        // The title follows the selected tab's name, here and again on every page change.
        getSupportActionBar().setTitle(mainPagerAdapter.getName(viewPager.getCurrentItem()));


        // On each page change, setTabs recolours the labels. If a search view exists, its current
        // query (possibly empty) is applied to the newly shown tab when that fragment is
        // Searchable.
        tabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setTabs(position);
                switch (position) {
                    default:
                        if (searchView != null && searchView.getQuery() != null) {
                            if (mainPagerAdapter != null && mainPagerAdapter.getFragment(viewPager.getCurrentItem()) instanceof Searchable) {
                                Searchable searchableFragment = (Searchable) mainPagerAdapter.getFragment(viewPager.getCurrentItem());
                                searchableFragment.search(searchView.getQuery().toString());
                            }

                        }

                        getSupportActionBar().setTitle(mainPagerAdapter.getName(viewPager.getCurrentItem()));
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // The receiver is registered only between onStart and onStop, so these upload toasts
        // appear only while the screen is started.
        this.dataServiceBroadcastReceiver.setImageUploadBroadcastListener(new ImageUploadBroadcastListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(getApplicationContext(), getString(R.string.image_upload_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed() {
                Toast.makeText(getApplicationContext(), getString(R.string.image_upload_fail), Toast.LENGTH_SHORT).show();
            }
        });

        // If the identifier from the settings is not 0 then restrict the
        // pager's queries to that user feed
        if (this.settings.getIdentifier() != 0) {
            // A non-zero identifier adds a SQL fragment such as "AND USER_FEED_ID = 42" to the
            // pager's queries and stores 42 as the selected feed. Otherwise the add-on is empty
            // and the selected id is -1, which the home button reads.
            mainPagerAdapter.setAddOn("AND USER_FEED_ID = " + this.settings.getIdentifier());
            this.sharedPreferencesManager.setSelectedFeedId(this.settings.getIdentifier());
        }
        else {
            mainPagerAdapter.setAddOn("");
            this.sharedPreferencesManager.setSelectedFeedId(-1L);
        }

        // setTabs runs only on page changes, so the first tab's label is whitened here. This
        // relies on the strip's first child being a LinearLayout of RelativeLayout tabs, each with
        // its label at child 0.
        LinearLayout tabsLinearLayout = (LinearLayout) tabPageIndicator.getChildAt(0);
        RelativeLayout tabLayout = (RelativeLayout) tabsLinearLayout.getChildAt(0);

        TextView tabLabel = (TextView) tabLayout.getChildAt(0);
        tabLabel.setTextColor(getResources().getColor(R.color.white));


    }



    /**
     * Overridden so that any path that finishes this screen, including the many restarts, also
     * leaves the event bus.
     */
    @Override
    public void finish() {
        super.finish();
        // A finished main screen answers no more bus events.
        leaveBus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen destroyed without finish() (a configuration change, a cleared task) leaves the bus too.
        leaveBus();
    }

    /**
     * Guarded by the flag, so the second of the finish() and onDestroy calls does nothing.
     */
    private void leaveBus() {
        if (eventBusRegistered) {
            D6Util.getInstance().getEventBus().unregister(this);
            eventBusRegistered = false;
        }
    }

    /**
     * Pairs with the registration in onStart; data broadcasts are not delivered to this screen
     * while it is stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(dataServiceBroadcastReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resynced on every start, because the service may have started or stopped downloading
        // while this screen was away.
        this.isLoading = DataService.isDownloadingContent;
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(dataServiceBroadcastReceiver, new IntentFilter("DATA_INTENT"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.isLoading = DataService.isDownloadingContent;
    }

    public void refresh () {
        // Applies the chosen language as the default locale and as the application resources'
        // locale before restarting, so the new instance inflates in that language.
        Locale locale = new Locale(Lang.encodeLang(SharedPreferencesManager.getInstance(getApplicationContext()).getLanguageChoice()));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getApplicationContext().getResources().updateConfiguration(config,
                getApplicationContext().getResources().getDisplayMetrics());

        // Only the first call restarts. Later calls just reapply the locale until the new
        // instance's onCreate clears the static flag.
        if (!refresh) {
            refresh = true;
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Opens the client's app URL with whichever app handles ACTION_VIEW for it.
     */
    private void toD6Link () {
        String url = this.settings.getAppUrl();
        Intent i  = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Configures the contents of the drawer menu
     */
    private void configureDrawerMenu(){

        // Called from onCreate and again whenever sponsored ads load, so the feed list adapter and
        // its height are rebuilt each time.
        listFeedContainer = (LinearLayout) mDrawerLayout.findViewById(R.id.dm_list_feeds);
        userFeedsList = null;
        feedListAdapter = null;
        userFeedsList = (ListView) mDrawerLayout.findViewById(R.id.feeds);
        userFeedsList.setDivider(null);
        feedListAdapter = new FeedListAdapter(((D6CommunicatorApplication) getApplication()).getDaoSession(), getApplicationContext());
        userFeedsList.setAdapter(feedListAdapter);
        // The list sits inside the drawer's ScrollView, so its height is set by hand: 65dp per
        // plain row and 120dp per ad row. With 4 rows, 1 of them an ad, at density 2: 3*130 +
        // 1*240 = 630 px.
        userFeedsList.measure(0, 0);
        ViewGroup.LayoutParams params = userFeedsList.getLayoutParams();
        int nonAdCount = feedListAdapter.getCount() - feedListAdapter.getAdCount();
        final int height_na = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics());
        final int height_wa = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
        params.height = (nonAdCount * height_na) + (feedListAdapter.getAdCount() * height_wa);
        userFeedsList.setLayoutParams(params);

        // The row id is used as the client identifier. Its settings are loaded, then the screen
        // restarts with its own intent so every part is rebuilt for that client.
        userFeedsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                application.loadClientSettings(id);
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        });
        // Not focusable, so the list does not take focus inside the drawer's scroll view.
        userFeedsList.setFocusable(false);

        ImageView companyLogo = (ImageView) mDrawerLayout.findViewById(R.id.company_logo);
        companyLogo.setImageDrawable(settings.getLogoDrawable(getResources()));

        buttonFollow = (LinearLayout) mDrawerLayout.findViewById(R.id.button_follow);
        buttonUserFeed = (LinearLayout) mDrawerLayout.findViewById(R.id.button_user_feed);
        buttonSettings = (LinearLayout) mDrawerLayout.findViewById(R.id.button_settings);
        buttonD6Link = (LinearLayout) mDrawerLayout.findViewById(R.id.button_d6_link);

        buttonHome = (LinearLayout) mDrawerLayout.findViewById(R.id.button_home);
        accountContainer = (LinearLayout) mDrawerLayout.findViewById(R.id.account_container);
        buttonAccount = (LinearLayout) mDrawerLayout.findViewById(R.id.account_button);

        final TextView userName = (TextView) mDrawerLayout.findViewById(R.id.user_name);
        final SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(getApplicationContext());
        userName.setText(sharedPreferencesManager.getUserName());
        userName.setTextColor(Color.parseColor(settings.getColor()));

        ((TextView) buttonFollow.getChildAt(1)).setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        ((TextView) buttonUserFeed.getChildAt(1)).setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        ((TextView) buttonSettings.getChildAt(1)).setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        ((TextView) buttonD6Link.getChildAt(1)).setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);

        ((TextView) accountContainer.getChildAt(0)).setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);

    // Acts only when a feed is selected (id not -1). It loads the combined settings (identifier
    // 0), then enables ads or third-party ads if any active feed's stored settings enable them.
    // For example, two feeds, one with ads on and third-party null, give ads true and third-party
    // false. The screen then restarts.
    buttonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPreferencesManager.getSelectedFeedId() != -1) {
                    application.loadClientSettings(0L);
                    List<UserFeed> userFeedList = new ArrayList<UserFeed>(daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list());
                    boolean adsFlag = false;
                    boolean thirdPartyFlag = false;
                    for (UserFeed userFeedItem : userFeedList) {
                        Settings s = daoSession.getSettingsDao().load(userFeedItem.getIdentifier());
                        if (s != null && s.getAdsEnabled()) {
                            adsFlag = true;
                        }
                        if (s != null && s.getThirdPartyEnabled() != null && s.getThirdPartyEnabled()) {
                            thirdPartyFlag = true;
                        }
                    }
                    application.getApplicationSettings().setAdsEnabled(adsFlag);
                    application.getApplicationSettings().setThirdPartyEnabled(thirdPartyFlag);
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                }
            }
        });


        // Opens the feed picker on top of this screen without finishing it.
        buttonUserFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), FeedActivity.class);
                startActivity(intent);
            }
        });

        // Request code 1 is what onActivityResult checks to rebuild after settings change.
        buttonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        ((TextView)buttonD6Link.getChildAt(1)).setText(this.settings.getAppUrl().replace("http://", "").replace("/", ""));
        buttonD6Link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toD6Link();
            }
        });




        buttonAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
                startActivity(intent);
            }
        });

        // Hides the feed picker entry when the client settings disable clients.
        if(!settings.getClientsEnabled()){
            buttonUserFeed.setVisibility(View.GONE);
        }


    }

    /**
     * Lets fragments attach the shared swipe handler; null before onCreate builds it.
     */
    public SwipeRefreshLayout.OnRefreshListener getRefreshListener() {
        return refreshListener;
    }


    /**
     * True from loadContent until the next onStart or onResume resyncs it with the data service.
     */
    public boolean isLoading() {
        return isLoading;
    }

    //LOADING STUFF

    /**
     * Loads the content for all user feeds (calls the service)
     */
    private void loadContent() {
        // Passes every stored user feed to the service, not only active ones, and marks this
        // screen as loading while setting the application's loading flag false.
        DataServiceHelper.getInstance(getApplicationContext()).loadAllContent(new ArrayList<UserFeed>(((D6CommunicatorApplication) getApplication()).getDaoSession().getUserFeedDao().queryBuilder().list()));
        this.isLoading = true;
        this.application.setLoading(false);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // IS_LOADING is read back only in onRestoreInstanceState, while LOADED_CONTENT and
        // TAB_NUMBER are also read in onCreate.
        outState.putBoolean("IS_LOADING", isLoading);
        outState.putBoolean("LOADED_CONTENT", loadedContent);
        outState.putInt("TAB_NUMBER", this.viewPager.getCurrentItem());
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // This runs after onStart, so the saved flag overrides the value onStart read; onResume
        // then resyncs it with the service.
        isLoading = savedInstanceState.getBoolean("IS_LOADING");
        loadedContent = savedInstanceState.getBoolean("LOADED_CONTENT");
        this.viewPager.setCurrentItem(savedInstanceState.getInt("TAB_NUMBER"));
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // Turns off the default home-as-up display when search is tapped. Returning false lets the
        // item's normal handling, such as expanding the search view, go ahead.
        searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(false);
                return false;
            }
        });
        // Kept in a field so page changes can reapply the current query to the newly shown tab.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each keystroke filters the current tab when it is Searchable and reports the
                // change as handled; other tabs leave it unhandled.
                if (mainPagerAdapter != null && mainPagerAdapter.getFragment(viewPager.getCurrentItem()) instanceof Searchable) {
                    Searchable searchableFragment = (Searchable) mainPagerAdapter.getFragment(viewPager.getCurrentItem());
                    searchableFragment.search(s);
                    return true;
                }
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handle drawer item clicks
        // The action bar home/up should open or close the drawer.
        if(this.mDrawerToggle.onOptionsItemSelected(menuItem)){
            return true;
        }
        if (menuItem.getItemId() == android.R.id.home) {
        } else if (menuItem.getItemId() == R.id.action_mark_all) {
            ArrayList<FeedItem> feedItems = new ArrayList<FeedItem>();
            feedItems.addAll(this.daoSession.getFeedItemDao().loadAll());
            ArrayList<FeedItem> updatedFeeds = new ArrayList<FeedItem>();
            for (FeedItem feed : feedItems) {
                feed.setRead(true);
                updatedFeeds.add(feed);
            }
            this.daoSession.getFeedItemDao().updateInTx(updatedFeeds);
            finish();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the settings screen rebuilds. Clearing the DAO session's cache
        // makes the new instance read entities fresh from the database.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                daoSession.clear();
                finish();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears the selected tab's unread count in the adapter, turns its label white and hides its
     * count badge (child 1, which may be absent), and makes every other label light grey.
     */
    private void setTabs(int index) {

        mainPagerAdapter.clearUnreadCount(index);
        LinearLayout tabsLinearLayout = (LinearLayout) tabPageIndicator.getChildAt(0);
        for(int counter = 0; counter < tabsLinearLayout.getChildCount() ; counter++) {
            RelativeLayout tabLayout = (RelativeLayout) tabsLinearLayout.getChildAt(counter);
            TextView label = (TextView) tabLayout.getChildAt(0);
            TextView count = (TextView) tabLayout.getChildAt(1);
            if (counter == index) {
                label.setTextColor(getResources().getColor(R.color.white));
                if(count != null) {
                    count.setVisibility(View.GONE);
                }
            }
            else {
                label.setTextColor(getResources().getColor(R.color.light_grey));
            }

        }
    }


    /**
     * Rebuilds the drawer so the feed list height accounts for the new ad rows.
     */
    @Subscribe
    public void adsLoaded(SponsoredAdsLoadedEvent event){
        this.configureDrawerMenu();
    }

    @Subscribe
    public void dismissDialog(ContentLoadedEvent event){
            // Null-checked because the dialog field may never have been set when a content-loaded
            // event arrives.
            if( this.progressDialog != null) {this.progressDialog.dismiss();}
    }

    /**
     * Formats the banner's log URL with its client id, the user id cached for that client, banner
     * id, banner client id, platform "m" and a new random int, then opens it. The random value
     * makes each click produce a distinct URL.
     */
    @Subscribe
    public void adBannerClicked(SponsoredBannerClickEvent event) {
        AdConfigCache.Banner banner = event.getBanner();
        String url = new StringBuilder(banner.getAdLogUrl()).append("?clientId=%d")
                .append("&userId=%d")
                .append("&bannerId=%d")
                .append("&bannerClientId=%d")
                .append("&type=c")
                .append("&pf=%s")
                .append("&r=%d").toString();
        url = String.format(url, banner.getClientId(), AdConfigCache.getInstance().getUserIdForClientId(new Long(banner.getClientId())), banner.getBannerId(), banner.getBannerClientId(), "m", new Random().nextInt());
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Subscribe
    public void feedSettingLoaded(FeedSettingsLoadedEvent event){
        // Same single-active-feed rule as onCreate. The advert is hidden if ads are off, and the
        // screen then restarts on every settings event received.
        if(daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list().size() ==1 ) {
            application.loadClientSettings(daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list().get(0).getIdentifier());
            this.settings = application.getApplicationSettings();

        }
        if (!settings.getAdsEnabled()) {

            this.advert.setVisibility(View.GONE);
        }
        Intent intent = getIntent();
        finish();
        startActivity(intent);

    }






}
