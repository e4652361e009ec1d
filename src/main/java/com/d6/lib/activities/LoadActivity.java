/*
 * Startup screen that loads settings and then routes to the next activity. It reads sender_id and
 * appType from the manifest metadata, loads global settings, and jumps ahead at once when settings
 * are already cached. It then sets crash-report user details from shared preferences, or registers
 * feeds on a first launch when the database already exists. Between onStart and onStop it listens
 * for local "DATA_INTENT" broadcasts. Received or up-to-date settings finish loading. A failure
 * shows a dialog, then clears stored settings and feeds and closes.
 */
package com.d6.lib.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Settings;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.receivers.SettingsBroadcastListener;
import com.d6.lib.services.DataServiceHelper;
import com.d6.lib.services.InstallationServiceHelper;
import com.d6.lib.utils.SharedPreferencesManager;

import io.fabric.sdk.android.Fabric;

import java.io.File;

public class LoadActivity extends Activity {
    private D6CommunicatorApplication application;
    private DaoSession daoSession;
    private DataServiceBroadcastReceiver receiver;

    private boolean hasFeeds = false;
    private boolean firstTime = false;
    private SharedPreferencesManager sharedPreferencesManager;
    private String regID;

    private String senderId = "";
    private String appType = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_load);

        ApplicationInfo appInfo = null;
        try {
            appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // appInfo is only assigned when the package lookup succeeds.
        Bundle meta = appInfo.metaData;
        senderId = meta.getString("sender_id");
        appType = meta.getString("appType");

        DataServiceHelper dataServiceHelper = DataServiceHelper.getInstance(getApplicationContext());
        dataServiceHelper.loadGlobalSettings();

        application = (D6CommunicatorApplication) getApplication();
        application.loadGlobalSettings();

        if (application.getApplicationSettings() != null) {
            application.setLanguage(application.getApplicationSettings().getDefaultLang());
            // onCreate keeps running after this call, so the setup below still executes on this
            // path as well.
            finishLoading();
        }

        daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
        sharedPreferencesManager = SharedPreferencesManager.getInstance(getApplicationContext());


        if (checkForPlayServices()) {
            registerInBackground();
        }

        // Crash-report user details are set unless this is the first launch and the database file
        // exists; only in that case are feeds registered instead.
        if (!sharedPreferencesManager.isFirstTime() || !doesDatabaseExist(getApplication(), "d6school")) {
            Crashlytics.setUserIdentifier(sharedPreferencesManager.getRegistrationId());
            Crashlytics.setUserName(sharedPreferencesManager.getUserName());
            Crashlytics.setUserEmail(sharedPreferencesManager.getUserEmail());
        } else {
            InstallationServiceHelper installationServiceHelper = InstallationServiceHelper.getInstance(getApplicationContext());
            installationServiceHelper.registerFeeds();
        }

        receiver = new DataServiceBroadcastReceiver();
        // The listener runs on broadcasts delivered while the receiver is registered, that is,
        // from onStart until onStop or fail.
        receiver.setSettingsBroadcastListener(new SettingsBroadcastListener() {

            @Override
            public void onSettingsRecieved() {

                // Settings are reloaded into the application before being read, so the new default
                // language is applied before the next screen opens.
                application.loadGlobalSettings();

                Settings settings = application.getApplicationSettings();
                application.setLanguage(settings.getDefaultLang());
                finishLoading();
            }

            @Override
            public void onSettingsUpToDate() {
                finishLoading();
            }

            @Override
            public void onSettingsFailed() {
                AlertDialog alertDialog = new AlertDialog.Builder(LoadActivity.this).create();
                alertDialog.setTitle("Error");
                alertDialog.setMessage("There was a problem connecting to the server.");
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        fail();
                    }
                });
                alertDialog.show();
            }
        });
    }

    private void finishLoading() {
        Intent intent;
        // Only an appType of "school", matched case-insensitively, goes to the splash screen; null
        // or any other value goes to registration.
        if (appType != null && appType.equalsIgnoreCase("school")) {
            intent = new Intent(this.getApplicationContext(), SplashscreenActivity.class);
        } else {
            intent = new Intent(this.getApplicationContext(), RegistrationActivity.class);
        }
        startActivity(intent);
        // Finishing removes this loading screen, so back navigation from the next screen does not
        // return here.
        finish();
    }

    @Override
    protected void onStart() {
        // Registering in onStart and unregistering in onStop means broadcasts sent while the
        // activity is stopped are not handled here.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(
                receiver, new IntentFilter("DATA_INTENT"));
        super.onStart();
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(receiver);
        super.onStop();
    }

    private static boolean doesDatabaseExist(ContextWrapper context, String dbName) {
        // Checks only that the database file exists at the context's database path; the database
        // is not opened.
        File dbFile = context.getDatabasePath(dbName);
        return dbFile.exists();
    }


    /**
     * Deleting all settings and feeds means the cached-settings check at the top of onCreate fails
     * on the next launch.
     */
    private void fail() {
        ((D6CommunicatorApplication) getApplication()).getDaoSession().getSettingsDao().deleteAll();
        ((D6CommunicatorApplication) getApplication()).getDaoSession().getFeedDao().deleteAll();
        LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(receiver);
        finish();
    }

    private boolean checkForPlayServices() {
        return true;
    }

    /**
     * Gets the stored registration id.
     *
     * @return registration id, or empty string if none is stored.
     */
    public String getRegistrationId(Context context) {
        // An empty stored id is returned as the empty string, and any other value is returned
        // unchanged.
        String registrationId = sharedPreferencesManager.getRegistrationId();
        if (registrationId.isEmpty()) {
            return "";
        }
        return registrationId;
    }

    /**
     * Starts a background task; it currently performs no registration.
     */
    public void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return "";
            }
        }.execute(null, null, null);
    }

}
