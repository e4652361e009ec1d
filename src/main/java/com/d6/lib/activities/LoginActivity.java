/*
 * Shows a login form for one feed and reports the server's verdict to the caller. A tap hides any
 * old message, shows the progress bar, disables the button and passes the typed username and
 * password, with the feed's identifier and uuid, to DataServiceHelper.authenticate. The outcome
 * comes back later through the callbacks set on a DataServiceBroadcastReceiver. Success finishes
 * with RESULT_OK, while failure or denial restores the form through showMessage. The receiver
 * listens for "DATA_INTENT" only between onStart and onStop.
 */
package com.d6.lib.activities;

import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Feed;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.receivers.AuthenticateBroadcastReceiver;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.services.DataServiceHelper;

/**
 * Asks for the username and password of a secure feed and answers RESULT_OK once the server accepts them.
 */
public class LoginActivity extends ActionBarActivity {

    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
    private UserFeed userFeed;
    private EditText editUsername;
    private EditText editPassword;
    private TextView message;
    private Button buttonLogin;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Set first so that leaving by back, or any exit before a success callback, hands
        // RESULT_CANCELED to the caller.
        setResult(Activity.RESULT_CANCELED);

        // The starting intent must carry a serialized UserFeed under "userFeed"; if it is missing,
        // userFeed is null and the next line throws.
        userFeed = (UserFeed) getIntent().getSerializableExtra("userFeed");
        DaoSession daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
        // The Feed row is read only for its title; greenDAO's load returns null when no row has
        // that identifier.
        Feed feed = daoSession.getFeedDao().load(userFeed.getIdentifier());

        Settings settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();
        // The settings color must be a string Color.parseColor accepts, such as "#RRGGBB", or it
        // throws.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getColor())));
        getSupportActionBar().setTitle(R.string.scr_login_title);

        ((TextView) findViewById(R.id.login_feed_name)).setText(feed.getTitle());
        editUsername = (EditText) findViewById(R.id.login_username);
        editPassword = (EditText) findViewById(R.id.login_password);
        message = (TextView) findViewById(R.id.login_message);
        progress = (ProgressBar) findViewById(R.id.login_progress);
        buttonLogin = (Button) findViewById(R.id.login_button);
        buttonLogin.setBackgroundColor(Color.parseColor(settings.getColor()));
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                // Disabling the button keeps a second tap from sending another request while one
                // is pending; showMessage enables it again.
                buttonLogin.setEnabled(false);
                DataServiceHelper.getInstance(getApplicationContext()).authenticate(userFeed.getIdentifier(),
                        editUsername.getText().toString(), editPassword.getText().toString(), userFeed.getUuid());
            }
        });

        dataServiceBroadcastReceiver = new DataServiceBroadcastReceiver();
        dataServiceBroadcastReceiver.setAuthenticateBroadcastReceiver(new AuthenticateBroadcastReceiver() {
            @Override
            public void onAuthenticatedSuccessful() {
                // RESULT_OK replaces the cancel set in onCreate and is set before finish so the
                // caller receives it.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onAuthenticatedFailure() {
                showMessage(R.string.scr_login_failure);
            }

            @Override
            public void onAuthenticatedDenied() {
                showMessage(R.string.scr_login_denied);
            }
        });
    }

    /**
     * Undoes the busy state entered on a tap so the user can retry, and shows the given string
     * resource.
     */
    private void showMessage(int resId) {
        progress.setVisibility(View.GONE);
        buttonLogin.setEnabled(true);
        message.setText(resId);
        message.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so a reply broadcast while the screen is
        // stopped does not reach these callbacks.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(dataServiceBroadcastReceiver, new IntentFilter("DATA_INTENT"));
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(dataServiceBroadcastReceiver);
        super.onStop();
    }
}
