/*
 * Registers the device for the first stored feed, loads its content and then hands over to
 * MainActivity. A single UserFeed is built with a random UUID. If the feed is secure,
 * LoginActivity has to succeed first, and registration starts from onActivityResult. Results come
 * back as local broadcasts on "DATA_INTENT". The receiver gets them only between onStart and
 * onStop. A successful registration starts a content load for all stored user feeds. When the
 * content is loaded MainActivity opens, and any failure just finishes this activity.
 */
package com.d6.lib.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Feed;
import com.d6.lib.models.UserFeed;
import com.d6.lib.receivers.ContentBroadcastListener;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.receivers.RegistrationBroadcastListener;
import com.d6.lib.services.DataServiceHelper;
import com.d6.lib.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.UUID;

public class AutoRegisterActivity extends Activity {

    private DaoSession daoSession;
    private DataServiceHelper dataServiceHelper;
    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
    /**
     * Holds only the one userFeed; onActivityResult reuses it, so it has to be built before the
     * login screen starts.
     */
    private ArrayList<UserFeed> userFeedArrayList;
    private SharedPreferencesManager sharedPreferencesManager;
    private UserFeed userFeed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up the window layout
        setContentView(R.layout.activity_load);

        daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();

        dataServiceHelper = DataServiceHelper.getInstance(getApplicationContext());
        // Created here but registered only in onStart; both listeners are attached later in
        // onCreate, so they are in place before any broadcast can arrive.
        dataServiceBroadcastReceiver = new DataServiceBroadcastReceiver();

        //load the auto feed
        Feed autoFeed = daoSession.getFeedDao().loadAll().get(0);

        //set up a basic user feed object and set the feed
        userFeed = new UserFeed(autoFeed.getIdentifier());
        // A new random UUID is made on every run of this activity, so each registration attempt
        // uses a fresh identity.
        userFeed.setUuid(UUID.randomUUID().toString());
        userFeed.setFeed(autoFeed);
        userFeed.setSynced(false);
        userFeed.setActive(true);
        userFeed.setSerial(-1l);

        //store it to an array list
        userFeedArrayList = new ArrayList<>();
        userFeedArrayList.add(userFeed);

        //attempt to register
        if (autoFeed.getSecure()) {

            Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
            loginIntent.putExtra("userFeed", userFeed);
            // The user feed goes to the login screen as an extra; the request code 1 is not
            // checked when the result comes back.
            startActivityForResult(loginIntent, 1);

        } else {

            // Non-secure feeds register at once; the outcome arrives as a broadcast once onStart
            // has registered the receiver.
            dataServiceHelper.registerFeeds(userFeedArrayList);
        }

        // The registration listener below uses this to set the needs-auth flag.
        sharedPreferencesManager = SharedPreferencesManager.getInstance(this);

        /**
         * Set up a listener for this registration
         */
        dataServiceBroadcastReceiver.setRegistrationBroadcastListener(new RegistrationBroadcastListener() {
            @Override
            public void onRegistrationSuccessful() {

                // Content is loaded for every UserFeed row in the database, not only the one just
                // registered.
                dataServiceHelper.loadAllContent(new ArrayList<>(((D6CommunicatorApplication) getApplication()).getDaoSession().getUserFeedDao().queryBuilder().list()));

            }

            @Override
            public void onRegistrationPartiallySuccessful() {
                // Partial success ends here without loading content or opening the main screen.
                finish();
            }

            @Override
            public void onRegistrationFailure() {
                finish();
            }

            @Override
            public void onDeregistrationSuccessful() { }

            @Override
            public void onDeregistrationFailure() { }

            @Override
            public void onAmadeusRegistrationFailure(String amadeusResult) {
                // Marks that authentication is needed and passes the result string to
                // WebviewActivity as "DATA" before closing.
                Log.i("ARA", amadeusResult);
                sharedPreferencesManager.setNeedsAuth(true);
                Intent intent = new Intent(getApplicationContext(), WebviewActivity.class);
                intent.putExtra("DATA", amadeusResult);
                startActivity(intent);
                finish();
            }
        });

        //register for callback when all content is loaded
        dataServiceBroadcastReceiver.setContentBroadcastListener(new ContentBroadcastListener() {
            @Override
            public void onContentLoaded() {

                launchMainActivity();

            }

            @Override
            public void onContentLoadFailed() {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including the cancel from a back press, ends the flow
        // without registering.
        if (resultCode == RESULT_OK) {
            dataServiceHelper.registerFeeds(userFeedArrayList);
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        //bind to local broadcaster to recieve messages
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(dataServiceBroadcastReceiver, new IntentFilter("DATA_INTENT"));
    }

    @Override
    protected void onStop() {

        //unregister from receiving messages
        LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(dataServiceBroadcastReceiver);

        super.onStop();
    }

    /**
     * Launch the main activity and kill this activity. The main activity will be in control of filtering the multiple feeds
     */
    private void launchMainActivity() {
        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(mainIntent);
        // Finishing keeps this screen off the back stack, so pressing back from the main screen
        // does not run registration again.
        finish();
    }
}
