/*
 * Receives Firebase Cloud Messaging messages and turns data payloads into a local notification.
 * onMessageReceived passes the data map to buildAlert, which reads the alert text and feedID,
 * looks the feed up in the local database and posts a notification only if that feed is stored. A
 * notification payload is only logged. The notification uses the same title, icons, default sound
 * and tap target as the one built in GoogleCloudService.
 */
package com.d6.lib.services;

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
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    public String message;

    private static final String FEEDID = "feedID";

    private SharedPreferencesManager pref;
    private ImageLoader imageLoader;
    private static final String contentProvider = "alert";
    private PendingIntent contentIntent;
    private Uri notificationTone;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // A message may carry both payload kinds and each is checked on its own; an empty data
            // map produces no alert.
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            buildAlert(remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Shows a notification with the received FCM message if its feed is known.
     *
     * @param msgArray FCM message data received.
     */
    public void buildAlert(Map<String,String> msgArray) {

        // This local variable shadows the public message field, which this class never assigns; a
        // missing key gives null text.
        String message = msgArray.get("alert");
        String feedID = msgArray.get(FEEDID);
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        FeedDao feedDao = ((D6CommunicatorApplication) getApplication()).getDaoSession().getFeedDao();
        // The feedID string is compared with the Identifier property; zero matches means the
        // message is dropped without any notification.
        List<Feed> feeds = feedDao.queryBuilder()
                .where(FeedDao.Properties.Identifier.eq(feedID))
                .list();

        if (!feeds.isEmpty()) {
            contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);

            notificationTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The title comes from a string resource and the body is the raw alert text;
            // auto-cancel removes the notification once it is tapped.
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
            // The fixed id 0 is the same one GoogleCloudService uses, so any new alert replaces
            // whichever one is currently shown.
            notificationManager.notify(0, notification);
        }
    }
}
