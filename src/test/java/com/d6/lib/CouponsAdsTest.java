/*
 * Robolectric tests that drive the coupon screens (retailers tab, coupon list, basket, QR code)
 * and the ad banners shown in feeds, list headers, detail screens and the drawer. Each test gets a
 * booted Device and a fresh AppSteps, seeds data through the steps, builds activities or
 * fragments, and then polls with Device.runUntil (10 second limit) until the asynchronous loads
 * land. Results are read from views, from intents drained through Device.nextStartedActivity, and
 * from impression counts fetched from the stub's log endpoint. couponListScreen and mainScreen
 * return only once their lists or banner caches are filled, so callers can read laid-out children
 * right away.
 */
package com.d6.lib;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.activities.CouponBasketActivity;
import com.d6.lib.activities.CouponDetailActivity;
import com.d6.lib.activities.CouponListActivity;
import com.d6.lib.activities.CouponQRCodeActivity;
import com.d6.lib.activities.MainActivity;
import com.d6.lib.activities.NewsActivity;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdConfigCache.Banner;
import com.d6.lib.coupons.CouponCache;
import com.d6.lib.coupons.model.Retailer;
import com.d6.lib.fragments.LiveFeedFragment;
import com.d6.lib.fragments.NewsFragment;
import com.d6.lib.fragments.RetailerFragment;
import com.d6.lib.models.Settings;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CouponsAdsTest {

    /**
     * The permission CouponListActivity asks for before it loads coupons; the permission test
     * shows the request flow that runs when it is not granted.
     */
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    /**
     * Replaced before every test, so no seeded state carries over between tests through this
     * helper.
     */
    private AppSteps steps;

    @Before
    public void boot() throws Exception {
        // The device boots before AppSteps is built, and stop() shuts it down after each test, so
        // every test starts on a fresh device.
        Device.boot();
        steps = new AppSteps();
    }

    @After
    public void stop() {
        Device.shutdown();
    }

    /**
     * Unchecked cast to whatever the caller assigns to; a wrong view type fails with
     * ClassCastException at the assignment, not here.
     */
    private static <T extends View> T find(Activity a, int id) {
        return (T) a.findViewById(id);
    }

    /**
     * Assumes the id exists under root and is a TextView; a missing view throws
     * NullPointerException rather than failing an assertion.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The coupon list of a retailer, with the phone-state permission already granted. */
    private static CouponListActivity couponList(int retailer) {
        // Only the activity is returned; tests that must pause or resume the screen use
        // couponListScreen to keep the controller.
        return couponListScreen(retailer).get();
    }

    private static ActivityController<CouponListActivity> couponListScreen(int retailer) {
        // Granting first means setup() goes straight to loading coupons instead of requesting the
        // permission.
        shadowOf(Device.app()).grantPermissions(PHONE);
        Intent intent = new Intent(Device.app(), CouponListActivity.class).putExtra(Retailer.RETAILER_ID, retailer);
        ActivityController<CouponListActivity> screen = Robolectric.buildActivity(CouponListActivity.class, intent).setup();
        ListView list = find(screen.get(), R.id.listView);
        // Both conditions are needed: the adapter can hold coupons before the ListView has laid
        // out any rows, and callers read rows with getChildAt.
        assertTrue("coupons", Device.runUntil(() -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0, 10000));
        return screen;
    }

    /** Taps an options-menu item as the action bar would: the activity fills a menu, then the item is invoked. */
    private static void tapMenu(Activity a, int id) {
        // A PopupMenu is used only to obtain an empty Menu instance for the activity to fill.
        Menu menu = new PopupMenu(a, a.getWindow().getDecorView()).getMenu();
        a.onCreateOptionsMenu(menu);
        // performIdentifierAction returns false when the id is not in the filled menu or nothing
        // handles it, so a missing item fails here.
        assertTrue(menu.performIdentifierAction(id, 0));
    }

    /** The next activity started, past the system's permission requests. */
    private static Intent nextStarted(Class<?> cls) {
        // One-element array so the polling lambda can store the intent it pulled.
        Intent[] found = {null};
        // Each poll consumes one started intent; intents with no component, such as permission
        // requests, are skipped and lost, so the first intent with a component ends the wait.
        Device.runUntil(() -> (found[0] = Device.nextStartedActivity()) != null && found[0].getComponent() != null, 10000);
        assertNotNull(cls.getSimpleName(), found[0]);
        // The class is matched by its full name, so a different activity started first fails the
        // test rather than being skipped.
        assertEquals(cls.getName(), found[0].getComponent().getClassName());
        return found[0];
    }

    @Test
    public void retailersTabListsRetailersWithLogosAndOpensTheirCoupons() {
        steps.settings();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RetailerFragment()).commitNow();
        ListView list = find(host, R.id.listView);
        // Waiting on the third row's logo drawable also waits for the image load, not only for the
        // rows to exist.
        assertTrue(Device.runUntil(() -> list.getChildCount() == 3
                && ((ImageView) list.getChildAt(2).findViewById(R.id.retailer_logo)).getDrawable() != null, 10000));
        assertEquals("Corner Grocer", text(list.getChildAt(0), R.id.retailer_name));
        assertEquals("Fresh Bakery", text(list.getChildAt(2), R.id.retailer_name));
        assertEquals("http://coupons.wigroup.example/images/retailers/43.png",
                ((NetworkImageView) list.getChildAt(2).findViewById(R.id.retailer_logo)).getImageURL());

        // Position 1 is the middle retailer; the assertion below expects that row to carry
        // retailer id 42.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals(42, nextStarted(CouponListActivity.class).getIntExtra(Retailer.RETAILER_ID, -1));
    }

    @Test
    public void retailersTabLeftBeforeItsAnswerOrFailureIgnoresThem() {
        steps.settings();
        FragmentManager tabs = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        RetailerFragment left = new RetailerFragment();
        tabs.beginTransaction().add(android.R.id.content, left).commitNow();
        // Removing the fragment before its request returns checks that the late answer does not
        // touch a detached fragment.
        tabs.beginTransaction().remove(left).commitNow();   // left before the retailers arrive
        RetailerFragment shown = new RetailerFragment();
        tabs.beginTransaction().add(android.R.id.content, shown).commitNow();
        ListView list = shown.getView().findViewById(R.id.listView);
        assertTrue(Device.runUntil(() -> list.getChildCount() == 3, 10000));
        // Lets any late callbacks from the removed fragment run before the second phase starts
        // counting toasts.
        Device.settle(300);

        // Shutting the device down mid-test makes the next requests fail; stop() shuts it down
        // again after the test.
        Device.shutdown();   // no server: the requests fail, and only the tab still shown says so
        RetailerFragment leftAgain = new RetailerFragment();
        tabs.beginTransaction().add(android.R.id.content, leftAgain).commitNow();
        tabs.beginTransaction().remove(leftAgain).commitNow();
        tabs.beginTransaction().add(android.R.id.content, new RetailerFragment()).commitNow();
        assertTrue(Device.runUntil(() -> ShadowToast.shownToastCount() > 0, 10000));
        Device.settle(300);
        // Exactly one toast: two fragments were removed while their requests were in flight, and
        // only the attached one reports the failure.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void phoneStatePermissionGuardsTheCouponList() {
        steps.settings();
        Intent intent = new Intent(Device.app(), CouponListActivity.class).putExtra(Retailer.RETAILER_ID, 41);
        // first ask: no rationale; a denial leaves the list empty
        CouponListActivity a = Robolectric.buildActivity(CouponListActivity.class, intent).setup().get();
        // With no rationale due, the activity requests the permission directly and shows no
        // dialog.
        assertEquals(PHONE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowDialog.getLatestDialog());
        // The telephony shadow is also told to refuse the device id, matching the denied state.
        shadowOf((TelephonyManager) Device.app().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        a.onRequestPermissionsResult(0, new String[]{PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        Device.settle(1000);
        // A denial loads nothing, so the adapter stays at zero after the settle.
        assertEquals(0, ((ListView) find(a, R.id.listView)).getAdapter().getCount());
        // redeeming all still works without the device id: the device's Android id is the user reference
        tapMenu(a, R.id.action_redeem_all);
        assertEquals("4810001", nextStarted(CouponQRCodeActivity.class).getStringExtra("WICODE"));

        // asked again: the rationale first, then the request; a grant restarts the screen with the same retailer
        shadowOf(Device.app().getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
        // A second screen for the same retailer, now with the rationale flag set.
        CouponListActivity b = Robolectric.buildActivity(CouponListActivity.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(b.getString(R.string.permission_read_phone_state_rationale),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // While the rationale dialog is up, no permission request has been made yet.
        assertNull(shadowOf(b).getLastRequestedPermission());
        // Only the positive button triggers the request; the short settle lets the click handler
        // run.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Device.settle(100);
        assertEquals(PHONE, shadowOf(b).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(Device.app()).grantPermissions(PHONE);
        b.onRequestPermissionsResult(0, new String[]{PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // A grant finishes this screen and starts a new one; the assertion below checks that the
        // retailer id 41 travels with it.
        assertTrue(b.isFinishing());
        assertEquals(41, nextStarted(CouponListActivity.class).getIntExtra(Retailer.RETAILER_ID, -1));
    }

    @Test
    public void couponListShowsCouponsAddsToBasketAndOpensDetail() {
        steps.settings();
        CouponListActivity a = couponList(41);
        ListView list = find(a, R.id.listView);
        // Retailer 41 offers two coupons in the stub data.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getChildAt(1);
        assertEquals("R25 off a lunchbox hamper", text(row, R.id.coupon_name));
        assertEquals("While stocks last.", text(row, R.id.coupon_tandc));
        assertEquals("Save 25.00", text(row, R.id.coupon_save_btn));
        // Before anything is added the summary reads zero items and the basket button stays
        // disabled.
        assertEquals("0", text(a.getWindow().getDecorView(), R.id.itemsValueLabel));
        assertFalse(find(a, R.id.showBasketBtn).isEnabled());

        // Row 1 is added first and then row 0; both land in the basket, whatever the order.
        row.findViewById(R.id.coupon_add_link).performClick();
        list.getChildAt(0).findViewById(R.id.coupon_add_link).performClick();
        assertEquals("2", text(a.getWindow().getDecorView(), R.id.itemsValueLabel));
        // Row 1 saves 25.00 and row 0 saves 10.00 (the milk coupon later in this file), so the
        // savings label reads 25.00 + 10.00 = R35.00.
        assertEquals("R35.00", text(a.getWindow().getDecorView(), R.id.savingsValueLabel));
        // The basket lives in the CouponCache singleton, which is how the basket and list screens
        // share it.
        assertEquals(2, CouponCache.getInstance().getCouponBasket().size());
        find(a, R.id.showBasketBtn).performClick();
        nextStarted(CouponBasketActivity.class);

        row.findViewById(R.id.coupon_container).performClick();   // the coupon's name and terms
        // The detail screen is built from the started intent, so it shows only what the list put
        // into that intent.
        Activity detail = Robolectric.buildActivity(CouponDetailActivity.class, nextStarted(CouponDetailActivity.class)).setup().get();
        assertEquals("R25 off a lunchbox hamper", text(detail.getWindow().getDecorView(), R.id.coupon_det_title));
        assertEquals("While stocks last.", text(detail.getWindow().getDecorView(), R.id.coupon_det_tandc));
        assertEquals("Save 25.00", text(detail.getWindow().getDecorView(), R.id.coupon_save_btn));
        // Only non-emptiness is checked, because the validity text depends on dates.
        assertFalse(text(detail.getWindow().getDecorView(), R.id.coupon_det_validity).isEmpty());
    }

    @Test
    public void basketListsRemovesAndRedeemsForACode() {
        steps.settings();
        // from Android 10 the phone refuses the device id even with the permission
        shadowOf((TelephonyManager) Device.app().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // The controller is kept so the list can be paused and resumed around the basket screen.
        ActivityController<CouponListActivity> screen = couponListScreen(41);
        CouponListActivity a = screen.get();
        ListView coupons = find(a, R.id.listView);
        coupons.getChildAt(0).findViewById(R.id.coupon_add_link).performClick();
        coupons.getChildAt(1).findViewById(R.id.coupon_add_link).performClick();
        // Pausing lets resume() later run the list's refresh, as if returning from the basket.
        screen.pause();   // the basket opens over the list
        // Built with no intent: the basket reads its coupons from CouponCache.
        CouponBasketActivity basket = Robolectric.buildActivity(CouponBasketActivity.class).setup().get();
        ListView list = find(basket, R.id.listView);
        Device.settle(300);
        assertEquals(2, list.getChildCount());
        // In the basket the add link turns into a remove link.
        assertEquals("Remove from basket", text(list.getChildAt(0), R.id.coupon_add_link));
        // Removing basket row 0 leaves the lunchbox coupon alone in the basket, as the next
        // assertions check.
        list.getChildAt(0).findViewById(R.id.coupon_add_link).performClick();
        Device.settle(300);
        assertEquals(1, list.getChildCount());
        assertEquals("R25 off a lunchbox hamper", text(list.getChildAt(0), R.id.coupon_name));

        // Redeeming starts the QR screen with the code and empties the shared basket.
        tapMenu(basket, R.id.action_redeem);
        assertEquals("4810001", nextStarted(CouponQRCodeActivity.class).getStringExtra("WICODE"));
        assertTrue(CouponCache.getInstance().getCouponBasket().isEmpty());
        // The list reads the emptied basket on resume, so its labels drop back to zero without
        // rebuilding the screen.
        screen.resume();   // back on the list, its summary shows the emptied basket
        assertEquals("0", text(a.getWindow().getDecorView(), R.id.itemsValueLabel));
        assertEquals("R0.00", text(a.getWindow().getDecorView(), R.id.savingsValueLabel));
        assertFalse(find(a, R.id.showBasketBtn).isEnabled());
        // the server now holds 502 as redeemed for this device: the list offers only 501
        ListView again = find(couponList(41), R.id.listView);
        assertEquals(1, again.getAdapter().getCount());
        assertEquals("R10 off fresh milk", text(again.getChildAt(0), R.id.coupon_name));
    }

    @Test
    public void redeemAllShowsTheGroupedCodeAndItsQrImageAndBackGoesHome() {
        steps.settings();
        CouponListActivity a = couponList(43);
        // Retailer 43 is used, so redeem-all is checked from another retailer's list than the
        // basket test.
        tapMenu(a, R.id.action_redeem_all);
        Intent shown = nextStarted(CouponQRCodeActivity.class);
        assertEquals("4810001", shown.getStringExtra("WICODE"));
        CouponQRCodeActivity qr = Robolectric.buildActivity(CouponQRCodeActivity.class, shown).setup().get();
        // The label shows the code split by spaces; 4810001 reads "48 10 001".
        assertEquals("48 10 001", text(qr.getWindow().getDecorView(), R.id.wicode_label));
        assertEquals("Redeem coupons", qr.getSupportActionBar().getTitle().toString());
        Bitmap image = ((BitmapDrawable) ((ImageView) find(qr, R.id.imageQrCode)).getDrawable()).getBitmap();
        // The QR bitmap is drawn 400 pixels wide.
        assertEquals(400, image.getWidth());
        // Back on the QR screen finishes it and starts MainActivity instead of returning to the
        // list.
        qr.onBackPressed();
        assertTrue(qr.isFinishing());
        nextStarted(MainActivity.class);
    }

    @Test
    public void qrScreenGroupsOtherCodesInThousandsAsGivenInAnyLocale() {
        steps.settings();
        Locale locale = Locale.getDefault();
        // A locale that groups with dots; the expected labels use spaces, so the grouping must not
        // come from locale number formatting.
        Locale.setDefault(Locale.GERMANY);   // a locale that groups thousands with a dot
        try {
            // a leading zero stays; a code past the int range shows too
            String[][] codes = {{"0123456789", "0 123 456 789"}, {"98765432101", "98 765 432 101"}};
            for (String[] code : codes) {
                Intent intent = new Intent(Device.app(), CouponQRCodeActivity.class).putExtra("WICODE", code[0]);
                Activity qr = Robolectric.buildActivity(CouponQRCodeActivity.class, intent).setup().get();
                assertEquals(code[1], text(qr.getWindow().getDecorView(), R.id.wicode_label));
            }
        } finally {
            // Restored in finally so a failed assertion cannot leave later tests in the German
            // locale.
            Locale.setDefault(locale);
        }
    }

    /** Asks for the banners of a channel as MainActivity does, and waits for them. */
    private static void loadAds(String channel) {
        AppSteps.helper().loadAds(channel);
        AdConfigCache c = AdConfigCache.getInstance();
        // The "mobile" channel fills the ordinary banners and any other channel the sponsored
        // ones, so the wait checks whichever getter the channel feeds.
        assertTrue(channel, Device.runUntil(() -> (channel.equals("mobile") ? c.getRandomBanner() : c.getRandomSponsoredBanner()) != null, 10000));
    }

    /**
     * Waits until the random banner has the given id; for a feed whose only banner is that one,
     * this means the feed's banners have replaced any earlier set.
     */
    private static void loadAds(long feed, int bannerId) {
        AppSteps.helper().loadAds("mobile", feed);
        assertTrue(Device.runUntil(() -> AdConfigCache.getInstance().getRandomBanner() != null
                && AdConfigCache.getInstance().getRandomBanner().getBannerId() == bannerId, 10000));
    }

    /**
     * Per banner, how many times this test has queried the stub's impression log; JUnit builds a
     * new test instance per test, so counts start at zero.
     */
    private final Map<Integer, Integer> asked = new HashMap<>();

    /** The impressions the stub counted for a banner (each question counts one more). */
    private long impressions(int bannerId, int bannerClientId) throws Exception {
        // The settle lets impression requests still in flight reach the stub before it is asked.
        Device.settle(800);
        // merge returns the updated count, so the first query of a banner gets 1.
        int before = asked.merge(bannerId, 1, Integer::sum);
        URL url = new URL("http://fp.schoolapp.example/banners/log.php?type=i&bannerId=" + bannerId + "&bannerClientId=" + bannerClientId);
        try (InputStream in = url.openStream()) {
            // The stub answers "impressions=<n>" and counts each of these queries as an impression
            // too; for example, a second query that reads impressions=5 gives 5 - 2 = 3 from the
            // app.
            return Long.parseLong(new Scanner(in).next().substring("impressions=".length())) - before;
        }
    }

    private static <T> T fragment(MainActivity m, Class<T> cls) {
        // The first fragment of the class wins; with none, the AssertionError carries the class
        // name.
        for (Fragment f : m.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError(cls.getSimpleName());
    }

    private static MainActivity mainScreen() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdConfigCache c = AdConfigCache.getInstance();
        // Waits for both the ordinary and the sponsored banner caches, and the settle then lets
        // the lists lay out their ad rows.
        assertTrue(Device.runUntil(() -> c.getRandomBanner() != null && c.getRandomSponsoredBanner() != null, 10000));
        Device.settle(500);
        return m;
    }

    /** The banner an ad row or ad header shows through Volley, or null. */
    private static Banner shown(View ad) {
        NetworkImageView image = ad.findViewById(R.id.imgAd);
        // Ad rows carry the banner on the row itself, while headers carry it on the image, so both
        // are tried.
        Object tag = ad.getTag() != null ? ad.getTag() : image.getTag();
        // An untagged or hidden image counts as no banner shown.
        if (tag == null || image.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The image must be loading the banner's own URL, and that URL must be one of the stub's
        // banner images.
        assertEquals(((Banner) tag).getAdUrl(), image.getImageURL());
        assertTrue(image.getImageURL().startsWith("http://fp.schoolapp.example/banners/img/banner-30"));
        return (Banner) tag;
    }

    @Test
    public void withAdsOnBannersShowInListsHeadersAndDetailScreensAndEachLogsAnImpression() throws Exception {
        steps.registered(1101);
        assertTrue(steps.sync());
        MainActivity m = mainScreen();
        ListView feed = fragment(m, LiveFeedFragment.class).getView().findViewById(R.id.list_feeds);
        ListView news = fragment(m, NewsFragment.class).getView().findViewById(R.id.list_feeds);
        // View type 7 is the ad row type; the ads-off test checks that no row of the feed has it.
        assertEquals(7, feed.getAdapter().getItemViewType(0));
        Banner inFeed = shown(feed.getChildAt(0));
        assertEquals(1101, inFeed.getClientId().intValue());
        assertEquals(7, news.getAdapter().getItemViewType(0));
        // The news row is built through the adapter, so the check does not depend on that list
        // having laid out children.
        assertNotNull(shown(news.getAdapter().getView(0, null, news)));
        // At least one impression, because other screens may log the same banner too.
        assertTrue(impressions(inFeed.getBannerId(), inFeed.getBannerClientId()) >= 1);

        // the retailers tab, a detail screen and the coupon screens carry a banner as a header
        ViewPager pager = find(m, R.id.view_pager);
        int tab = 0;   // coupons are enabled: the tabs include the retailers
        // Scans tab titles for the coupons tab; without one the index runs past the adapter's
        // pages and getPageTitle fails.
        while (!m.getString(R.string.coupons).equals(String.valueOf(pager.getAdapter().getPageTitle(tab)))) {
            tab++;
        }
        pager.setCurrentItem(tab);
        Device.settle(500);
        // The header banner is the first child of the list's parent.
        assertNotNull(shown(((ViewGroup) fragment(m, RetailerFragment.class).getView().findViewById(R.id.listView).getParent()).getChildAt(0)));
        news.performItemClick(news.getChildAt(1), 1, 0);
        Activity detail = Robolectric.buildActivity(NewsActivity.class, nextStarted(NewsActivity.class)).setup().get();
        Banner inDetail = shown(detail.getWindow().getDecorView().findViewById(R.id.imgAd));
        CouponListActivity list = couponList(41);
        // The coupon list's header banner sits in the same place as the retailers tab's.
        Banner inList = shown(((ViewGroup) list.findViewById(R.id.listView).getParent()).getChildAt(0));
        assertNotNull(inDetail);
        assertNotNull(inList);
        // Both feed banners are counted, since the header picks one at random; the query
        // correction in impressions keeps the before and after sums comparable.
        long before = impressions(301, 31) + impressions(302, 32);
        // A second coupon list for the same intent must log one more impression of whichever
        // banner it shows.
        Robolectric.buildActivity(CouponListActivity.class, list.getIntent()).setup();
        assertTrue(impressions(301, 31) + impressions(302, 32) > before);
    }

    @Test
    public void onlyAClickableBannerOpensItsLogUrlWithTheClickParameters() {
        steps.settings();
        steps.feeds(1, 12);
        steps.feeds(1, 13);
        // Two user feeds, 1201 and 1301, registered after their feed data is seeded.
        assertTrue(steps.call(2, () -> AppSteps.helper().registerFeeds(new ArrayList<>(Arrays.asList(AppSteps.newUserFeed(1201), AppSteps.newUserFeed(1301))))));
        // the banners of one feed, as MainActivity asks for a selected feed: 1301 has only 302, not clickable
        loadAds(1301L, 302);
        View inList = ((ViewGroup) couponList(43).findViewById(R.id.listView).getParent()).getChildAt(0);
        assertEquals(302, shown(inList).getBannerId().intValue());
        inList.performClick();
        // Tapping a banner that is not clickable starts nothing.
        assertNull(Device.nextStartedActivity());

        loadAds(1201L, 301);   // 1201 has only 301, clickable
        CouponListActivity list = couponList(42);
        View ad = ((ViewGroup) list.findViewById(R.id.listView).getParent()).getChildAt(0);
        assertEquals(301, shown(ad).getBannerId().intValue());
        ad.performClick();
        // A clickable banner opens its log URL with ACTION_VIEW; the query carries the client,
        // user, banner and click parameters checked below.
        Intent click = Device.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, click.getAction());
        Uri uri = click.getData();
        assertEquals("http://fp.schoolapp.example/banners/log.php", uri.getScheme() + "://" + uri.getHost() + uri.getPath());
        assertEquals("1201", uri.getQueryParameter("clientId"));
        // The user id comes from the stored user feed 1201, the feed whose banner was shown.
        assertEquals(String.valueOf(AppSteps.dao().getUserFeedDao().load(1201L).getUserId()), uri.getQueryParameter("userId"));
        assertEquals("301", uri.getQueryParameter("bannerId"));
        assertEquals("31", uri.getQueryParameter("bannerClientId"));
        assertEquals("c", uri.getQueryParameter("type"));
        assertEquals("m", uri.getQueryParameter("pf"));
        assertNotNull(uri.getQueryParameter("r"));
    }

    @Test
    public void gifBannerGoesThroughFresco() throws Exception {
        steps.settings();
        steps.feeds(2, 21);
        assertTrue(steps.call(2, () -> AppSteps.helper().registerFeeds(new ArrayList<>(Arrays.asList(AppSteps.newUserFeed(2101))))));
        // Banners 301 and 305 are seeded for this test; only 305 is a GIF.
        loadAds("mobile");   // feed 2101: banner 301 (PNG) and 305 (GIF), one chosen at random per screen
        Intent intent = new Intent(Device.app(), CouponQRCodeActivity.class).putExtra("WICODE", "4810001");
        SimpleDraweeView gif = null;
        // Each try builds a fresh QR screen, and the first one that shows the Fresco view ends the
        // loop; 40 tries make missing the GIF banner unlikely.
        for (int i = 0; i < 40 && gif == null; i++) {
            Activity qr = Robolectric.buildActivity(CouponQRCodeActivity.class, intent).setup().get();
            SimpleDraweeView view = qr.findViewById(R.id.imgAdGif);
            // The GIF view is visible only when the chosen banner goes through Fresco; otherwise
            // this try is discarded.
            gif = view.getVisibility() == View.VISIBLE ? view : null;
        }
        assertNotNull(gif);
        assertTrue(((Banner) gif.getTag()).getFileName().endsWith(".gif"));
        // A controller on the drawee shows Fresco was given the image to load.
        assertNotNull(gif.getController());
        assertTrue(impressions(305, 34) >= 1);
    }

    @Test
    public void sponsoredBannersShowInTheDrawerForFeedsThatAllowThem() throws Exception {
        steps.registered(1101, 1201);
        // The first main screen sees the feeds before their settings are synced.
        MainActivity first = mainScreen();   // as registration leaves it, before the first sync
        assertTrue(steps.sync());
        assertTrue(first.isFinishing());     // the feeds' settings restart the main screen
        Settings noThirdParty = AppSteps.dao().getSettingsDao().load(1201L);
        // Third-party ads are turned off for feed 1201 only, so the drawer should treat the two
        // feeds differently.
        noThirdParty.setThirdPartyEnabled(false);
        AppSteps.dao().getSettingsDao().update(noThirdParty);
        // A new main screen, because sync finished the first one.
        MainActivity m = mainScreen();
        ListView drawer = find(m, R.id.feeds);
        View allowed = null;
        View barred = null;
        // Drawer rows are matched by item id; a feed missing from the drawer leaves its variable
        // null, and the check below then throws.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            if (drawer.getAdapter().getItemId(i) == 1101) {
                allowed = row;
            } else if (drawer.getAdapter().getItemId(i) == 1201) {
                barred = row;
            }
        }
        assertEquals(View.GONE, barred.findViewById(R.id.sponsoredAd).getVisibility());
        View sponsored = allowed.findViewById(R.id.sponsoredAd);
        assertEquals(View.VISIBLE, sponsored.getVisibility());
        // Feed 1101's sponsored slot shows banner 303.
        assertEquals(303, ((Banner) sponsored.getTag()).getBannerId().intValue());
        assertTrue(impressions(303, 31) >= 1);
        // Drains intents left from earlier screens so the next one read is the click's.
        while (Device.nextStartedActivity() != null) { }
        sponsored.performClick();
        // The sponsored banner's click URL names banner 303 and client 1101.
        Uri uri = Device.nextStartedActivity().getData();
        assertEquals("303", uri.getQueryParameter("bannerId"));
        assertEquals("1101", uri.getQueryParameter("clientId"));
        assertNull(Device.nextStartedActivity());   // the finished copy opens no second page
    }

    @Test
    public void withAdsOffNoBannerShows() throws Exception {
        steps.registered(1101);
        assertTrue(steps.sync());
        // Id 0 is the global settings row and 1101 is the feed's row; ads are turned off in both.
        for (long id : new long[]{0, 1101}) {
            Settings s = AppSteps.dao().getSettingsDao().load(id);
            s.setAdsEnabled(false);
            AppSteps.dao().getSettingsDao().update(s);
        }
        // Reloads the global settings so the edited rows take effect before the main screen is
        // built.
        AppSteps.app().loadGlobalSettings();
        MainActivity m = mainScreen();
        ListView feed = fragment(m, LiveFeedFragment.class).getView().findViewById(R.id.list_feeds);
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            // No feed row may use view type 7, the ad row type.
            assertTrue(feed.getAdapter().getItemViewType(i) != 7);
        }
        ListView drawer = find(m, R.id.feeds);
        // With ads off, the drawer's first row hides its sponsored slot.
        assertEquals(View.GONE, drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.sponsoredAd).getVisibility());
        CouponListActivity list = couponList(41);
        // Only two children under the list's parent, so no banner header was added; with ads on,
        // the header is child 0.
        assertEquals(2, ((ViewGroup) list.findViewById(R.id.listView).getParent()).getChildCount());
    }
}
