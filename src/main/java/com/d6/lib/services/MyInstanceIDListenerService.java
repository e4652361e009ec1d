/*
 * Reacts to a Firebase instance ID token refresh by saving the new token in
 * SharedPreferencesManager and sending every active UserFeed to DataServiceHelper.updateUser.
 * onTokenRefresh must set daoSession and sharedPreferencesManager before calling
 * sendRegistrationToServer, because that method reads both fields.
 */
package com.d6.lib.services;

import android.util.Log;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.UserFeed;
import com.d6.lib.utils.SharedPreferencesManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.ArrayList;
import java.util.List;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    public static String TAG = "FBListener";

    private DaoSession daoSession;
    private SharedPreferencesManager sharedPreferencesManager;

    @Override
    public void onTokenRefresh() {

        daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
        sharedPreferencesManager = SharedPreferencesManager.getInstance(getApplicationContext());

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Stores the token and updates all active user feeds with it.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        String msg = "Device was registered with " + token;

        sharedPreferencesManager.setRegistrationId(token);

        // Only feeds flagged active are included, and the query result is copied into a new
        // ArrayList before it is passed on.
        List<UserFeed> userFeeds = daoSession.getUserFeedDao().queryBuilder()
                .where(UserFeedDao.Properties.Active.eq(true))
                .list();

        DataServiceHelper.getInstance(getApplicationContext())
                .updateUser(new ArrayList<UserFeed>(userFeeds));

        Log.i(TAG, msg);
    }
}
