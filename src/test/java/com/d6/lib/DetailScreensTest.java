/*
 * Robolectric tests that open each detail screen (news, event, contact, gallery and its viewer,
 * resource, homework, profile) on feed data synced from a stub server, then check the shown text
 * and the intents the screens fire. Before each test, the device boots with a fresh server and
 * reset singletons, then feed 1101 is registered and synced; after it, the device shuts down.
 * Activities the screens start are never run: the shadow application queues their intents, and
 * `started()` takes them off one at a time. Where a test needs the next screen, it builds that
 * screen by hand from the captured intent. Expected dates are worked out from today, because the
 * compared values move with the day the test runs.
 */
package com.d6.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.d6.lib.activities.ContactActivity;
import com.d6.lib.activities.EventActivity;
import com.d6.lib.activities.GalleryActivity;
import com.d6.lib.activities.GalleryViewerActivity;
import com.d6.lib.activities.HomeworkActivity;
import com.d6.lib.activities.NewsActivity;
import com.d6.lib.activities.ProfileActivity;
import com.d6.lib.activities.ResourceActivity;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Gallery;
import com.d6.lib.models.Homework;
import com.d6.lib.models.Resource;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.utils.Lang;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.views.GalleryViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.Serializable;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import static com.d6.lib.AppSteps.dao;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The runner gives each test a simulated application and a paused main looper, so posted work runs
 * only when a helper idles the looper.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    /**
     * This base URL is used to build every expected item link, image URL and profile page URL, so
     * it must match the URLs in the stub server's synced data.
     */
    private static final String HOST = "http://afeed.schoolapp.example/";

    @Before
    public void boot() throws Exception {
        // Booting comes first because it starts a fresh server and clears the singletons; only
        // after that can registering and syncing fill the database that `item()` and the DAO
        // lookups read.
        Device.boot();
        AppSteps steps = new AppSteps();
        steps.registered(1101);
        // If the sync fails, every later DAO load would return nothing, so the test stops here
        // with a clear message.
        assertTrue("sync", steps.sync());
        AppSteps.app().loadClientSettings(1101); // as MainActivity does with one followed feed
    }

    @After
    public void stop() {
        // Restores any manifest meta-data the test changed and stops the stub server, so the next
        // boot starts from fresh data.
        Device.shutdown();
    }

    /**
     * `setup()` takes the activity through create, start and resume, so its views are filled
     * before the test reads them. The extra goes under "FEED_ITEM", the same key read back from
     * the event intent below. Passing null leaves the intent bare, which is how the profile screen
     * is started.
     */
    private static <T extends Activity> T start(Class<T> cls, Serializable extra) {
        Intent intent = new Intent(Device.app(), cls);
        if (extra != null) {
            intent.putExtra("FEED_ITEM", extra);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Returns null if the sync stored no item with this id, and the activity would then start
     * without its item.
     */
    private static FeedItem item(long id) {
        return dao().getFeedItemDao().load(id);
    }

    /**
     * Works for any `TextView` subclass, so `EditText` fields can be read with it too.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Idling after the click lets work posted by the click handler, such as dialogs and activity
     * starts, finish before the test asserts.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * For example, `day(-3, "d MMMM yyyy")` gives the date three days ago in that pattern,
     * formatted like the screen's date text.
     */
    private static String day(int plus, String pattern) {
        return LocalDate.now().plusDays(plus).format(DateTimeFormatter.ofPattern(pattern));
    }

    /**
     * For example, `at(20, 18, 30)` is 18:30 local time twenty days from today, as epoch
     * milliseconds in the JVM's default zone, which is the form the calendar intent's extras use.
     */
    private static long at(int plus, int hour, int minute) {
        return LocalDate.now().plusDays(plus).atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static Intent started() {
        // Each call takes the oldest queued intent off the queue, so checks must come in the same
        // order as the activity starts.
        Intent intent = Device.nextStartedActivity();
        assertNotNull("an activity was started", intent);
        return intent;
    }

    private static void assertView(String url) {
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private static void assertLogoLoads(Activity a) {
        ImageView logo = (ImageView) a.findViewById(R.id.image_feed);
        // The logo arrives from the stub server asynchronously, so this polls for up to ten
        // seconds while `runUntil` idles the looper and runs services.
        assertTrue("feed logo", Device.runUntil(() -> logo.getDrawable() != null, 10000));
    }

    private static boolean read(long id) {
        // The DAO is cleared before loading, so the read flag comes from stored data and not from
        // an entity object already held in memory.
        dao().clear();
        return dao().getFeedItemDao().load(id).getRead();
    }

    /** The activity's options menu, built by its own onCreateOptionsMenu into a menu whose items can be tapped. */
    private static Menu menu(Activity a) {
        // The `PopupMenu` only supplies a working `Menu` implementation anchored to the decor
        // view; it is never shown.
        Menu menu = new PopupMenu(a, a.getWindow().getDecorView()).getMenu();
        a.onCreateOptionsMenu(menu);
        return menu;
    }

    private static void tap(Menu menu, int id) {
        // Flag 0 asks for a plain invocation of the item. The idle afterwards lets whatever the
        // action posts run before the caller asserts.
        menu.performIdentifierAction(id, 0);
        idle();
    }

    @Test
    public void newsShowsChosenLanguageIsMarkedReadSharesAfterDisclaimerOpensMoreAndRelatedAndZooms() {
        // The language is chosen before the screen starts, so the title, details and long date
        // appear in Afrikaans.
        SharedPreferencesManager.getInstance(Device.app()).setLanguageChoice(Lang.AF);
        NewsActivity news = start(NewsActivity.class, item(1101071));
        assertEquals("Welkom terug", text(news, R.id.text_title));
        assertEquals("Ons hoop almal het goed gerus.", text(news, R.id.text_details));
        assertEquals(day(-3, "d MMMM yyyy"), text(news, R.id.text_date));
        assertLogoLoads(news);
        // Only opening the screen happened to this item, so a true flag shows that the news screen
        // marks its item as read.
        assertTrue(read(1101071));
        // This item shows neither the more button nor the related panel; item 1101072 below shows
        // both.
        assertEquals(View.GONE, news.findViewById(R.id.button_more).getVisibility());
        assertEquals(View.GONE, news.findViewById(R.id.feed_background).getVisibility());

        click(news, R.id.button_share);
        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        // Tapping share only raises the disclaimer dialog, and the empty queue proves nothing was
        // sent yet.
        assertNull("nothing shared before the disclaimer is accepted", Device.nextStartedActivity());
        disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The send intent is wrapped in a chooser and travels in `EXTRA_INTENT`.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Welkom terug", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only a prefix is checked because the shared text carries more after the details.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Ons hoop almal het goed gerus."));

        View touch = news.findViewById(R.id.layout_touch);
        // A down and an up 90 ms apart and 2 px apart make a short tap on the touch layer, and
        // that tap reveals the zoom bar.
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 50, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 90, MotionEvent.ACTION_UP, 10, 52, 0));
        assertEquals(View.VISIBLE, news.findViewById(R.id.zoom_bar_container).getVisibility());
        ((SeekBar) news.findViewById(R.id.zoom_bar)).setProgress(5);
        float sp = news.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(30f, ((TextView) news.findViewById(R.id.text_title)).getTextSize() / sp, 0.01);
        assertEquals(18f, ((TextView) news.findViewById(R.id.text_details)).getTextSize() / sp, 0.01);

        NewsActivity related = start(NewsActivity.class, item(1101072));
        click(related, R.id.button_more);
        assertView(HOST + "items/1101072");
        assertEquals("Calendar", text(related, R.id.text_feed_type));
        assertEquals("Sportdag", text(related, R.id.text_feed_description));
        // The related panel starts `EventActivity` for the linked calendar entry. That intent is
        // only captured, so the test starts the event screen itself with the intent's "FEED_ITEM"
        // extra.
        click(related, R.id.feed_background);
        Intent event = started();
        assertEquals(EventActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("Sportdag", text(start(EventActivity.class, event.getSerializableExtra("FEED_ITEM")), R.id.text_title));

        // The setting is read when a screen is built, so only a newly started news screen hides
        // share.
        AppSteps.app().getApplicationSettings().setSharingEnabled(false);
        assertEquals(View.GONE, start(NewsActivity.class, item(1101071)).findViewById(R.id.button_share).getVisibility());
    }

    @Test
    public void eventShowsItsDetailsOpensTheLinkAndAddsBeginEndTitleAndPlaceToTheCalendar() {
        EventActivity event = start(EventActivity.class, item(1101065));
        assertEquals("Whitestone Primary School", text(event, R.id.text_host));
        // A single-day event shows its weekday and full date, and its time as start and end joined
        // by " - ".
        assertEquals(day(20, "EEEE, dd MMMM yyyy"), text(event, R.id.text_date));
        assertEquals("18:30 - 20:30", text(event, R.id.text_time));
        assertEquals("School hall", text(event, R.id.text_location));
        assertEquals("Choir, orchestra and the Grade 2 play.", text(event, R.id.text_description));
        assertEquals(HOST + "items/1101065", text(event, R.id.text_link));
        click(event, R.id.link_container);
        assertView(HOST + "items/1101065");
        // Adding to the calendar hands the event to the calendar app as an edit intent with the
        // event item MIME type, rather than writing it directly.
        click(event, R.id.button_add_to_calendar);
        Intent add = started();
        assertEquals(Intent.ACTION_EDIT, add.getAction());
        assertEquals("vnd.android.cursor.item/event", add.getType());
        // Begin and end are the event's date combined with its start and end times, here 18:30 and
        // 20:30 twenty days from today.
        assertEquals(at(20, 18, 30), add.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(at(20, 20, 30), add.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals("Spring concert", add.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("School hall", add.getStringExtra(CalendarContract.Events.EVENT_LOCATION));

        EventActivity range = start(EventActivity.class, item(1101067));
        // A multi-day event joins its first and last dates with " - ". Its begin time then falls
        // on the first day and its end time on the last.
        assertEquals(day(-1, "EEEE, dd MMMM yyyy") + " - " + day(3, "EEEE, dd MMMM yyyy"), text(range, R.id.text_date));
        assertEquals("07:30 - 14:00", text(range, R.id.text_time));
        // This event has no place, so the location row is hidden.
        assertEquals(View.GONE, range.findViewById(R.id.location_container).getVisibility());
        click(range, R.id.button_add_to_calendar);
        Intent multiDay = started();
        assertEquals(at(-1, 7, 30), multiDay.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(at(3, 14, 0), multiDay.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        // an event stored without a start date can still be added
        com.d6.lib.models.Calendar undated = dao().getCalendarDao().load(1101066L);
        undated.setStartDate(null);
        // The change is written back, so the event screen, which starts from the feed item, finds
        // the undated calendar row in the database.
        dao().getCalendarDao().update(undated);
        EventActivity noDate = start(EventActivity.class, item(1101066));
        // Without a start date the date row is hidden, but the add button still fires an edit
        // intent.
        assertEquals(View.GONE, noDate.findViewById(R.id.date_container).getVisibility());
        click(noDate, R.id.button_add_to_calendar);
        assertEquals(Intent.ACTION_EDIT, started().getAction());
    }

    @Test
    public void contactShowsItsDetailsAndHandsThemToCallSmsEmailAndContacts() {
        ContactActivity contact = start(ContactActivity.class, item(1101111));
        assertEquals("Mrs T. Naidoo", text(contact, R.id.text_name));
        assertEquals("Principal", text(contact, R.id.text_job));
        assertEquals("Whitestone Primary School", text(contact, R.id.text_organization));
        assertEquals("+27 11 555 0101", text(contact, R.id.text_number));
        assertEquals("principal@whitestone.example", text(contact, R.id.text_email));
        click(contact, R.id.button_call);
        Intent call = started();
        // Calling uses `ACTION_DIAL`, which opens the dialer and needs no call permission. The
        // number passes through unchanged, spaces included.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+27 11 555 0101", call.getDataString());
        click(contact, R.id.button_sms);
        // SMS and e-mail go out as view intents on `sms:` and `mailto:` URIs.
        assertView("sms:+27 11 555 0101");
        click(contact, R.id.button_email);
        assertView("mailto:principal@whitestone.example");
        click(contact, R.id.button_add);
        Intent add = started();
        // The insert intent pre-fills the new contact with all five shown fields.
        assertEquals(ContactsContract.Intents.Insert.ACTION, add.getAction());
        assertEquals("Mrs T. Naidoo", add.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("Principal", add.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE));
        assertEquals("Whitestone Primary School", add.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        assertEquals("+27 11 555 0101", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("principal@whitestone.example", add.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
    }

    @Test
    public void galleryShowsCategoryOpensPictureInViewerAndVideoUrlAndDownloadsAndSharesTheLargeImage() throws Exception {
        GalleryActivity gallery = start(GalleryActivity.class, item(1101041));
        // The action bar title is the gallery's category.
        assertEquals("Sports day", gallery.getSupportActionBar().getTitle().toString());
        GridView grid = (GridView) gallery.findViewById(R.id.list_feeds);
        // The category has four entries. The first links to a URL and opens it in a view intent,
        // while the third opens the viewer with its `Gallery` entry under the "gallery" extra.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(1101054L, ((Gallery) grid.getAdapter().getItem(0)).getIdentifier().longValue());
        shadowOf(grid).performItemClick(0);
        assertView(HOST + "items/1101054");
        shadowOf(grid).performItemClick(2);
        Intent open = started();
        assertEquals(GalleryViewerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1101052L, ((Gallery) open.getSerializableExtra("gallery")).getIdentifier().longValue());

        // The viewer is built from the captured intent, so it receives exactly the extra the
        // gallery put there.
        GalleryViewerActivity viewer = Robolectric.buildActivity(GalleryViewerActivity.class, open).setup().get();
        GalleryViewPager pager = (GalleryViewPager) ((android.view.ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        // The viewer opens on page 1 of 3, the page for the picture that was tapped.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(pageTitleShown(pager, "Prize giving"));
        // Passing false skips the smooth scroll, so after one idle the pager already rests on the
        // new page.
        pager.setCurrentItem(2, false);
        idle();
        assertTrue(pageTitleShown(pager, "Relay race"));

        Menu menu = menu(viewer);
        // Download is offered while high-resolution gallery images are enabled; the last step
        // shows it hidden once they are off.
        assertTrue(menu.findItem(R.id.download_image).isVisible());
        tap(menu, R.id.download_image);
        // the loader answers at once without the picture, then again when the large image has come
        assertTrue("saved", Device.runUntil(() -> "Image saved".equals(ShadowToast.getTextOfLatestToast())
                && AppSteps.app().getImageLoader().isCached(HOST + "images/gallery/1101051-l.png", 0, 0), 10000));
        // A short settle lets the media store insert land before its statements are read.
        Device.settle(300);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(viewer.getContentResolver()).getInsertStatements().get(0).getUri());

        tap(menu, R.id.share_image);
        // Sharing starts its chooser only after the image is ready, so the test polls for the
        // start instead of reading the queue at once.
        assertTrue(Device.runUntil(() -> shadowOf(Device.app()).peekNextStartedActivity() != null, 10000));
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        File png = new File(((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The shared stream is a file whose name starts with share_image_, and it must not be
        // empty.
        assertTrue(png.getName().startsWith("share_image_") && png.length() > 0);

        AppSteps.app().getApplicationSettings().setGalleryHiRes(false);
        // The menu is built again because item visibility is decided while `onCreateOptionsMenu`
        // runs.
        assertFalse(menu(viewer).findItem(R.id.download_image).isVisible());
    }

    private static boolean pageTitleShown(GalleryViewPager pager, String title) {
        // `ViewPager` keeps neighbouring pages as children in no fixed order. The page on screen
        // is the child whose left edge equals the pager's scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView t = (TextView) pager.getChildAt(i).findViewById(R.id.text_multimedia_title);
            if (title.equals(t.getText().toString()) && pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void resourceAndHomeworkShowTheirDetailsAndOpenTheUrlDocumentsThroughTheViewer() {
        ResourceActivity resource = start(ResourceActivity.class, dao().getResourceDao().load(1101101L));
        assertEquals("Code of conduct", text(resource, R.id.text_title));
        assertEquals("Signed by every family each year.", text(resource, R.id.text_details));
        // The resource date is shown in the same long form as news, here ten days ago.
        assertEquals(day(-10, "d MMMM yyyy"), text(resource, R.id.text_date));
        assertLogoLoads(resource);
        assertTrue(read(1101101));
        click(resource, R.id.button_open);
        assertView(HOST + "items/1101101");
        // Resource 1101102 has no link, so its open button is hidden.
        assertEquals(View.GONE, start(ResourceActivity.class, dao().getResourceDao().load(1101102L))
                .findViewById(R.id.button_open).getVisibility());
        // a document link with its own query reaches the viewer whole
        Resource document = dao().getResourceDao().load(1101101L);
        document.setUrl(HOST + "items/1101101.pdf?v=2&lang=en");
        // The edited entity is passed straight to the screen without being stored, so the new URL
        // affects only this start.
        click(start(ResourceActivity.class, document), R.id.button_open);
        Uri viewer = started().getData();
        // Document links open in an embedded web viewer. The original URL is carried whole as the
        // `url` query parameter, so its own `?` and `&` must be encoded.
        assertEquals("true", viewer.getQueryParameter("embedded"));
        assertEquals(HOST + "items/1101101.pdf?v=2&lang=en", viewer.getQueryParameter("url"));

        Homework homework = dao().getHomeworkDao().load(1101091L);
        homework.setUrl(HOST + "items/1101091.pdf");
        HomeworkActivity screen = start(HomeworkActivity.class, homework);
        assertEquals("Sums page 12", text(screen, R.id.text_title));
        assertEquals("Complete questions 1 to 10.", text(screen, R.id.text_details));
        assertEquals(day(-1, "d MMMM yyyy"), text(screen, R.id.text_date));
        assertLogoLoads(screen);
        assertTrue(read(1101091));
        click(screen, R.id.button_open);
        // The expected URI shows the exact form: the fixed viewer address, `embedded=true`, then
        // the document URL passed through `Uri.encode`.
        assertView("http://docs.google.com/gview?embedded=true&url=" + Uri.encode(HOST + "items/1101091.pdf"));
        // Homework 1101092 has no link, so its open button is hidden.
        assertEquals(View.GONE, start(HomeworkActivity.class, dao().getHomeworkDao().load(1101092L))
                .findViewById(R.id.button_open).getVisibility());
    }

    @Test
    public void profileShowsFeedFieldsRejectsBadEmailAndSavesDetailsWithChildrenToTheServer() throws Exception {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(Device.app());
        // The stored user details fill the form when it opens, and the name is checked against
        // them after failed saves.
        prefs.setUserName("Ann");
        prefs.setUserEmail("ann@example.org");
        prefs.setUserNumbers("082 555 1234");
        AppSteps steps = new AppSteps();
        steps.registered(1201);   // a second feed, whose settings ask for no number
        assertTrue(steps.sync());
        ProfileActivity profile = start(ProfileActivity.class, null);
        EditText name = (EditText) profile.findViewById(R.id.text_first_name);
        EditText email = (EditText) profile.findViewById(R.id.text_email);
        assertEquals("Ann", name.getText().toString());
        assertEquals("082 555 1234", text(profile, R.id.text_cell_number));
        // Fields stay read-only until the edit action is tapped.
        assertFalse(name.isEnabled());

        Menu menu = menu(profile);
        // the spinner lists Table Bay College (1201) first, then Whitestone (1101), which asks for a cell number
        profile.getSupportActionBar().setSelectedNavigationItem(0);
        idle();
        assertEquals(View.GONE, profile.findViewById(R.id.container_number).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.container_children).getVisibility());
        Settings whitestone = dao().getSettingsDao().load(1101L);   // Whitestone asks for the surname too
        // The surname setting is saved before feed 1101 is selected, because the form reads
        // settings when a feed is chosen.
        whitestone.setUserInfoSurname(true);
        dao().getSettingsDao().update(whitestone);
        profile.getSupportActionBar().setSelectedNavigationItem(1);
        idle();
        // With these settings, feed 1101 shows exactly these six containers and hides the home and
        // work number rows.
        int[] shown = {R.id.container_first_name, R.id.container_address, R.id.container_medical, R.id.container_number, R.id.container_cell_number, R.id.container_children};
        int[] hidden = {R.id.container_home_number, R.id.container_work_number};
        for (int id : shown) assertEquals(View.VISIBLE, profile.findViewById(id).getVisibility());
        for (int id : hidden) assertEquals(View.GONE, profile.findViewById(id).getVisibility());
        // The same edit action first enables the fields; tapped again later, it validates and
        // saves.
        tap(menu, R.id.action_edit);
        assertTrue(name.isEnabled());
        name.setText("Ann Botha");
        ((EditText) profile.findViewById(R.id.text_cell_number)).setText("083 444 9876");
        ((EditText) profile.findViewById(R.id.text_last_name)).setText("Mokoena");
        click(profile, R.id.add_child_button);
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.edit_name)).setText("Sam");
        ((EditText) add.findViewById(R.id.edit_surname)).setText("Botha");
        ((Spinner) add.findViewById(R.id.spinner_user_grade)).setSelection(1);
        idle();
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Sam", text(profile, R.id.text_child_name));
        // a child added and removed again before saving is never stored
        click(profile, R.id.add_child_button);
        add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.edit_name)).setText("Lee");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        android.view.ViewGroup children = (android.view.ViewGroup) profile.findViewById(R.id.layout_children);
        // The second child row belongs to the child added just before; removing it leaves one row.
        children.getChildAt(1).findViewById(R.id.button_remove).performClick();
        idle();
        assertEquals(1, children.getChildCount());

        // An empty address and one without a domain are both refused with the invalid e-mail
        // dialog. Nothing is saved: the preferences keep the old name and no child rows are
        // stored.
        for (String bad : new String[]{"", "ann@"}) {
            email.setText(bad);
            tap(menu, R.id.action_edit);
            assertEquals(profile.getString(R.string.invalid_email), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertEquals("Ann", prefs.getUserName());
            assertEquals(0, dao().getChildDao().count());
        }

        email.setText("ann.botha@example.org");
        // Counting broadcasts first means the wait only looks at those sent by this save.
        int from = steps.broadcasts.size();
        tap(menu, R.id.action_edit);
        assertNotNull("update answered", steps.await(2, from)); // the update reports as a registration
        assertEquals("Ann Botha", prefs.getUserName());
        UserFeed feed = dao().getUserFeedDao().load(1101L);
        // The stub server returns the stored details for the feed's uuid and user id, which proves
        // the save reached the server.
        String stored = Device.get(HOST + "mydetails.php?feedId=1101&uuid=" + feed.getUuid() + "&userId=" + feed.getUserId());
        assertTrue(stored, stored.contains("Ann Botha") && stored.contains("ann.botha@example.org") && stored.contains("083 444 9876") && stored.contains("Mokoena"));
        // The saved child appears with its grade, and the child removed before saving does not
        // appear at all.
        assertTrue(stored, stored.contains("Sam") && stored.contains("1101012") && !stored.contains("Lee"));

        // Removing a saved child deletes its row from the database, and the list falls back to the
        // no-children placeholder.
        profile.findViewById(R.id.button_remove).performClick();
        idle();
        assertEquals(0, dao().getChildDao().count());
        assertEquals(profile.getString(R.string.no_children_specified),
                ((TextView) ((android.view.ViewGroup) profile.findViewById(R.id.layout_children)).getChildAt(0)).getText().toString());
    }
}
