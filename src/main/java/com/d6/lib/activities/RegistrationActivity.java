/*
 * Runs the registration screen, which collects an email and a name, saves them through
 * SharedPreferencesManager and then moves on to FeedActivity, or goes straight to MainActivity.
 * onCreate styles the screen from the application Settings: the logo, the colour and a link to the
 * app URL. It then wires the sign-in and skip buttons and decides whether this screen should stay
 * open at all. If Settings turn registration off, the stored email and name are cleared and
 * MainActivity opens at once. If the user has already registered and needs no authentication, the
 * user is also forwarded. onResume reloads the stored registration id into regID.
 */
package com.d6.lib.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Settings;
import com.d6.lib.utils.SharedPreferencesManager;

import em.app.tracker.EmTracker;

import java.util.concurrent.atomic.AtomicInteger;

public class RegistrationActivity extends Activity {
    private static final String DEFAULT_USER_NAME = "USER NAME";
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    public static final String PROPERTY_RED_ID = "PROPERTY_RED_ID";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String PROPERTY_APP_VERSION = "PROPERTY_APP_VERSION";
    private Button buttonSignIn;
    private View buttonSkip;
    private TextView appName;
    private ImageView logo;
    private TextView link;
    private View container;
    private EditText editEmail;
    private EditText editName;

    /**
     * Tag used on log messages.
     */
    final public String TAG = "REGISTRATION_ACTIVITY";
    private DaoSession daoSession;

    private SharedPreferencesManager sharedPreferencesManager;

    public SharedPreferencesManager sharedPref;
    public AtomicInteger atomicInteger = new AtomicInteger();
    public Context context;

    private String regID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String AppName = "school-communicator";
        String ViewName = "RegistrationActivity";
        String sCode = "YOUR_TRACKER_SITE_CODE";
        // Builds a tracker from the application context with fixed app and view names, so each
        // screen that does this reports under its own view name.
        EmTracker tracker = EmTracker.getInstance(getApplicationContext(), "com.d6",AppName,ViewName,sCode,false);
        tracker.getTracker();
        ApplicationInfo ai = null;
        try {
            ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Bundle aBundle = ai.metaData;
        setContentView(R.layout.activity_registration);


        // Uses the activity context here, then is reassigned from the application context just
        // before the already-registered check at the end of onCreate.
        sharedPreferencesManager = SharedPreferencesManager.getInstance(this);
        daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
        logo = (ImageView) findViewById(R.id.registration_activity_logo);
        appName = (TextView) findViewById(R.id.registration_activity_app_name);
        container = findViewById(R.id.registration_activity_background);
        editEmail = (EditText) findViewById(R.id.edit_email);
        editName = (EditText) findViewById(R.id.edit_username);
        buttonSkip = findViewById(R.id.button_skip);
        final Settings settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();
        logo.setImageDrawable(settings.getLogoDrawable(getResources()));
        appName.setText(getString(R.string.d6_communicator));
        link = (TextView) findViewById(R.id.link);
        // Only the host part of the configured URL is shown, with no scheme or path; tapping the
        // link opens the full URL in a viewer.
        link.setText(Uri.parse(settings.getAppUrl()).getHost());
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(settings.getAppUrl()));
                startActivity(i);
            }
        });
        // Color.parseColor throws IllegalArgumentException when the settings colour is not a
        // format it accepts, such as "#RRGGBB", and that would stop onCreate.
        link.setTextColor(Color.parseColor(settings.getColor()));
        buttonSignIn = (Button) findViewById(R.id.button_sign_in);
        buttonSignIn.setBackgroundColor(Color.parseColor(settings.getColor()));
        buttonSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = editEmail.getText().toString();
                String name = editName.getText().toString();

                // The email is checked first, so when both fields are invalid only the email popup
                // appears.
                if (!validateEmail(email)) {
                    popup(getResources().getString(R.string.invalid_email_title), getResources().getString(R.string.invalid_email));
                } else if (!validateName(name)) {
                    popup(getResources().getString(R.string.invalid_name_title), getResources().getString(R.string.invalid_name));
                } else {
                    sharedPreferencesManager.setUserEmail(email);
                    sharedPreferencesManager.setUserName(name);
                    // Clearing needsAuth means the already-registered check at the end of onCreate
                    // forwards to MainActivity the next time this screen opens.
                    sharedPreferencesManager.setNeedsAuth(false);
                    Intent intent = new Intent(getApplicationContext(), FeedActivity.class);
                    startActivity(intent);
                    // finish removes this screen from the back stack, so Back from FeedActivity
                    // does not return to the form.
                    finish();
                }
            }
        });
        // The skip button is hidden before the early return below, so it stays hidden even when
        // registration is enabled but skipping is not allowed.
        if (!settings.getRegistrationSkip()) {
            buttonSkip.setVisibility(View.GONE);
        }
        // With registration off, the stored email and name become empty strings. The return ends
        // onCreate, so the already-registered check cannot start MainActivity a second time.
        if (!settings.getRegistrationEnabled()) {
            sharedPreferencesManager.setUserEmail("");
            sharedPreferencesManager.setUserName("");
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping stores empty strings rather than leaving earlier values, so an
                // unregistered user carries no previous identity.
                sharedPreferencesManager.setUserEmail("");
                sharedPreferencesManager.setUserName("");
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        sharedPreferencesManager = SharedPreferencesManager.getInstance(getApplicationContext());
        // Both conditions must hold: a user who registered but still needs authentication stays on
        // this screen.
        if (sharedPreferencesManager.hasRegistered() && !sharedPreferencesManager.needsAuth()) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * @param name
     * @return Whether a valid name has been entered.
     */
    private boolean validateName(String name) {
        // Any non-empty string passes, including one made only of spaces, such as "  ", whose
        // length is 2.
        return name != null && name.length() > 0;
    }

    /**
     * @param email
     * @return Whether a valid email has been entered.
     */
    private boolean validateEmail(String email) {
        // matches() requires the whole string to fit Android's email pattern, so trailing text
        // fails, and a null email returns false.
        return email != null ? Patterns.EMAIL_ADDRESS.matcher(email).matches() : false;
    }

    /**
     * Show a popup with a title and message.
     *
     * @param title
     * @param message
     */
    private void popup(String title, String message) {
        // The dialog is bound to this activity and has one positive button that only dismisses it,
        // so the user stays on the form to correct the input.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, from whichever manager instance onCreate assigned last.
        regID = sharedPreferencesManager.getRegistrationId();
    }
}
