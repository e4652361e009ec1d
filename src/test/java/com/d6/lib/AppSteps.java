package com.d6.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.UserFeed;
import com.d6.lib.services.DataServiceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertTrue;

/** The steps a user's actions start, driven through the app's own DataServiceHelper; shared by the tests. */
public class AppSteps {

    /** Every DATA_INTENT broadcast the app sends, in order. */
    public final List<Intent> broadcasts = new ArrayList<>();

    public AppSteps() {
        LocalBroadcastManager.getInstance(Device.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("DATA_INTENT"));
    }

    public static D6CommunicatorApplication app() {
        return (D6CommunicatorApplication) Device.app();
    }

    public static DaoSession dao() {
        return app().getDaoSession();
    }

    public static DataServiceHelper helper() {
        return DataServiceHelper.getInstance(Device.app());
    }

    /** The first broadcast for a request code after index from, waiting up to 20 s; null if none came. */
    public Intent await(int request, int from) {
        final int[] found = {-1};
        Device.runUntil(() -> {
            for (int i = from; i < broadcasts.size(); i++) {
                if (broadcasts.get(i).getIntExtra("DATA_REQUEST", -1) == request) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 20000);
        return found[0] < 0 ? null : broadcasts.get(found[0]);
    }

    /** Asks for a request and waits for its broadcast; true when it reported success. */
    public boolean call(int request, Runnable ask) {
        int from = broadcasts.size();
        ask.run();
        Intent result = await(request, from);
        return result != null && result.getBooleanExtra("PROCESSOR_STATUS", false);
    }

    public void settings() {
        assertTrue("settings", call(20, () -> helper().loadGlobalSettings()));
        app().loadGlobalSettings();
    }

    public void feeds(long country, long region) {
        assertTrue("feeds", call(0, () -> helper().loadFeeds(country, region)));
    }

    /** A user feed as FeedActivity makes it when a feed is selected. */
    public static UserFeed newUserFeed(long id) {
        UserFeed userFeed = dao().getUserFeedDao().load(id);
        if (userFeed == null) {
            userFeed = new UserFeed(id);
            userFeed.setUuid(UUID.randomUUID().toString());
            userFeed.setFeed(dao().getFeedDao().load(id));
        }
        userFeed.setActive(true);
        userFeed.setSerial(-1L);
        return userFeed;
    }

    /** Settings, the feed directory of South Africa, and registration on those feeds. */
    public void registered(long... ids) {
        settings();
        feeds(1, 11);
        feeds(1, 12);
        ArrayList<UserFeed> list = new ArrayList<>();
        for (long id : ids) {
            list.add(newUserFeed(id));
        }
        assertTrue("register", call(2, () -> helper().registerFeeds(list)));
    }

    public static ArrayList<UserFeed> activeUserFeeds() {
        return new ArrayList<>(dao().getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list());
    }

    public boolean sync() {
        return call(1, () -> helper().loadAllContent(activeUserFeeds()));
    }
}
