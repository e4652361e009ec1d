/*
 * Shows a status-bar alert for a push message that carries an alert text and a feed identifier.
 * onHandleIntent only logs. showNotification screens an intent and hands it to buildAlert, which
 * looks the feed up in the local database and posts a notification only when that feed is stored.
 * The last alert text is kept in the public message field.
 */
package com.d6.lib.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.android.volley.toolbox.ImageLoader;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.activities.MainActivity;
import com.d6.lib.daos.FeedDao;
import com.d6.lib.models.Feed;
import com.d6.lib.utils.SharedPreferencesManager;

import java.util.List;

public class GoogleCloudService extends IntentService {
    private static String TAG = "GoogleCloudService";
    public String message;

    private static final String FEEDID = "feedID";

    private SharedPreferencesManager pref;
    private ImageLoader imageLoader;
    private static final String contentProvider = "alert";
    private PendingIntent contentIntent;
    private Uri notificationTone;

    public GoogleCloudService() {
        this(TAG);
    }

    public GoogleCloudService(String name) {
        super(name);
        Log.i(TAG,"GOOGLE CLOUD SERVICE CONSTRUCTOR CALLED");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG,"ONHANDLE INTENT CALLED");
    }

    /**
     * Calls buildAlert only when the intent, its extras and a non-empty alert extra all exist, so
     * buildAlert can read the extras without null checks.
     */
    private void showNotification(Intent intent) {
        if (intent != null) {
            if(intent.getExtras() != null) {
                if(intent.getExtras().getString("alert") != null){
                    if(!intent.getExtras().getString("alert").isEmpty()){
                        buildAlert(intent);
                    }
                }

            }
        }
    }

    /**
     * The feedID extra is matched against stored Feed identifiers; a missing or unknown feed means
     * no notification is posted.
     */
    public void buildAlert(Intent intent) {

        message = intent.getExtras().getString("alert");
        String feedID = intent.getExtras().getString(FEEDID);

        FeedDao feedDao = ((D6CommunicatorApplication) getApplication()).getDaoSession().getFeedDao();
        List<Feed> feeds = feedDao.queryBuilder()
                .where(FeedDao.Properties.Identifier.eq(feedID))
                .list();

        if (!feeds.isEmpty()) {
            Feed feed = feeds.get(0);
            String imageUrl = feed.getImageURL();

            // Tapping opens MainActivity; with the same request code 0 and intent, repeated calls
            // get back the same PendingIntent.
            contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);

            notificationTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Notification notification =
                    new NotificationCompat.Builder(this)
                            .setContentTitle(getResources().getString(R.string.gcm_heading_alert))
                            .setContentText(message)
                            .setContentIntent(contentIntent)
                            .setSmallIcon(R.drawable.alert_blue)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.alert_blue))
                            .setSound(notificationTone)
                            .setAutoCancel(true)
                            .build();

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The notification id is fixed at 0, so each new alert replaces the one already shown
            // instead of stacking.
            notificationManager.notify(0, notification);
        }
    }
}
