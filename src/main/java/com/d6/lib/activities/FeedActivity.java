/*
 * Lets the user pick which feeds to subscribe to and sends those choices to the server. When
 * client selection is enabled, onCreate builds the feed list, a tinted subscribe button and a
 * broadcast receiver whose listeners react to feed loading and registration results. That receiver
 * is attached only between onStart and onStop. Tapping rows changes the adapter's selected and
 * unselected id lists. The subscribe button writes those choices to the feed table, sends secure
 * feeds through a login screen first, and then registers or deregisters the rest through the data
 * service helper. The pending lists are saved to and rebuilt from the instance state as long
 * arrays of ids.
 */
package com.d6.lib.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.adapters.CountrySpinnerAdapter;
import com.d6.lib.adapters.FeedSelectionAdapter;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.Country;
import com.d6.lib.models.Feed;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.receivers.FeedBroadcastListener;
import com.d6.lib.receivers.RegistrationBroadcastListener;
import com.d6.lib.services.DataServiceHelper;
import com.d6.lib.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * FeedActivity
 *
 * <p>
 * Activity for selecting the feeds you wish to participate.
 * </p>
 */


public class FeedActivity extends ActionBarActivity {
    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState; each one maps to a long
     * array of feed ids.
     */
    private static final String ALL_SELECTED_FEEDS = "allSelectedFeeds";
    private static final String AUTH_FEEDS = "authFeeds";
    private static final String NON_AUTH_FEEDS = "nonAuthFeeds";
    private static final String UNSELECTED = "unselected";

    private ImageView buttonSubscribe;
    private ProgressBar subscribeProgress;


    private SharedPreferencesManager sharedPreferencesManager;

    private ListView feedList;
    private SwipeRefreshLayout swipeRefreshLayout;

    private D6CommunicatorApplication application;
    private DaoSession daoSession;

    private FeedSelectionAdapter feedSelectionAdapter;
    private CountrySpinnerAdapter countrySpinnerAdapter;
    private DataServiceHelper dataServiceHelper;
    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;

    /**
     * Secure feeds still waiting for a login result; onActivityResult removes them one by one
     * until the list is empty.
     */
    private ArrayList<UserFeed> authFeeds;
    /**
     * Copy of authFeeds taken before the logins start and never shrunk afterwards, so a returning
     * request code still finds the same feed after authFeeds has lost entries.
     */
    private ArrayList<UserFeed> loginFeeds;
    /**
     * Feeds to pass to registerFeeds: non-secure picks are added straight away, secure ones only
     * after a successful login.
     */
    private ArrayList<UserFeed> selectedFeeds;
    /**
     * Tracks the slide state so show and hide run only on a change; it starts true because
     * onCreate makes the button invisible.
     */
    private boolean subscribeButtonHidden = true;
    private UserFeed autoFeed;
    private Settings settings;
    private Country selectedCountry;
    /**
     * Region position in the action bar spinner, where -1 means none; onCreateOptionsMenu reads it
     * back from the country spinner adapter.
     */
    private int selectedRegion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings decide the colour scheme, whether clients may choose feeds, and the default
        // country and region used below.
        settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();


        sharedPreferencesManager = SharedPreferencesManager.getInstance(getApplication());
        daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
        application = (D6CommunicatorApplication) getApplication();
        dataServiceHelper = DataServiceHelper.getInstance(this);
        selectedRegion = -1;
        // With client selection off there is nothing to choose: with no active user feed the user
        // goes to auto registration, otherwise straight on to the main screen. Both paths call
        // finish, which does not return, so the rest of onCreate still runs.
        if (!settings.getClientsEnabled()) {
            if (daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list().size() == 0) {
                Intent intent = new Intent(getApplicationContext(), AutoRegisterActivity.class);
                startActivity(intent);

                finish();
            } else {

                finishActivitySuccessful();
            }
        }
        // The receiver is only built here; onStart registers it for local DATA_INTENT broadcasts
        // and onStop unregisters it.
        dataServiceBroadcastReceiver = new DataServiceBroadcastReceiver();
        dataServiceBroadcastReceiver.setRegistrationBroadcastListener(new RegistrationBroadcastListener() {
            @Override
            public void onRegistrationSuccessful() {
                Log.i("ACTIVITY", "Successfully registered all feeds");
                finishActivitySuccessful();
            }

            @Override
            public void onRegistrationPartiallySuccessful() {
                Log.i("ACTIVITY", "Only managed to register some feeds");
                // A partial success still ends on the main screen, but only after the user
                // dismisses this warning.
                AlertDialog alertDialog = new AlertDialog.Builder(FeedActivity.this).create();
                alertDialog.setTitle("Warning");
                alertDialog.setMessage("Some feeds were unable to be subscribed.");
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishActivitySuccessful();
                    }

                });
                alertDialog.show();
            }


            @Override
            public void onRegistrationFailure() {
                Log.i("ACTIVITY", "Unsuccessfully registered feeds");

                // On a registration failure, OK only closes this activity and does not go on to
                // the main screen, so the user returns to whatever launched it.
                AlertDialog alertDialog = new AlertDialog.Builder(FeedActivity.this).create();
                alertDialog.setTitle("Error");
                alertDialog.setMessage("There was a problem connecting to the server.");
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }

                });
                alertDialog.show();

            }

            @Override
            public void onDeregistrationSuccessful() {
                Log.i("ACTIVITY", "Successfully deregistered all feeds");

                finishActivitySuccessful();
            }

            @Override
            public void onDeregistrationFailure() {
                Log.i("ACTIVITY", "Unsuccessfully deregistered feeds");

                AlertDialog alertDialog = new AlertDialog.Builder(FeedActivity.this).create();
                alertDialog.setTitle("Error");
                alertDialog.setMessage("There was a problem connecting to the server.");
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }

                });
                alertDialog.show();
            }

            @Override
            public void onAmadeusRegistrationFailure(String result) {
                Log.i("ACTIVITY", "Amadeus unsuccessful registration");

            }

        });

        dataServiceBroadcastReceiver.setFeedBroadcastListener(new FeedBroadcastListener() {
            @Override
            public void onLoadingFeedsSuccessful() {
                Log.i("ACTIVITY", "Successfully loaded feeds");
                // Once the service reports the feeds as loaded, the adapter re-reads them. This
                // also stops the refresh indicator started by the post below or by a region
                // change.
                feedSelectionAdapter.retrieveFeeds();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onLoadingFeedsFailed() {
                Log.i("ACTIVITY", "Unsuccessfully loaded feeds");


            }
        });
        setContentView(R.layout.activity_feed);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // Up navigation is offered only when at least one active user feed exists, so a first-time
        // user has no way back past this screen.
        if (daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list().size() == 0) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse; the same
        // setting also tints the refresh indicator and the subscribe button.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getColor())));

        // Both lists start empty and are filled by registerSubscriptionChanges or rebuilt in
        // onRestoreInstanceState.
        this.authFeeds = new ArrayList<UserFeed>();
        this.selectedFeeds = new ArrayList<UserFeed>();
        feedSelectionAdapter = new FeedSelectionAdapter((D6CommunicatorApplication) getApplication());
        countrySpinnerAdapter = new CountrySpinnerAdapter(getApplicationContext(), application.getDaoSession());

        subscribeProgress = (ProgressBar) findViewById(R.id.subscribe_progress);
        feedList = (ListView) findViewById(R.id.list_feeds);
        buttonSubscribe = (ImageView) findViewById(R.id.subscribe);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.list_feeds_refresh);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor(settings.getColor()));
        feedList.setFocusable(false);

        // Starts hidden to match subscribeButtonHidden's initial true.
        buttonSubscribe.setVisibility(View.INVISIBLE);

        Drawable tintButton = getResources().getDrawable(R.drawable.round_button);
        // MULTIPLY keeps the drawable's own shading while taking on the configured colour.
        tintButton.setColorFilter(new PorterDuffColorFilter(Color.parseColor(settings.getColor()), PorterDuff.Mode.MULTIPLY));

        // View.setBackground exists only from API 16 (Jelly Bean), so older devices use
        // setBackgroundDrawable instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            buttonSubscribe.setBackgroundDrawable(tintButton);
        } else {
            buttonSubscribe.setBackground(tintButton);
        }

        buttonSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerSubscriptionChanges();
            }
        });

        // Posted to the view's queue so the indicator is switched on after the layout has been
        // attached, not during onCreate.
        swipeRefreshLayout.post(new Runnable() {
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        // Sets the first scroll position to the default country id, cast to int, and then to the
        // last adapter row whose id equals the default region. safeLongToInt throws if the country
        // id does not fit in an int.
        feedList.setSelection(safeLongToInt(settings.getDefaultCountry()));
        for(int i = 0; i<feedSelectionAdapter.getCount(); i++){
            if(feedSelectionAdapter.getItemId(i)==settings.getDefaultRegion()) {
                feedList.setSelection(i);
            }
        }
        feedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // After each tap the button shows when either id list is non-empty and hides when
                // both are empty. The first check also hides it when there are as many unselected
                // ids as preselected feeds and nothing selected. Example: two preselected feeds,
                // both tapped off, give 2 unselected and 0 selected, so the button hides; the next
                // branch then calls showSubscribeButton, which brings it back only if
                // isFeedsSelected is true.
                feedSelectionAdapter.selectItem(position);


                if (feedSelectionAdapter.getUnselectedList().size() == feedSelectionAdapter.getPreselectedFeedIds().size() && feedSelectionAdapter.getSelectedList().size() <= 0 && !subscribeButtonHidden) {
                    hideSubscribeButton();
                }
                if (feedSelectionAdapter.getSelectedList().size() != 0 || feedSelectionAdapter.getUnselectedList().size() != 0) {
                    if (subscribeButtonHidden) {
                        showSubscribeButton();
                    }
                } else {
                    if (!subscribeButtonHidden) {
                        hideSubscribeButton();
                    }
                }

            }
        });


        // A stored country id of -1 means no country has been chosen, so the user must pick one,
        // unless an earlier branch already called finish. Otherwise the default country from
        // settings feeds the spinner and selectedCountry.
        if(sharedPreferencesManager.getCountryId()==-1){
            if(!isFinishing()){
                showSelectCountryDialog();
            }
        }else {

            countrySpinnerAdapter.setCountry(daoSession.getCountryDao().load(settings.getDefaultCountry()));
            selectedCountry = daoSession.getCountryDao().load(settings.getDefaultCountry());
        }


        // Attached last, after the listeners and country are in place.
        feedList.setAdapter(feedSelectionAdapter);


    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(dataServiceBroadcastReceiver);
        super.onStop();
    }

    @Override
    protected void onStart() {
        // Paired with onStop, so the listeners set in onCreate act only while the activity is
        // started.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(dataServiceBroadcastReceiver, new IntentFilter("DATA_INTENT"));
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The search box, country picker and region spinner are added only when client selection
        // is enabled.
        if (settings.getClientsEnabled()) {
            getMenuInflater().inflate(R.menu.menu_feed, menu);


            MenuItem searchItem = menu.findItem(R.id.action_search);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // Each keystroke filters the list through the adapter. Submit returns false so
                    // the SearchView keeps its default handling.
                    feedSelectionAdapter.setSearchText(query);
                    return true;
                }
            });

            MenuItem selectCountry = menu.findItem(R.id.action_select_country);
            selectCountry.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    showSelectCountryDialog();
                    return false;
                }
            });

            // List navigation turns the action bar title area into a region spinner backed by
            // countrySpinnerAdapter.
            getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

            getSupportActionBar().setListNavigationCallbacks(countrySpinnerAdapter, new ActionBar.OnNavigationListener() {
                @Override
                public boolean onNavigationItemSelected(int position, long id) {
                    // Choosing a region reloads the feeds for the current country and the chosen
                    // region id; onLoadingFeedsSuccessful later refreshes the list and clears the
                    // indicator. selectedCountry must already be set, either from settings or from
                    // the country dialog.
                    swipeRefreshLayout.setRefreshing(true);
                    dataServiceHelper.loadFeeds(selectedCountry.getId(), id);
                    countrySpinnerAdapter.setLastSelected(position);
                    feedSelectionAdapter.setCountryId(selectedCountry.getId(), countrySpinnerAdapter.getItemId(position));
                    return true;
                }
            });
            // The last chosen region is restored only if one was set (not -1) and the current
            // country equals the one stored in preferences.
            selectedRegion = countrySpinnerAdapter.getLastSelected();
            if (selectedRegion != -1 && selectedCountry.getId().equals(sharedPreferencesManager.getCountryId())) {
                getSupportActionBar().setSelectedNavigationItem(selectedRegion);
            }

        }
        return super.onCreateOptionsMenu(menu);
    }

    private void showSubscribeButton() {

        // Shown only when the adapter reports a selection; otherwise subscribeButtonHidden stays
        // true.
        if (feedSelectionAdapter.isFeedsSelected()) {
            buttonSubscribe.setVisibility(View.VISIBLE);
            Animation slide_left = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.slide_left);
            buttonSubscribe.startAnimation(slide_left);
            subscribeButtonHidden = false;
        }
    }

    private void hideSubscribeButton() {

        Animation slide_right = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_right);
        slide_right.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The button becomes invisible only when the slide-out ends, so the animation
                // itself stays visible. The flag below is set at once, so further taps do not
                // start a second hide.
                buttonSubscribe.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        buttonSubscribe.startAnimation(slide_right);
        subscribeButtonHidden = true;
    }

    private void registerSubscriptionChanges() {
        // The button and the list stay disabled while logins and registrations are pending, so the
        // selection cannot change in between. onActivityResult enables them again when nothing
        // gets sent or logins remain.
        subscribeProgress.setVisibility(View.VISIBLE);
        buttonSubscribe.setBackgroundResource(R.drawable.round_button);
        buttonSubscribe.setEnabled(false);
        feedList.setEnabled(false);
        for (Long id : feedSelectionAdapter.getSelectedList()) {
            // An existing user feed is reused; otherwise a new one is created with a random UUID.
            // Either way it is marked active with serial -1, and its feed is flagged as selected
            // in the database before the feed's secure flag decides which list it joins.
            UserFeed userFeed = daoSession.getUserFeedDao().load(id);
            if (userFeed == null) {
                userFeed = new UserFeed(id);
                userFeed.setUuid(UUID.randomUUID().toString());
                userFeed.setFeed(daoSession.getFeedDao().load(id));
            }
            userFeed.setActive(true);
            userFeed.setSerial(-1L);
            Feed feed = daoSession.getFeedDao().load(id);
            feed.setSelected(true);
            daoSession.getFeedDao().update(feed);
            if (userFeed.getFeed().getSecure()) {
                authFeeds.add(userFeed);
            } else {
                selectedFeeds.add(userFeed);
            }
        }
        // Deselected feeds are only cleared locally here; the server is told later, in
        // doRegisterDeregister.
        for (Long id : feedSelectionAdapter.getUnselectedList()) {
            Feed feed = daoSession.getFeedDao().load(id);
            feed.setSelected(false);
            daoSession.getFeedDao().update(feed);
        }


        // With no secure feeds, registration starts at once. Otherwise one LoginActivity is
        // started per secure feed, carrying its user feed as an extra; for example, authFeeds [A,
        // B] use request codes 0 and 1.
        if (authFeeds.size() == 0) {
            doRegisterDeregister();
        } else if (!authFeeds.isEmpty()) {
            // Secure feeds need a login first; the request code is the feed's index in loginFeeds, which keeps its order
            loginFeeds = new ArrayList<UserFeed>(authFeeds);
            for (int x = 0; x < authFeeds.size(); x++) {
                UserFeed userFeed = authFeeds.get(x);
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                intent.putExtra("userFeed", userFeed);
                startActivityForResult(intent, authFeeds.indexOf(userFeed));

            }
        }
    }

    private void doRegisterDeregister(){
        // Each call is made only when the adapter has ids in that list. The helper's broadcasts
        // then reach the registration listener, which moves on to the main screen or shows an
        // error.
        if (feedSelectionAdapter.getSelectedList().size() > 0) {
            dataServiceHelper.registerFeeds(selectedFeeds);
        }
        if (feedSelectionAdapter.getUnselectedList().size() > 0) {
            dataServiceHelper.deregisterFeeds(feedSelectionAdapter.getUnselectedList());
        }
    }

    private void finishActivitySuccessful() {
        // Marks the application as loading, then starts the main screen in a fresh task, which
        // clears this activity and everything below it from the back stack.
        application.setLoading(true);
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each returning login takes its feed out of authFeeds. RESULT_OK marks the feed selected
        // and queues it for registration; any other result marks it unselected. Example: B (code
        // 1) returns OK and joins selectedFeeds, A (code 0) is still pending, so the controls come
        // back; when A returns, authFeeds is empty and registration runs if anything is queued.
        UserFeed loginFeed = loginFeeds.get(requestCode);
        authFeeds.remove(loginFeed);
        if (resultCode == RESULT_OK) {
            loginFeed.getFeed().setSelected(true);
            daoSession.getFeedDao().update(loginFeed.getFeed());
            selectedFeeds.add(loginFeed);

        } else {
            loginFeed.getFeed().setSelected(false);
            daoSession.getFeedDao().update(loginFeed.getFeed());
        }
        if (authFeeds.isEmpty() && (!selectedFeeds.isEmpty() || !feedSelectionAdapter.getUnselectedList().isEmpty())) {
            doRegisterDeregister();
        } else {
            // Reached while logins are still outstanding or when there is nothing to send; the
            // progress bar goes away and the controls are enabled again.
            subscribeProgress.setVisibility(View.GONE);
            buttonSubscribe.setEnabled(true);
            feedList.setEnabled(true);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only ids are saved: the adapter's selected and unselected lists, and the identifiers of
        // the pending secure and non-secure user feeds.
        ArrayList<Long> feedSelectArrayList = feedSelectionAdapter.getSelectedList();
        long[] selectedIds = new long[feedSelectArrayList.size()];
        for (int x = 0; x < feedSelectArrayList.size(); x++) {
            selectedIds[x] = feedSelectArrayList.get(x);
        }
        outState.putLongArray(ALL_SELECTED_FEEDS, selectedIds);

        long[] authFeeds = new long[this.authFeeds.size()];
        for (int i = 0; i < this.authFeeds.size(); i++) {
            authFeeds[i] = this.authFeeds.get(i).getIdentifier();
        }
        outState.putLongArray(AUTH_FEEDS, authFeeds);

        long[] selectFeeds = new long[selectedFeeds.size()];
        for (int i = 0; i < selectedFeeds.size(); i++) {
            selectFeeds[i] = selectedFeeds.get(i).getIdentifier();
        }
        outState.putLongArray(NON_AUTH_FEEDS, selectFeeds);

        long[] unselected = new long[feedSelectionAdapter.getUnselectedList().size()];
        for (int i = 0; i < feedSelectionAdapter.getUnselectedList().size(); i++) {
            unselected[i] = feedSelectionAdapter.getUnselectedList().get(i);
        }
        outState.putLongArray(UNSELECTED, unselected);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        ArrayList<Long> selectedList = new ArrayList<Long>();
        long[] selectedIds = (savedInstanceState.getLongArray(ALL_SELECTED_FEEDS));
        for (int x = 0; x < savedInstanceState.getLongArray(ALL_SELECTED_FEEDS).length; x++) {
            selectedList.add(new Long(selectedIds[x]));
        }
        feedSelectionAdapter.setSelectedList(selectedList);


        // User feeds are rebuilt from the saved ids with new random UUIDs, marked active and
        // linked to feeds loaded from the database. Their serial and earlier UUID are not carried
        // over.
        authFeeds = new ArrayList<UserFeed>();
        long[] authFeedsIds = savedInstanceState.getLongArray(AUTH_FEEDS);
        for (int i = 0; i < authFeedsIds.length; i++) {
            UserFeed userFeed = new UserFeed(authFeedsIds[i]);
            userFeed.setUuid(UUID.randomUUID().toString());
            userFeed.setActive(true);
            userFeed.setFeed(daoSession.getFeedDao().load(authFeedsIds[i]));
            authFeeds.add(userFeed);
        }

        selectedFeeds = new ArrayList<UserFeed>();
        long[] selectFeedsIds = savedInstanceState.getLongArray(NON_AUTH_FEEDS);
        for (int i = 0; i < selectFeedsIds.length; i++) {
            UserFeed userFeed = new UserFeed(selectFeedsIds[i]);
            userFeed.setUuid(UUID.randomUUID().toString());
            userFeed.setActive(true);
            userFeed.setFeed(daoSession.getFeedDao().load(selectFeedsIds[i]));
            selectedFeeds.add(userFeed);
        }

        ArrayList<Long> unselectedList = new ArrayList<Long>();
        long[] unselectedIds = (savedInstanceState.getLongArray(UNSELECTED));
        for (int x = 0; x < savedInstanceState.getLongArray(UNSELECTED).length; x++) {
            unselectedList.add(new Long(unselectedIds[x]));
        }
        feedSelectionAdapter.setUnselectedList(unselectedList);
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void showSelectCountryDialog(){
        // The array is sized by the table's row count and then filled in the order of the loadAll
        // result taken just after.
        CharSequence[] countries = new CharSequence[(int) daoSession.getCountryDao().count()];
        int i = 0;
        final List<Country> countryList = daoSession.getCountryDao().loadAll();
        for (Country country : countryList) {
            countries[i] = country.getName();
            i++;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(FeedActivity.this);
        // The dialog cannot be cancelled, so a country must be chosen. The choice is stored both
        // in preferences and as the settings default; the stored id makes onCreate skip this
        // dialog next time.
        builder.setTitle("Pick Country")
                .setItems(countries, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        countrySpinnerAdapter.setCountry(countryList.get(which));
                        selectedCountry = countryList.get(which);
                        sharedPreferencesManager.setCountryId(selectedCountry.getId());
                        settings.setDefaultCountry(selectedCountry.getId());

                    }
                });
        builder.setCancelable(false).show();

    }

    /**
     * Returns the countries with the default country moved to the front and the others in their
     * original order; with no match, the order is unchanged. Example: ids [3, 7, 9] with default 7
     * give [7, 3, 9].
     */
    public List<Country> getCountryList(List<Country> countries){
        long defaultCountryId = settings.getDefaultCountry();
        List<Country> orderedCountries = new ArrayList<Country>();
        Country defCountry = null;
        for(int x=0; x<countries.size(); x++){
            if(countries.get(x).getId()!=defaultCountryId){
                orderedCountries.add(countries.get(x));
            }else{
                defCountry = countries.get(x);
            }
        }
        if(defCountry!=null){
            orderedCountries.add(0, defCountry);
        }
        return orderedCountries;
    }

    /**
     * Casts a long to an int and throws IllegalArgumentException when the value lies outside the
     * int range. For example, 42 returns 42 and 3000000000 throws.
     */
    public static int safeLongToInt(long l) {
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new IllegalArgumentException
                    (l + " cannot be cast to int without changing its value.");
        }
        return (int) l;
    }

}
