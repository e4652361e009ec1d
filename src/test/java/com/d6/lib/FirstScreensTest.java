/*
 * Robolectric tests that walk the app's first screens against the stub device and server set up by
 * Device and AppSteps: the load, splash and registration screens, the connection-error dialog,
 * feed selection, login for secure feeds, main-screen restarts and auto-registration. Each test
 * boots Device before it runs and shuts it down afterwards. Every activity built through show is
 * recorded in shown, so closeFinished can destroy those that called finish and stop can tear down
 * the rest. A test moves from screen to screen by taking the intent the app started, through
 * started or Device.nextStartedActivity, and showing it as the next activity, so the order of
 * those calls follows the app's own navigation.
 */
package com.d6.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.d6.lib.activities.AutoRegisterActivity;
import com.d6.lib.activities.FeedActivity;
import com.d6.lib.activities.LoadActivity;
import com.d6.lib.activities.LoginActivity;
import com.d6.lib.activities.MainActivity;
import com.d6.lib.activities.RegistrationActivity;
import com.d6.lib.activities.SplashscreenActivity;
import com.d6.lib.activities.WebviewActivity;
import com.d6.lib.event.FeedSettingsLoadedEvent;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.utils.D6Util;
import com.d6.lib.utils.SharedPreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstScreensTest {

    /** The activities shown so far that the system has not yet stopped. */
    private final List<ActivityController<?>> shown = new ArrayList<>();

    @Before
    public void boot() throws Exception {
        // Runs before every test, so each test starts from the state Device.boot sets up; stop
        // undoes it with Device.shutdown.
        Device.boot();
    }

    /**
     * Robolectric's setup drives the activity through create, start, resume and to visible before
     * it is returned. The controller is recorded so stop destroys the activity even when the test
     * never finishes it.
     */
    private <T extends Activity> T show(Class<T> cls) {
        ActivityController<T> c = Robolectric.buildActivity(cls).setup();
        shown.add(c);
        return c.get();
    }

    /**
     * Device.launch builds the activity the intent names, so the actual class comes from the
     * intent and the caller's variable only fixes T.
     */
    private <T extends Activity> T show(Intent intent) throws Exception {
        ActivityController<T> c = Device.launch(intent);
        shown.add(c);
        return c.get();
    }

    /** Stops and destroys the finished activities, as the system does soon after finish(). */
    private void closeFinished() {
        // An explicit iterator is used so that finished controllers can be removed during the walk
        // without a ConcurrentModificationException.
        for (Iterator<ActivityController<?>> it = shown.iterator(); it.hasNext(); ) {
            ActivityController<?> c = it.next();
            if (c.get().isFinishing()) {
                // The lifecycle runs in order: pause, stop, destroy. Removing the controller
                // afterwards keeps stop from destroying it a second time.
                c.pause().stop().destroy();
                it.remove();
            }
        }
    }

    @After
    public void stop() throws Exception {
        // Every controller still recorded is torn down, finished or not, before Device.shutdown.
        for (ActivityController<?> c : shown) {
            c.pause().stop().destroy();
        }
        Device.shutdown();
    }

    /** Waits until the app starts an activity of the given class; fails on time-out or another class. */
    private Intent started(Class<?> cls) {
        // A one-element array carries the intent out of the lambda, which can only capture
        // effectively final locals.
        final Intent[] next = {null};
        // Each poll first destroys the finished activities, because a screen usually finishes as
        // it starts the next one. It then takes the next started intent and ends the wait as soon
        // as one exists. 20000 is the limit handed to Device.runUntil.
        assertTrue("no activity started, expected " + cls.getSimpleName(), Device.runUntil(() -> {
            closeFinished();
            return (next[0] = Device.nextStartedActivity()) != null;
        }, 20000));
        // The first activity started decides the result, so a screen of another class fails here
        // instead of being skipped.
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static int color() {
        // Reads the colour string from the app's current application settings. Color.parseColor
        // throws IllegalArgumentException if that string is not a colour.
        return Color.parseColor(AppSteps.app().getApplicationSettings().getColor());
    }

    /**
     * Linear search by adapter item id, returning -1 when the feed is absent, so callers test p >=
     * 0 for "listed". Matching by id keeps the search correct after a filter or sort has moved the
     * rows.
     */
    private static int position(ListView list, long feedId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == feedId) return i;
        }
        return -1;
    }

    private static void tap(ListView list, long feedId) {
        int p = position(list, feedId);
        assertTrue("feed " + feedId + " listed", p >= 0);
        // The shadow's performItemClick calls the list's item-click listener as a user tap would.
        shadowOf(list).performItemClick(p);
    }

    @Test
    public void firstStartFetchesSettingsThenShowsRegistrationWithLogoAndColour_laterStartGoesStraightOn() throws Exception {
        // On a first start no settings row exists under key 0. The splash is started only after
        // the server's answer has been stored with serial 12, and by then the load screen is
        // finishing.
        Activity load = show(LoadActivity.class);
        assertNull(AppSteps.dao().getSettingsDao().load(0L));
        Intent splash = started(SplashscreenActivity.class);
        assertEquals(12L, (long) AppSteps.dao().getSettingsDao().load(0L).getSerial());
        assertTrue(load.isFinishing());

        // The splash is shown so it can start registration. The registration logo's width of 300
        // and the button and link colour come from the settings fetched above.
        show(splash);
        Activity registration = show(started(RegistrationActivity.class));
        BitmapDrawable logo = (BitmapDrawable) ((ImageView) registration.findViewById(R.id.registration_activity_logo)).getDrawable();
        assertEquals(300, logo.getBitmap().getWidth());
        assertEquals(Color.parseColor("#1E5AA8"),
                ((ColorDrawable) registration.findViewById(R.id.button_sign_in).getBackground()).getColor());
        assertEquals(Color.parseColor("#1E5AA8"), ((TextView) registration.findViewById(R.id.link)).getCurrentTextColor());
        assertEquals(View.VISIBLE, registration.findViewById(R.id.edit_email).getVisibility());

        // a later start: the stored settings let it go on before any answer arrives
        Device.resetStatics();
        // After resetStatics, the stored settings let the load screen start the splash during
        // setup itself, so Device.nextStartedActivity is read at once without runUntil.
        load = show(LoadActivity.class);
        Intent next = Device.nextStartedActivity();
        assertNotNull(next);
        assertEquals(SplashscreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(load.isFinishing());
    }

    @Test
    public void schoolAppShowsTheSplashThenRegistration_otherAppTypesGoStraightToRegistration() throws Exception {
        // AppSteps.settings stores the settings first, so the load screen finishes already inside
        // setup.
        new AppSteps().settings();
        assertTrue(show(LoadActivity.class).isFinishing());
        // The finished load screen is destroyed before its started intent is shown as the splash.
        closeFinished();
        Activity splash = show(Device.nextStartedActivity());
        assertTrue(splash instanceof SplashscreenActivity);
        assertEquals("Whitestone Communicator", ((TextView) splash.findViewById(R.id.splash_app_name)).getText().toString());
        assertNotNull(((ImageView) splash.findViewById(R.id.splash_logo)).getDrawable());
        assertEquals(color(), ((ColorDrawable) splash.findViewById(R.id.splash_background).getBackground()).getColor());
        // The splash starts nothing at once; started then waits for it to open registration, and
        // after that the splash is finishing.
        assertNull(Device.nextStartedActivity());
        started(RegistrationActivity.class);
        assertTrue(splash.isFinishing());

        // With the appType meta value set to "company", the load screen starts registration
        // directly instead of the splash.
        Device.meta("appType", "company");
        show(LoadActivity.class);
        assertEquals(RegistrationActivity.class.getName(), Device.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void connectionErrorOnFirstStartShowsItsDialogAndOkClosesTheApp() throws Exception {
        // The wrong settings token makes the settings request fail, which brings up the connection
        // dialog instead of a next screen.
        Device.meta("settings_token", "wrong-token");
        Activity load = show(LoadActivity.class);
        assertTrue(Device.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("There was a problem connecting to the server.", shadowOf(dialog).getMessage().toString());
        // The load screen stays open while the dialog shows. Only the neutral button finishes it,
        // and it starts no other screen and leaves no settings stored.
        assertFalse(load.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Device.settle(200);
        assertTrue(load.isFinishing());
        assertNull(Device.nextStartedActivity());
        assertEquals(0, AppSteps.dao().getSettingsDao().count());
    }

    @Test
    public void registrationChecksEmailAndNameThenGoesToFeeds_skipGoesToMain() throws Exception {
        new AppSteps().settings();
        Activity reg = show(RegistrationActivity.class);
        // A second registration screen is kept untouched for the skip check at the end, since
        // signing in on the first one leads away from it.
        Activity other = show(RegistrationActivity.class);
        assertNull(Device.nextStartedActivity());
        EditText email = reg.findViewById(R.id.edit_email);
        EditText name = reg.findViewById(R.id.edit_username);

        // An invalid email with a valid name shows the invalid-email dialog. A valid email with an
        // empty name then shows the invalid-name dialog. Neither case finishes the screen or
        // starts another.
        email.setText("not-an-address");
        name.setText("Thandi");
        reg.findViewById(R.id.button_sign_in).performClick();
        assertEquals(reg.getString(R.string.invalid_email_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        email.setText("thandi@example.com");
        name.setText("");
        reg.findViewById(R.id.button_sign_in).performClick();
        assertEquals(reg.getString(R.string.invalid_name_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(reg.isFinishing());
        assertNull(Device.nextStartedActivity());

        // With both fields valid, sign-in starts the feed screen and stores the email in
        // SharedPreferences.
        name.setText("Thandi");
        reg.findViewById(R.id.button_sign_in).performClick();
        assertEquals(FeedActivity.class.getName(), Device.nextStartedActivity().getComponent().getClassName());
        assertEquals("thandi@example.com", SharedPreferencesManager.getInstance(reg).getUserEmail());

        // Skip is visible on the untouched screen; it starts the main screen and finishes itself.
        assertEquals(View.VISIBLE, other.findViewById(R.id.button_skip).getVisibility());
        other.findViewById(R.id.button_skip).performClick();
        assertEquals(MainActivity.class.getName(), Device.nextStartedActivity().getComponent().getClassName());
        assertTrue(other.isFinishing());
    }

    @Test
    public void feedSelectionPicksCountryRegionSearchesSubscribesTwoAndUnsubscribesOne() throws Exception {
        AppSteps steps = new AppSteps();
        steps.settings();
        FeedActivity feeds = show(FeedActivity.class);
        // The country dialog opens during setup. Picking its first entry stores country id 1.
        AlertDialog countries = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("South Africa", countries.getListView().getAdapter().getItem(0).toString());
        shadowOf(countries).clickOnItem(0);
        assertEquals(1L, SharedPreferencesManager.getInstance(feeds).getCountryId().longValue());

        ListView list = (ListView) feeds.findViewById(R.id.list_feeds);
        android.support.v7.app.ActionBar bar = feeds.getSupportActionBar();
        // The wait ends when the action bar offers three region entries and feed 1101 is listed.
        // 1201 is not listed until navigation item 1 is selected, and after that 1101 is no longer
        // listed.
        assertTrue(Device.runUntil(() -> bar.getNavigationItemCount() == 3 && position(list, 1101) >= 0, 20000));
        assertEquals(-1, position(list, 1201));
        bar.setSelectedNavigationItem(1);
        assertTrue(Device.runUntil(() -> position(list, 1201) >= 0, 20000));
        assertEquals(-1, position(list, 1101));

        Toolbar toolbar = (Toolbar) feeds.findViewById(android.support.v7.appcompat.R.id.action_bar);
        SearchView search = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
        // With submit false, setQuery filters the list as typing would, leaving only feed 1101's
        // row. Clearing the query restores all rows, and 1201 is then tapped, so both feeds end up
        // selected.
        search.setQuery("whitestone", false);
        assertEquals(1, list.getAdapter().getCount());
        tap(list, 1101);
        search.setQuery("", false);
        tap(list, 1201);

        // Subscribing starts the main screen. Both user feeds are active and carry a user id given
        // by the server.
        feeds.findViewById(R.id.subscribe).performClick();
        started(MainActivity.class);
        for (long id : new long[]{1101, 1201}) {
            UserFeed uf = AppSteps.dao().getUserFeedDao().load(id);
            assertTrue(uf.getActive());
            assertNotNull(uf.getUserId());
        }

        // unselecting a followed feed unregisters it
        feeds = show(FeedActivity.class);
        ListView list2 = (ListView) feeds.findViewById(R.id.list_feeds);
        // The pause gives the reopened screen time to list the feeds. Tapping 1101 there unselects
        // the feed already followed.
        Device.settle(300);
        tap(list2, 1101);
        feeds.findViewById(R.id.subscribe).performClick();
        started(MainActivity.class);
        // The DAO cache is cleared so the loads below read what the app stored rather than objects
        // cached earlier.
        AppSteps.dao().clear();
        assertFalse(AppSteps.dao().getUserFeedDao().load(1101L).getActive());
        assertTrue(AppSteps.dao().getUserFeedDao().load(1201L).getActive());
    }

    /**
     * Shows the login screen for the intent, fills in a fixed username and the given password, and
     * taps login. The caller checks the outcome on the returned screen.
     */
    private LoginActivity login(Intent intent, String password) throws Exception {
        LoginActivity login = (LoginActivity) show(intent);
        ((EditText) login.findViewById(R.id.login_username)).setText("parent.jacaranda");
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /** The feed selection screen once it lists 1101 and 1102, with 1101 made a secure feed on the server. */
    private FeedActivity feedsWith1101Secure() throws Exception {
        // each answer to the screen's feed requests rewrites the stored feeds, so the server makes 1101 secure
        Map<Long, Map<String, Object>> serverFeeds = MainScreenTest.backend("feeds");
        // The server's entry for 1101 is marked private before the screen opens, so its first feed
        // request already returns 1101 as secure.
        serverFeeds.get(1101L).put("private", true);
        FeedActivity feeds = show(FeedActivity.class);
        ListView list = (ListView) feeds.findViewById(R.id.list_feeds);
        // The wait ends only when both 1101 and 1102 are listed.
        assertTrue(Device.runUntil(() -> position(list, 1102) >= 0 && position(list, 1101) >= 0, 20000));
        return feeds;
    }

    @Test
    public void secureFeedsLogInEachResultAppliesToItsOwnFeed() throws Exception {
        AppSteps steps = new AppSteps();
        steps.settings();
        // The country, email and name are stored directly, standing in for what the registration
        // screens would leave behind.
        SharedPreferencesManager.getInstance(Device.app()).setCountryId(1L);
        SharedPreferencesManager.getInstance(Device.app()).setUserEmail("thandi@example.com");
        SharedPreferencesManager.getInstance(Device.app()).setUserName("Thandi");
        FeedActivity feeds = feedsWith1101Secure();
        ListView list = (ListView) feeds.findViewById(R.id.list_feeds);
        tap(list, 1101);
        tap(list, 1102);
        feeds.findViewById(R.id.subscribe).performClick();

        ShadowActivity shadow = shadowOf(feeds);
        List<ShadowActivity.IntentForResult> logins = new ArrayList<>();
        ShadowActivity.IntentForResult r;
        // The loop drains every activity started for a result; each one must also show up as a
        // started LoginActivity. Two are expected, one per selected feed. Their order is not
        // fixed, so the userFeed extra of the first decides which one belongs to 1101.
        while ((r = shadow.getNextStartedActivityForResult()) != null) {
            logins.add(r);
            assertEquals(LoginActivity.class.getName(), Device.nextStartedActivity().getComponent().getClassName());
        }
        assertEquals(2, logins.size());
        boolean firstIs1101 = ((UserFeed) logins.get(0).intent.getSerializableExtra("userFeed")).getIdentifier() == 1101L;
        ShadowActivity.IntentForResult for1101 = logins.get(firstIs1101 ? 0 : 1), for1102 = logins.get(firstIs1101 ? 1 : 0);
        assertEquals(1102L, (long) ((UserFeed) for1102.intent.getSerializableExtra("userFeed")).getIdentifier());
        // The login for 1101 uses request code 0.
        assertEquals(0, for1101.requestCode);

        // the first login started is cancelled and answers first; the second gets a wrong, then the right password
        LoginActivity cancelled = (LoginActivity) show(for1101.intent);
        // Finishing without setting a result leaves RESULT_CANCELED, which is then handed back to
        // the feed screen before the other login answers.
        cancelled.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        shadow.callOnActivityResult(for1101.requestCode, Activity.RESULT_CANCELED, null);

        // A wrong password shows the denied message and keeps the screen open. The right password
        // finishes it with RESULT_OK, which is handed back under 1102's request code.
        LoginActivity wrong = login(for1102.intent, "wrong");
        TextView message = (TextView) wrong.findViewById(R.id.login_message);
        assertTrue(Device.runUntil(() -> message.getVisibility() == View.VISIBLE, 20000));
        assertEquals(wrong.getString(R.string.scr_login_denied), message.getText().toString());
        assertFalse(wrong.isFinishing());
        ((EditText) wrong.findViewById(R.id.login_password)).setText("Jacaranda-2468");
        wrong.findViewById(R.id.login_button).performClick();
        assertTrue(Device.runUntil(wrong::isFinishing, 20000));
        assertEquals(Activity.RESULT_OK, shadowOf(wrong).getResultCode());
        shadow.callOnActivityResult(for1102.requestCode, Activity.RESULT_OK, null);

        // Only after both answers does the main screen start. The cancelled 1101 ends up
        // unselected with no user feed, while 1102 is selected and has a user id, so each login
        // result applied only to its own feed.
        started(MainActivity.class);
        AppSteps.dao().clear();
        assertFalse(AppSteps.dao().getFeedDao().load(1101L).getSelected());
        assertNull(AppSteps.dao().getUserFeedDao().load(1101L));
        assertTrue(AppSteps.dao().getFeedDao().load(1102L).getSelected());
        assertNotNull(AppSteps.dao().getUserFeedDao().load(1102L).getUserId());

        // unfollowing 1102 while the one feed selected is a secure one whose login is cancelled still unfollows 1102
        FeedActivity again = feedsWith1101Secure();
        ListView list2 = (ListView) again.findViewById(R.id.list_feeds);
        // 1102 is unselected and 1101 is selected, so 1101's login is the only one started.
        tap(list2, 1102);
        tap(list2, 1101);
        again.findViewById(R.id.subscribe).performClick();
        ShadowActivity.IntentForResult secureLogin = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(1101L, (long) ((UserFeed) secureLogin.intent.getSerializableExtra("userFeed")).getIdentifier());
        assertEquals(LoginActivity.class.getName(), Device.nextStartedActivity().getComponent().getClassName());
        // Cancelling that login still leads to the main screen, and 1102 is stored as inactive.
        shadowOf(again).callOnActivityResult(secureLogin.requestCode, Activity.RESULT_CANCELED, null);
        started(MainActivity.class);
        AppSteps.dao().clear();
        assertFalse(AppSteps.dao().getUserFeedDao().load(1102L).getActive());
    }

    @Test
    public void mainScreenLeavesTheBusWhenRecreatedRestartsOnEachRefreshAndGoesHomeWithAnUnsetThirdPartyFlag() throws Exception {
        AppSteps steps = new AppSteps();
        steps.registered(1101);
        assertTrue(steps.sync());
        Settings feedSettings = AppSteps.dao().getSettingsDao().load(1101L);
        feedSettings.setThirdPartyEnabled(null);  // the drawer and Home read an unset flag as off
        AppSteps.dao().getSettingsDao().update(feedSettings);
        // The controller is built here rather than through show because the test needs it to call
        // recreate. It is still recorded in shown so stop destroys it.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        shown.add(first);
        Device.settle(1500);
        // The empty loop drains every intent started so far, so later checks only see the ones
        // that follow.
        while (Device.nextStartedActivity() != null) { }

        // a configuration change makes a new main screen: only that one answers the bus
        first.recreate();
        // After recreate the bus event is posted once, and exactly one main screen is started in
        // answer.
        D6Util.getInstance().getEventBus().post(new FeedSettingsLoadedEvent());
        MainActivity main = show(started(MainActivity.class));
        assertNull(Device.nextStartedActivity());

        // a second language refresh in the same process restarts the screen as the first did
        main.refresh();
        // Each refresh finishes into a newly started main screen; the second refresh, on the
        // restarted screen, does the same.
        MainActivity refreshed = show(started(MainActivity.class));
        refreshed.refresh();
        MainActivity again = show(started(MainActivity.class));

        // With the third-party flag unset, Home starts a main screen.
        again.findViewById(R.id.button_home).performClick();
        started(MainActivity.class);
    }

    @Test
    public void clientsDisabledAutoRegistersLoadsContent_preAuthAnswerOpensWebview() throws Exception {
        // The app id and settings token meta values select the settings of an app whose clients
        // are disabled, as the assertion after AppSteps.settings confirms.
        Device.meta("app_id", 272);
        Device.meta("settings_token", "hvt-settings-2e81d0");
        new AppSteps().settings();
        assertFalse(AppSteps.app().getApplicationSettings().getClientsEnabled());
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(Device.app());
        // A name and email are stored so the feed screen goes on to auto-registration.
        prefs.setUserName("Sipho");
        prefs.setUserEmail("sipho@example.com");

        show(FeedActivity.class);
        Intent auto = started(AutoRegisterActivity.class);
        show(auto);
        // The first try gets a pre-auth answer: a web screen shows HTML data saying the address is
        // not yet approved, and needsAuth is set.
        Activity web = show(started(WebviewActivity.class));
        WebView view = web.findViewById(R.id.webview);
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("not yet approved for Harbourview Travel Staff"));
        assertTrue(prefs.needsAuth());

        // once the address is approved, a new try registers and loads the content
        prefs.setUserEmail("crew@harbourview.example");
        // Showing the same auto-register intent again after the email change registers the feed.
        // The main screen starts, user feed 10605 has a user id, and feed items are stored.
        show(auto);
        started(MainActivity.class);
        AppSteps.dao().clear();
        assertNotNull(AppSteps.dao().getUserFeedDao().load(10605L).getUserId());
        assertTrue(AppSteps.dao().getFeedItemDao().count() > 0);
    }
}
