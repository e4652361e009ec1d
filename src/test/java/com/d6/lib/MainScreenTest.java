/*
 * Robolectric tests of the main screen after feeds are registered and synced: the tab strip and
 * unread counts, each tab's list and the detail screen it opens, refresh, search and
 * mark-all-read, the drawer, the tabs across a pause and a destroy, rows missing from the
 * database, image upload, and the settings screen. AppSteps registers feeds and syncs them through
 * Device's stub server, and main builds the screen afterwards and lets it settle. The helpers read
 * the tab strip and each tab's list by walking view trees into strings, so assertions match
 * visible text. tap clicks a row and returns the id carried by the started screen. backend reaches
 * the stub server's data by reflection, so tests can change what the server answers and check what
 * it stored.
 */
package com.d6.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.d6.lib.activities.*;
import com.d6.lib.comparators.GalleryComparator;
import com.d6.lib.daos.GalleryDao;
import com.d6.lib.fragments.*;
import com.d6.lib.models.Channel;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Gallery;
import com.d6.lib.models.Grade;
import com.d6.lib.models.Homework;
import com.d6.lib.models.Resource;
import com.d6.lib.models.UserFeed;
import com.d6.lib.services.DataCache;
import com.d6.lib.utils.D6Util;
import com.d6.lib.utils.SharedPreferencesManager;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * A fresh AppSteps per test, made after Device.boot.
     */
    private AppSteps steps;

    @Before
    public void boot() throws Exception {
        Device.boot();
        steps = new AppSteps();
    }

    @After
    public void stop() {
        Device.shutdown();
    }

    /**
     * Registers the given feed ids, requires the sync to succeed, then shows the main screen.
     */
    private MainActivity main(long... ids) {
        steps.registered(ids);
        assertTrue(steps.sync());
        return show(new Intent(Device.app(), MainActivity.class));
    }

    private static MainActivity show(Intent intent) {
        // Setup takes the screen to resumed and visible. The 1500 settle lets the screen's posted
        // and delayed work finish before a test reads it.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Device.settle(1500);
        return a;
    }

    private static LinearLayout tabs(MainActivity a) {
        // The tabs view's first child is the strip of tabs, one RelativeLayout per tab. label
        // reads that tab's child 0 and count returns its child 1, the unread badge.
        return (LinearLayout) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0);
    }

    private static String label(MainActivity a, int i) {
        return ((TextView) ((RelativeLayout) tabs(a).getChildAt(i)).getChildAt(0)).getText().toString();
    }

    private static TextView count(MainActivity a, int i) {
        return (TextView) ((RelativeLayout) tabs(a).getChildAt(i)).getChildAt(1);
    }

    private static int index(MainActivity a, Class<?> fragment) {
        // Matches the adapter's fragment name against the class name, giving -1 when the screen
        // has no such tab.
        for (int i = 0; i < a.getMainPagerAdapter().getCount(); i++) {
            if (a.getMainPagerAdapter().getFragmentName(i).equals(fragment.getName())) return i;
        }
        return -1;
    }

    private static Fragment tab(MainActivity a, Class<?> fragment) {
        int i = index(a, fragment);
        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(i);
        // The settle after turning the page gives the fragment time to build its view and load its
        // list before it is returned.
        Device.settle(1300);
        return a.getMainPagerAdapter().getFragment(i);
    }

    private static AdapterView<?> list(Fragment f) {
        AdapterView<?> list = (AdapterView<?>) f.getView().findViewById(R.id.list_feeds);
        // Every group of an ExpandableListView is expanded, so its child rows appear in the flat
        // adapter that rows and tap read.
        if (list instanceof ExpandableListView) {
            ExpandableListView e = (ExpandableListView) list;
            for (int g = 0; g < e.getExpandableListAdapter().getGroupCount(); g++) e.expandGroup(g);
        }
        return list;
    }

    /**
     * Depth-first walk that appends each TextView's text followed by '|'. EditTexts and Buttons
     * are TextViews too, so their texts are included.
     */
    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** The texts of each row of the tab's list. */
    private static List<String> rows(Fragment f) {
        AdapterView<?> list = list(f);
        Adapter ad = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < ad.getCount(); i++) {
            StringBuilder sb = new StringBuilder();
            // Each row is built fresh with no view to reuse, so it reflects the adapter's data and
            // not a recycled view.
            texts(ad.getView(i, null, list), sb);
            rows.add(sb.toString());
        }
        return rows;
    }

    private static long count(List<String> rows, String text) {
        // Counts substring matches, so one row counts once however often the text appears in it,
        // and a text matches longer titles that contain it.
        return rows.stream().filter(r -> r.contains(text)).count();
    }

    /** Taps the first row showing the text; the identifier of the FEED_ITEM the started screen got. */
    private static long tap(Fragment f, String text, Class<?> screen) {
        // Earlier started intents are drained so that the intent read after the click belongs to
        // this tap.
        while (Device.nextStartedActivity() != null) { }
        AdapterView<?> list = list(f);
        List<String> rows = rows(f);
        int i = 0;
        while (!rows.get(i).contains(text)) i++;
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        Intent started = Device.nextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The extra is expected to be a Resource, a Homework or a FeedItem; the casts pick the
        // right getIdentifier.
        Serializable item = started.getSerializableExtra("FEED_ITEM");
        if (item instanceof Resource) return ((Resource) item).getIdentifier();
        if (item instanceof Homework) return ((Homework) item).getIdentifier();
        return ((FeedItem) item).getIdentifier();
    }

    private static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses. The
        // unchecked cast means a wrong T fails only where the caller uses the value.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /** A field of the running stub server's backend. */
    static <T> T backend(String name) throws Exception {
        // Reads Device's static server field, so get(null), then that object's backend field, then
        // the named field of the backend.
        Field s = Device.class.getDeclaredField("server");
        s.setAccessible(true);
        return field(field(s.get(null), "backend"), name);
    }

    /** What the stub server holds for the user of that feed. */
    private static String serverUser(long feedId, String key) {
        try {
            Map<String, Map<String, Object>> users = backend("users");
            // Users are keyed by "feedId/uuid" of the stored user feed. String.valueOf turns a
            // missing value into "null", and any exception is rethrown unchecked so the method can
            // be called inside runUntil lambdas.
            return String.valueOf(users.get(feedId + "/" + AppSteps.dao().getUserFeedDao().load(feedId).getUuid()).get(key));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void mainScreenShowsTheSettingsTabsAndUnreadCounts() {
        MainActivity a = main(1101);
        // The strip's colour, the nine tab names in order, the first page and the action-bar title
        // all come from feed 1101's settings.
        assertEquals(0xFF2E7D32, ((ColorDrawable) a.findViewById(R.id.tabs).getBackground()).getColor());
        String[] names = {"Live Feed", "News", "Events", "Multimedia", "Resources", "Homework", "Contacts", "Coupons", "My details"};
        assertEquals(names.length, tabs(a).getChildCount());
        for (int i = 0; i < names.length; i++) assertEquals(names[i], label(a, i));
        assertEquals(0, ((ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("Live Feed", a.getSupportActionBar().getTitle());
        // two news items came unread; opening the tab clears the count
        assertEquals("2", count(a, 1).getText().toString());
        assertEquals(View.VISIBLE, count(a, 1).getVisibility());
        // Opening News hides its badge, resets unread count 1 to zero and makes "News" the title.
        tab(a, NewsFragment.class);
        assertEquals(View.GONE, count(a, 1).getVisibility());
        assertEquals(0, a.getMainPagerAdapter().getUnreadCount(1));
        assertEquals("News", a.getSupportActionBar().getTitle());
    }

    private static final String[] EVENTS = {"Library week", "Parents' evening", "Sports day", "Grade 3 museum outing",
            "School photos", "Spring concert", "Term break"};
    /**
     * These offsets run parallel to EVENTS: each is the number of days from today on which the
     * test expects that event. Which month holds an event therefore depends on the run date; run
     * on the 28th, Sports day at +6 falls in the next month.
     */
    private static final int[] EVENT_DAYS = {-1, 2, 6, 9, 13, 20, 25};

    @Test
    public void eachTabShowsItsItemsAndOpensThem() throws Exception {
        MainActivity a = main(1101);
        List<String> live = rows(tab(a, LiveFeedFragment.class));
        assertEquals(1, count(live, "School closes at 12:00"));
        assertEquals(1, count(live, "Welcome back to the new term"));
        assertEquals(1, count(live, "Sums page 12"));
        assertEquals(1, count(live, "Code of conduct"));
        assertEquals(0, count(live, "Mrs T. Naidoo"));   // contacts are not in this feed
        // tap turns to the tab itself and returns the id 1101072 carried by the news screen it
        // opened.
        assertEquals(1101072, tap(tab(a, LiveFeedFragment.class), "Sports day team lists",
                NewsActivity.class));

        Fragment news = tab(a, NewsFragment.class);
        assertEquals(1, count(rows(news), "Welcome back to the new term"));
        assertEquals(1, count(rows(news), "Sports day team lists"));
        assertEquals(1101071, tap(news, "Welcome back", NewsActivity.class));

        // events: this month's, the next month's, one day's
        Fragment events = tab(a, NewEventFragment.class);
        CompactCalendarView calendar = (CompactCalendarView) events.getView().findViewById(R.id.compactcalendar_view);
        LocalDate today = LocalDate.now();
        // m = 0 checks the current month and m = 1 the next, with showNextMonth turning the
        // calendar. For each month the expected count is the number of offsets landing in it, and
        // it must match both the listed rows and the calendar's events. An offset of -1 run on the
        // 1st falls in neither month.
        for (int m = 0; m < 2; m++) {
            YearMonth month = YearMonth.from(today).plusMonths(m);
            if (m == 1) calendar.showNextMonth();
            List<String> shown = rows(events);
            int expected = 0;
            for (int e = 0; e < EVENTS.length; e++) {
                if (YearMonth.from(today.plusDays(EVENT_DAYS[e])).equals(month)) {
                    expected++;
                    assertEquals(EVENTS[e], 1, count(shown, EVENTS[e]));
                }
            }
            assertEquals(expected, shown.size());
            assertEquals(expected, calendar.getEventsForMonth(Date.from(month.atDay(1).atStartOfDay(ZoneId.systemDefault()).toInstant())).size());
            // Only when today + 2 falls in the month is the day clicked. The calendar's listener
            // is private, so it is reached by reflection through the compactCalendarController
            // field. The day then lists one event, which opens with id 1101061.
            if (YearMonth.from(today.plusDays(2)).equals(month)) {
                Object controller = field(calendar, "compactCalendarController");
                CompactCalendarView.CompactCalendarViewListener listener = field(controller, "listener");
                listener.onDayClick(Date.from(today.plusDays(2).atStartOfDay(ZoneId.systemDefault()).toInstant()));
                assertEquals(1, rows(events).size());
                assertEquals(1101061, tap(events, "Parents' evening", EventActivity.class));
            }
        }
        // the calendar starts folded behind "Show"; each tap grows or folds it
        TextView hide = (TextView) events.getView().findViewById(R.id.hideBtn);
        assertEquals("Show", hide.getText().toString());
        // A folded calendar has layout height 0; the settles let the grow or fold finish before
        // the height is read.
        assertEquals(0, calendar.getLayoutParams().height);
        hide.performClick();
        Device.settle(1000);
        assertEquals("Hide", hide.getText().toString());
        assertTrue(calendar.getLayoutParams().height > 0);
        hide.performClick();
        Device.settle(1000);
        assertEquals("Show", hide.getText().toString());
        assertEquals(0, calendar.getLayoutParams().height);

        Fragment media = tab(a, MultimediaFragment.class);
        assertEquals(1, count(rows(media), "Sports day"));
        assertEquals(1101041, tap(media, "Sports day", GalleryActivity.class));

        Fragment resources = tab(a, ResourceFragment.class);
        assertEquals(1, count(rows(resources), "Policies"));
        assertEquals(1101101, tap(resources, "Code of conduct", ResourceActivity.class));
        Fragment homework = tab(a, HomeworkFragment.class);
        assertEquals(1, count(rows(homework), "Mathematics"));
        assertEquals(1101092, tap(homework, "Read chapter 3", HomeworkActivity.class));

        Fragment contacts = tab(a, ContactFragment.class);
        assertEquals(2, count(rows(contacts), "@whitestone.example"));
        assertEquals(1101112, tap(contacts, "Mr J. Botha", ContactActivity.class));

        // The custom tab's root view is the WebView itself. Its URL carries the feed id, uuid and
        // user id of the stored user feed.
        WebView web = (WebView) tab(a, CustomTabFragment.class).getView();
        UserFeed uf = AppSteps.dao().getUserFeedDao().load(1101L);
        assertEquals("http://afeed.schoolapp.example/mydetails.php?feedId=1101&uuid=" + uf.getUuid() + "&userId=" + uf.getUserId(),
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void refreshSyncsAgainSearchNarrowsEachTabAndMarkAllRead() throws Exception {
        MainActivity a = main(1101);
        // The broadcast count is taken before the refresh so that await only considers broadcasts
        // sent after it. The sync broadcast must carry PROCESSOR_STATUS true.
        int from = steps.broadcasts.size();
        a.getRefreshListener().onRefresh();
        Intent synced = steps.await(1, from);
        assertTrue(synced != null && synced.getBooleanExtra("PROCESSOR_STATUS", false));

        String event = null;
        // Takes the first event whose offset falls in the current month. One always exists: run on
        // the 1st, +2 is in this month; on any other day, -1 is.
        for (int e = 0; event == null; e++) {
            if (YearMonth.from(LocalDate.now().plusDays(EVENT_DAYS[e])).equals(YearMonth.now())) event = EVENTS[e];
        }
        // Each entry is a tab, a query, and a title that must survive the search. A null title
        // means the query must empty a list that was not empty.
        Object[][] searches = {{LiveFeedFragment.class, "closes", "School closes at 12:00"},
                {NewsFragment.class, "term", "Welcome back to the new term"},
                {NewEventFragment.class, event, event},
                {MultimediaFragment.class, "Volcano", null},
                {ResourceFragment.class, "conduct", "Code of conduct"},
                {HomeworkFragment.class, "Sums", "Sums page 12"},
                {ContactFragment.class, "Botha", "Mr J. Botha"}};
        // searchView is a private field of the activity, read by reflection.
        SearchView search = field(a, "searchView");
        for (Object[] s : searches) {
            Fragment f = tab(a, (Class<?>) s[0]);
            int all = rows(f).size();
            search.setQuery((String) s[1], false);
            Device.settle(100);
            List<String> found = rows(f);
            // A match must shrink the list and keep exactly one row with the title. Clearing the
            // query must bring back the original count.
            assertTrue(s[1] + " " + found, s[2] == null ? found.isEmpty() && all > 0 : found.size() < all && count(found, (String) s[2]) == 1);
            search.setQuery("", false);
            Device.settle(100);
            assertEquals(all, rows(f).size());
        }

        // Mark-all-read sets every stored feed item as read, finishes the screen and starts a new
        // main screen.
        shadowOf(a).clickMenuItem(R.id.action_mark_all);
        for (FeedItem item : AppSteps.dao().getFeedItemDao().loadAll()) assertTrue(item.getRead());
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), Device.nextStartedActivity().getComponent().getClassName());
    }

    private static Intent click(Activity a, int id) {
        // Drains earlier intents, clicks, and returns the next started intent, or null if the
        // click started none.
        while (Device.nextStartedActivity() != null) { }
        a.findViewById(id).performClick();
        return Device.nextStartedActivity();
    }

    @Test
    public void drawerFollowsFeedsFiltersToOneSchoolAndOpensTheOtherScreens() throws Exception {
        MainActivity a = main(1101, 1201);
        // With two schools followed, the custom tab is absent.
        assertEquals(-1, index(a, CustomTabFragment.class));   // custom tabs: single school only
        List<String> live = rows(tab(a, LiveFeedFragment.class));
        assertEquals(1, count(live, "Rowing team wins regatta"));
        assertEquals(1, count(live, "Welcome back to the new term"));

        ListView feeds = (ListView) a.findViewById(R.id.feeds);
        List<String> drawer = new ArrayList<>();
        int table = -1;
        // Remembers the drawer row whose item id is 1201 and collects each row's texts. Reloading
        // the user feeds afterwards must keep the same row count.
        for (int i = 0; i < feeds.getAdapter().getCount(); i++) {
            if (feeds.getAdapter().getItemId(i) == 1201) table = i;
            StringBuilder sb = new StringBuilder();
            texts(feeds.getAdapter().getView(i, null, feeds), sb);
            drawer.add(sb.toString());
        }
        assertEquals(1, count(drawer, "Table Bay College"));
        assertEquals(1, count(drawer, "Whitestone Primary School"));
        ((com.d6.lib.adapters.FeedListAdapter) feeds.getAdapter()).retrieveUserFeeds();
        assertEquals(drawer.size(), feeds.getAdapter().getCount());
        while (Device.nextStartedActivity() != null) { }
        // Tapping feed 1201 finishes the screen and starts one for that school alone. It uses that
        // school's colour, opens on the events tab, and lists only that school's items in the live
        // feed.
        feeds.performItemClick(feeds.getAdapter().getView(table, null, feeds), table, 1201);
        assertTrue(a.isFinishing());
        MainActivity b = show(Device.nextStartedActivity());
        assertEquals(0xFF0277BD, ((ColorDrawable) b.findViewById(R.id.tabs).getBackground()).getColor());
        assertEquals(index(b, NewEventFragment.class),
                ((ViewPager) b.findViewById(R.id.view_pager)).getCurrentItem());
        live = rows(tab(b, LiveFeedFragment.class));
        assertEquals(1, count(live, "Rowing team wins regatta"));
        assertEquals(0, count(live, "Welcome back to the new term"));

        // Home restarts the screen with both schools' items again.
        MainActivity c = show(click(b, R.id.button_home));
        live = rows(tab(c, LiveFeedFragment.class));
        assertEquals(1, count(live, "Welcome back to the new term"));
        assertEquals(1, count(live, "Rowing team wins regatta"));

        Intent follow = click(c, R.id.button_user_feed);
        assertEquals(FeedActivity.class.getName(), follow.getComponent().getClassName());
        // a country that has no regions yet leaves the region list empty
        AppSteps.dao().getCountryDao().insert(new com.d6.lib.models.Country(3L, "Lesotho"));
        FeedActivity feedActivity = (FeedActivity) Device.launch(follow).get();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Device.settle(300);
        assertEquals(0, feedActivity.getSupportActionBar().getNavigationItemCount());
        assertEquals(ProfileActivity.class.getName(), click(c, R.id.account_button).getComponent().getClassName());
        // The link button starts a VIEW intent for the site, and its second child shows the host.
        Intent link = click(c, R.id.button_d6_link);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://afeed.schoolapp.example/", link.getDataString());
        assertEquals("afeed.schoolapp.example", ((TextView) ((ViewGroup) c.findViewById(R.id.button_d6_link)).getChildAt(1)).getText().toString());
        c.findViewById(R.id.button_settings).performClick();
        // Settings is started for a result with request code 1.
        IntentForResult settings = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(1, settings.requestCode);
    }

    /**
     * Parallel to EVENTS: the stored id of each event, so EVENT_IDS[e] deletes the event named
     * EVENTS[e].
     */
    private static final long[] EVENT_IDS = {1101067, 1101061, 1101062, 1101063, 1101064, 1101065, 1101066};

    @Test
    public void tabsFollowTheContentAfterAPauseAndLeaveWithTheScreen() throws Exception {
        steps.registered(1101);
        assertTrue(steps.sync());
        // Built through a controller so the test can pause, resume and destroy the screen itself.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(Device.app(), MainActivity.class)).setup();
        Device.settle(1500);
        MainActivity a = c.get();
        ((ViewPager) a.findViewById(R.id.view_pager)).setOffscreenPageLimit(8);   // every tab stays built
        Device.settle(500);
        int e = 0;
        while (!YearMonth.from(LocalDate.now().plusDays(EVENT_DAYS[e])).equals(YearMonth.now())) e++;
        // Each entry is a tab, a title listed in it, that item's id, and the feed name used in the
        // server's delete log.
        Object[][] tabs = {{NewEventFragment.class, EVENTS[e], EVENT_IDS[e], "calendar"},
                {HomeworkFragment.class, "Read chapter 3", 1101092L, "homework"},
                {ContactFragment.class, "Mr J. Botha", 1101112L, "contact"}};
        // each tab is read where it stands: turning to a tab reloads its list
        for (Object[] t : tabs) assertEquals((String) t[1], 1, count(rows(a.getMainPagerAdapter().getFragment(index(a, (Class<?>) t[0]))), (String) t[1]));

        // a dialog over the screen pauses it without stopping it; then the school deletes an item of each tab
        c.pause().resume();
        // A delete transaction is appended to feed 1101's server log for each tab, with serials
        // 1000, 1001 and 1002. The next sync applies them, and every tab's list loses its item
        // without being turned to.
        Map<Long, List<Map<String, Object>>> logs = backend("logs");
        for (int i = 0; i < tabs.length; i++) {
            Map<String, Object> delete = new HashMap<>();
            delete.put("feed", tabs[i][3]);
            delete.put("transaction", "delete");
            delete.put("serial", 1000L + i);
            delete.put("values", Collections.singletonMap("identifier", tabs[i][2]));
            logs.get(1101L).add(delete);
        }
        assertTrue(steps.sync());
        Device.settle(1500);
        for (Object[] t : tabs) assertEquals((String) t[1], 0, count(rows(a.getMainPagerAdapter().getFragment(index(a, (Class<?>) t[0]))), (String) t[1]));

        // content loads and the screen closes within the tabs' one-second delay; the live feed leaves the bus
        Fragment live = tab(a, LiveFeedFragment.class);
        // A sync is started and the screen destroyed straight away, then the settle lets the
        // pending work run against the destroyed screen.
        assertTrue(steps.sync());
        c.pause().stop().destroy();
        Device.settle(1500);
        // The check relies on unregister throwing IllegalArgumentException for an object not on
        // the bus; reaching fail means the destroyed fragment was still registered.
        try {
            D6Util.getInstance().getEventBus().unregister(live);
            fail("the destroyed live feed is still on the bus");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void listsAndSortsBearItemsWhoseRowsAreMissing() {
        MainActivity a = main(1101, 1201);
        // the rows of a gallery category, a news item and a homework category are gone; their feed items stay
        AppSteps.dao().getGalleryCategoryDao().deleteByKey(1101041L);
        AppSteps.dao().getNewsDao().deleteByKey(1101071L);
        AppSteps.dao().getHomeworkCategoryDao().deleteByKey(1101021L);   // Mathematics, of "Sums page 12"
        assertTrue(steps.sync());
        List<String> live = rows(tab(a, LiveFeedFragment.class));
        assertEquals(1, count(live, "Rowing team wins regatta"));
        assertEquals(0, count(live, "Welcome back to the new term"));

        // a homework whose category is gone sorts after the others of its feed
        List<Homework> homework = DataCache.getInstance(AppSteps.app()).getHomeworkFeedItems();
        // DataCache lists the feed's two homework items, with 1101091, whose category was deleted,
        // after 1101092.
        assertEquals(2, homework.size());
        assertEquals(1101092L, (long) homework.get(0).getIdentifier());
        assertEquals(1101091L, (long) homework.get(1).getIdentifier());

        // galleries that lack the chosen language order by their own titles, the same both ways round
        List<Gallery> galleries = AppSteps.dao().getGalleryDao().loadAll();
        GalleryComparator byTitle = new GalleryComparator(-1);
        // The check is antisymmetry: the sign of compare(a, b) must be the negation of the sign of
        // compare(b, a).
        assertEquals(-Integer.signum(byTitle.compare(galleries.get(0), galleries.get(1))),
                Integer.signum(byTitle.compare(galleries.get(1), galleries.get(0))));
    }

    /** A picture picked from the gallery: answers MediaStore's DATA column with a file (or none), and serves the file. */
    public static class PickedImages extends ContentProvider {
        /**
         * Static so the test can set them before the picker's URI is queried. A null path gives a
         * row whose DATA value is null.
         */
        static String path;
        static File file;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Every query gets the same single-row cursor, whatever URI, projection or selection
            // it passes.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Serves the set file read-only for any URI and mode.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Taps Upload, answers the picker the dialog's button starts, and uploads with that title to the first feed. */
    private String upload(MainActivity a, Fragment media, int button, String action, Intent answer, String title) {
        // The dialog's negative button starts the gallery picker and the positive one the camera;
        // the settle lets the picker start.
        media.getView().findViewById(R.id.upload).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Device.settle(100);
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(action, pick.intent.getAction());
        // receiveResult hands the answer to the activity as the picker's result, which then opens
        // the title dialog.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, answer);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.title)).setText(title);
        assertEquals(1101L, (long) ((UserFeed) ((Spinner) dialog.findViewById(R.id.client_list)).getSelectedItem()).getIdentifier());
        // The count is taken before confirming, so await(22, from) only matches a broadcast sent
        // by this upload. The toast read after the settle reports the outcome.
        int from = steps.broadcasts.size();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle(100);
        assertNotNull(steps.await(22, from));
        Device.settle(200);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // decodes the picked file as a device does
    public void imageUploadFromTheGalleryOrCameraReportsAndTheNextSyncShowsIt() throws Exception {
        MainActivity a = main(1101);
        Fragment media = tab(a, MultimediaFragment.class);
        assertEquals(0, count(rows(media), "Parent uploads"));
        File picture = File.createTempFile("picked", ".jpg");
        // A 1200 by 900 JPEG is written with ImageIO so the picked file is a real image.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(1200, 900, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", picture);
        PickedImages.path = picture.getPath();
        PickedImages.file = picture;
        // The authority matches the content URIs answered to the picker below.
        Robolectric.setupContentProvider(PickedImages.class, "picked.images");
        assertEquals("Image uploaded", upload(a, media, DialogInterface.BUTTON_NEGATIVE, Intent.ACTION_PICK,
                new Intent().setData(Uri.parse("content://picked.images/1")), "Cake sale"));

        assertTrue(steps.sync());
        // After the next sync, gallery category 1101042 holds one gallery, and a new main screen
        // lists it.
        assertEquals(1, AppSteps.dao().getGalleryDao().queryBuilder()
                .where(GalleryDao.Properties.GalleryCategoryId.eq(1101042L)).count());
        MainActivity b = show(new Intent(Device.app(), MainActivity.class));
        media = tab(b, MultimediaFragment.class);
        assertEquals(1, count(rows(media), "Parent uploads"));
        // a provider that gives no file path: the picture is read from its stream
        PickedImages.path = null;
        assertEquals("Image uploaded", upload(b, media, DialogInterface.BUTTON_NEGATIVE, Intent.ACTION_PICK,
                new Intent().setData(Uri.parse("content://picked.images/2")), "Bake sale"));

        // the server does not know this user: the upload fails
        UserFeed userFeed = AppSteps.dao().getUserFeedDao().load(1101L);
        // A user id unknown to the server makes the upload answer a failure.
        userFeed.setUserId(99L);
        AppSteps.dao().getUserFeedDao().update(userFeed);
        // The camera answer carries its picture as a Bitmap in the data extra, the way an
        // image-capture intent returns one without an output URI.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        assertEquals("Image upload failed", upload(b, media, DialogInterface.BUTTON_POSITIVE, MediaStore.ACTION_IMAGE_CAPTURE, photo, "Photo"));
    }

    /** Opens a subscription screen from the settings, taps a menu item there and brings its result back. */
    private static void subscriptions(SettingsActivity settings, int button, Class<? extends Activity> screen, int item) {
        // Opens the subscription list for a result, requires it to list channels or grades, taps
        // the menu item, and hands the list's result code back to settings.
        settings.findViewById(button).performClick();
        IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(screen, started.intent).setup().get();
        assertFalse(((ExpandableListView) list.findViewById(R.id.channel_list)).getAdapter().isEmpty());
        shadowOf(list).clickMenuItem(item);
        shadowOf(settings).receiveResult(started.intent, shadowOf(list).getResultCode(), null);
    }

    /** Opens the settings from the drawer, lets the change run, goes back and hands the result to the main screen. */
    private static MainActivity settings(MainActivity a, java.util.function.Consumer<SettingsActivity> change) {
        // The settings screen is built from the intent the drawer button started for a result.
        // Back must leave RESULT_OK, and handing that to the main screen finishes it and starts
        // the main screen that is returned.
        a.findViewById(R.id.button_settings).performClick();
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        ActivityController<SettingsActivity> c =
                Robolectric.buildActivity(SettingsActivity.class, started.intent).setup();
        change.accept(c.get());
        Device.settle(200);
        c.get().onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        while (Device.nextStartedActivity() != null) { }
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
        return show(Device.nextStartedActivity());
    }

    @Test
    public void settingsChangeLanguagePushAndSubscriptionsOnTheServerAndReloadTheMainScreen() {
        // The registration id is stored before main so the server holds "token-7" as the device
        // token; it is expected back once push is enabled again.
        SharedPreferencesManager.getInstance(Device.app()).setRegistrationId("token-7");
        MainActivity a = main(1101);
        assertEquals(1, count(rows(tab(a, NewsFragment.class)), "Sports day team lists"));
        MainActivity b = settings(a, s -> {
            Spinner language = (Spinner) s.findViewById(R.id.settings_language);
            // Selects the language whose locale is "af".
            for (int i = 0; i < language.getCount(); i++) {
                if (((com.d6.lib.models.Lang) language.getItemAtPosition(i)).getLocale().equals("af")) language.setSelection(i);
            }
            ((CheckBox) s.findViewById(R.id.settings_push)).performClick();
            subscriptions(s, R.id.settings_channels, ChannelActivity.class, R.id.deselect_all);
            subscriptions(s, R.id.settings_grades, GradeActivity.class, R.id.deselect_all);
        });
        // Waits for the server to hold the new language. After that, push off sends the device
        // token as "0", and deselect-all leaves empty channel and grade lists on the server and in
        // the stored rows.
        assertTrue(Device.runUntil(() -> "af".equals(serverUser(1101, "lang")), 20000));
        assertEquals("0", serverUser(1101, "deviceToken"));
        assertEquals("[]", serverUser(1101, "channels"));
        assertEquals("[]", serverUser(1101, "grades"));
        for (Channel c : AppSteps.dao().getChannelDao().loadAll()) assertFalse(c.getSubscribed());
        for (Grade g : AppSteps.dao().getGradeDao().loadAll()) assertFalse(g.getSubscribed());
        // The reloaded news is in the chosen language, and the Sports day item is gone because its
        // channel is no longer followed.
        List<String> news = rows(tab(b, NewsFragment.class));
        assertEquals(1, count(news, "Welkom terug"));          // Afrikaans
        assertEquals(0, count(news, "Sports day team lists")); // its channel is no longer followed

        settings(b, s -> {
            ((CheckBox) s.findViewById(R.id.settings_push)).performClick();
            subscriptions(s, R.id.settings_channels, ChannelActivity.class, R.id.select_all);
            s.findViewById(R.id.settings_about).performClick();
            // The about screen is built from the intent settings started. Device.get fetches the
            // page at the URL its WebView loaded.
            WebView about = (WebView) Robolectric.buildActivity(AboutActivity.class, shadowOf(s).getNextStartedActivity())
                    .setup().get().findViewById(R.id.about_webView);
            try {
                assertTrue(Device.get(shadowOf(about).getLastLoadedUrl()).contains("<h1>About</h1>"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Turning push back on sends the stored token again.
        assertTrue(Device.runUntil(() -> "token-7".equals(serverUser(1101, "deviceToken")), 20000));
        assertEquals("[0]", serverUser(1101, "channels"));   // [0]: every channel
    }
}
