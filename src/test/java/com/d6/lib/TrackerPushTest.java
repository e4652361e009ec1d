/*
 * Robolectric tests of the app's tracker, calendar view and push handling, run against the stub
 * server that Device.boot brings up before each test and Device.shutdown stops after it. The
 * tracker test reads the hits the collect server has recorded through hits(), and switches the
 * shadow network off and on to check queued hits. The calendar test walks a LivCalendarView's
 * child views month by month. The push tests call the Firebase services directly or send the
 * legacy cloud broadcast, then inspect the shadow notification manager, the stored registration id
 * or the started service.
 */
package com.d6.lib;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.d6.lib.activities.MainActivity;
import com.d6.lib.services.GoogleCloudService;
import com.d6.lib.services.MyFcmListenerService;
import com.d6.lib.services.MyInstanceIDListenerService;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.livcalendar.LivCalendarView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.YearMonth;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import em.app.application.EmApplication;
import em.app.tracker.EmTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackerPushTest {

    @Before
    public void boot() throws Exception {
        Device.boot();
    }

    @After
    public void stop() {
        Device.shutdown();
    }

    /**
     * Parses the body of the collect server's hits URL as a JSON array, one entry per hit
     * received. Any failure is rethrown unchecked, so the conditions given to Device.runUntil and
     * the assertions can call it without handling a checked exception.
     */
    private static JSONArray hits() {
        try {
            return new JSONArray(Device.get("http://collect.metrics.example/collect/hits"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void screenHitReachesTheServerAndOfflineHitsGoWhenTheNetworkIsBack() {
        // a device has an id; Robolectric's has none until it is set
        Settings.Secure.putString(Device.app().getContentResolver(), Settings.Secure.ANDROID_ID, "3f9a1c27b04e5d68");
        // a version name may hold a space
        shadowOf(Device.app().getPackageManager()).getInternalMutablePackageInfo(Device.app().getPackageName()).versionName = "1.0 beta";
        // The third argument names the screen. The first hit must therefore carry
        // content=MainActivity, which is URL-encoded as content%3DMainActivity.
        EmTracker tracker = EmTracker.getInstance(Device.app(), "com.d6", "school-communicator", "MainActivity",
                "YOUR_TRACKER_APP_ID", false);
        tracker.getTracker();
        assertTrue(Device.runUntil(() -> hits().length() == 1, 20000));
        assertTrue(hits().optString(0).contains("content%3DMainActivity"));
        // With URL form encoding the space becomes '+', so the version name "1.0 beta" set above
        // appears as av=1.0+beta.
        assertTrue(hits().optString(0).contains("&av=1.0+beta&"));

        ShadowConnectivityManager network = shadowOf((ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo online = ((ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        // This tracker is created while there is no active network, so its hits cannot be sent.
        tracker = EmTracker.getInstance(Device.app(), "com.d6", "school-communicator", "HomeworkFragment",
                "TRACKER_APP_ID_PLACEHOLDER", false);  // each screen's hits name that screen
        // Two calls make two hits. Both should land in the application's queued URI list, not on
        // the server, so the queue reaches size 2 while the server count stays at 1.
        tracker.getTracker();
        tracker.getTracker();
        assertTrue(Device.runUntil(() -> EmApplication.getInstance().getURIArrayList().size() == 2, 20000));
        for (String queued : EmApplication.getInstance().getURIArrayList()) {
            assertTrue(queued, queued.contains("content%3DHomeworkFragment") && queued.contains("sk=TRACKER_APP_ID_PLACEHOLDER"));
        }
        assertEquals(1, hits().length());

        // Restoring the network alone does not resend anything. The CONNECTIVITY_ACTION broadcast
        // is what tells the app the network is back. The server count then goes 1 + 2 = 3, and the
        // queue empties.
        network.setActiveNetworkInfo(online);
        Device.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Device.runUntil(() -> hits().length() == 3, 20000));
        assertTrue(Device.runUntil(() -> EmApplication.getInstance().getURIArrayList().isEmpty(), 5000));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void calendarViewDrawsEveryDayOfEachMonthAtItsTextSizeOnADenseScreen() {
        // Locale.setDefault is JVM-wide, so the old default is saved here and restored in the
        // finally block; otherwise it would carry into later tests.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);   // weeks start on Monday, and a first week needs four days
        try {
            LivCalendarView calendar = new LivCalendarView(Robolectric.buildActivity(Activity.class).setup().get());
            float dateSize = Device.app().getResources().getDimension(R.dimen.date_text_size);
            // The view's layout is read by position. Child 0 is the month picker (its child 1 is
            // the month label, its child 2 is the next-month button). Child 1 holds the weekday
            // header. Child 2 holds the date grids.
            ViewGroup picker = (ViewGroup) calendar.getChildAt(0);
            ViewGroup dates = (ViewGroup) calendar.getChildAt(2);
            assertEquals(Device.app().getResources().getDimension(R.dimen.month_text_size), ((TextView) picker.getChildAt(1)).getTextSize(), 0.01);
            TextView weekday = (TextView) ((ViewGroup) ((ViewGroup) calendar.getChildAt(1)).getChildAt(0)).getChildAt(0);
            assertEquals(dateSize, weekday.getTextSize(), 0.01);
            for (int m = 0; m < 12; m++) {   // each month of this year, some of which start on a Friday to Sunday
                // The last child of the dates container is taken as the grid of the month now
                // shown.
                ViewGroup grid = (ViewGroup) dates.getChildAt(dates.getChildCount() - 1);
                int days = 0;
                for (int row = 0; row < grid.getChildCount(); row++) {
                    ViewGroup week = (ViewGroup) grid.getChildAt(row);
                    for (int cell = 0; cell < week.getChildCount(); cell++) {
                        // Only TextView cells are counted as days; other cells in a week row are
                        // skipped. The days must then be numbered 01, 02, … in order.
                        if (week.getChildAt(cell) instanceof TextView) {
                            days++;
                            assertEquals(String.format("%02d", days), ((TextView) week.getChildAt(cell)).getText().toString());
                            assertEquals(dateSize, ((TextView) week.getChildAt(cell)).getTextSize(), 0.01);
                        }
                    }
                }
                // getCurrentMonth() is zero-based here, so 1 is added for YearMonth. For example,
                // 1 gives February, whose length is 28 or 29 depending on the year taken from
                // Calendar.
                YearMonth month = YearMonth.of(Calendar.getInstance().get(Calendar.YEAR), calendar.getCurrentMonth() + 1);
                assertEquals(month.toString(), month.lengthOfMonth(), days);
                picker.getChildAt(2).performClick();   // the next month
            }
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void pushOfAFollowedFeedPostsANotificationThatOpensMain() {
        // Registers the device for feed 1101, which makes 1101 the followed feed in the checks
        // below.
        new AppSteps().registered(1101);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE));
        MyFcmListenerService service = Robolectric.setupService(MyFcmListenerService.class);
        Map<String, String> data = new HashMap<>();
        data.put("alert", "Sports day moves to Friday");
        data.put("feedID", "2201");  // not followed
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(0, notifications.size());

        // The same map is reused. The stub RemoteMessage copies its map when built, so changing
        // feedID does not alter the first message.
        data.put("feedID", "1101");
        service.onMessageReceived(new RemoteMessage(data));
        // Index 0 is the only notification, since the unfollowed feed posted none.
        Notification notification = notifications.getNotification(0);
        assertEquals("Sports day moves to Friday", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intent of the notification's PendingIntent is what a tap would start, so its
        // component must be MainActivity.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void tokenRefreshStoresTheTokenAndUpdatesTheUser() {
        AppSteps steps = new AppSteps();
        steps.registered(1101);
        // The broadcast count before the refresh, so that await looks only at broadcasts sent
        // because of onTokenRefresh.
        int from = steps.broadcasts.size();
        Robolectric.setupService(MyInstanceIDListenerService.class).onTokenRefresh();
        // The stub FirebaseInstanceId keeps one random token per process. The stored registration
        // id must therefore equal it exactly.
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                SharedPreferencesManager.getInstance(Device.app()).getRegistrationId());
        assertTrue(steps.await(2, from).getBooleanExtra("PROCESSOR_STATUS", false));
    }

    @Test
    public void legacyCloudMessageIsHandedToGoogleCloudService() {
        // The app is granted the legacy cloud messaging sender permission before the broadcast is
        // sent.
        shadowOf(Device.app()).grantPermissions("com.google.android.c2dm.permission.SEND");
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(Device.app().getPackageName()).putExtra("alert", "School closes early");
        Device.app().sendBroadcast(push);
        // Idling the main looper runs the broadcast's receiver, so the service start has happened
        // before it is peeked.
        shadowOf(Looper.getMainLooper()).idle();
        // peekNextStartedService only looks at the next started service intent; it does not remove
        // it.
        Intent started = shadowOf(Device.app()).peekNextStartedService();
        assertEquals(GoogleCloudService.class.getName(), started.getComponent().getClassName());
        assertEquals("School closes early", started.getStringExtra("alert"));
    }
}
