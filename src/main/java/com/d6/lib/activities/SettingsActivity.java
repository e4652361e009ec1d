/*
 * Lets the user change the language and the push notification setting, and opens the channel,
 * grade and about screens. Each choice is written at once through SharedPreferencesManager. Every
 * edit, including a child screen that returns RESULT_OK, calls setChanged, which raises the
 * changed flag and sets RESULT_OK. Leaving by the up button or by back calls sendChanges, which,
 * only when the flag is up, passes all active UserFeeds to DataServiceHelper.updateUser and lowers
 * the flag.
 */
package com.d6.lib.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.Settings;
import com.d6.lib.services.DataServiceHelper;
import com.d6.lib.utils.Lang;
import com.d6.lib.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Language, push notifications and the channel and grade subscriptions. Answers RESULT_OK after a change,
 * once the change has been sent to the server.
 */
public class SettingsActivity extends ActionBarActivity {
    /**
     * Request codes for the two child screens started for a result; onActivityResult does not tell
     * them apart.
     */
    private static final int REQUEST_CHANNELS = 2;
    private static final int REQUEST_GRADES = 3;

    private DaoSession daoSession;
    private SharedPreferencesManager sharedPreferencesManager;
    /**
     * Raised by setChanged and lowered once sendChanges has sent, so the server is told only when
     * something changed.
     */
    private boolean changed = false;
    /**
     * Spinner position of the current language, compared in onItemSelected so that reselecting it
     * does nothing.
     */
    private int selectedLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Settings settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getColor())));
        getSupportActionBar().setTitle(R.string.scr_settings_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setResult(Activity.RESULT_CANCELED);

        daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
        sharedPreferencesManager = SharedPreferencesManager.getInstance(getApplicationContext());

        // the languages the server offers
        final ArrayList<com.d6.lib.models.Lang> languages = new ArrayList<>(daoSession.getLangDao().loadAll());
        ArrayAdapter<com.d6.lib.models.Lang> languageAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, languages);
        languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner languageSpinner = (Spinner) findViewById(R.id.settings_language);
        languageSpinner.setAdapter(languageAdapter);
        // The stored choice is encoded to a language code, wrapped in a Locale and looked up in
        // the list loaded above to find the starting position.
        selectedLanguage = Lang.findPositionInArray(languages, new Locale(Lang.encodeLang(sharedPreferencesManager.getLanguageChoice())));
        // Passing false sets the position without animation; if the spinner then reports this same
        // position, the check below ignores it, so opening the screen is not counted as a change.
        languageSpinner.setSelection(selectedLanguage, false);
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, with selectedLanguage 1, a report of position 1 is ignored, while
                // position 2 stores 2 and switches the language to that entry's locale.
                if (position != selectedLanguage) {
                    selectedLanguage = position;
                    setLanguage(Lang.decodeLang(languages.get(position).getLocale()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        CheckBox pushCheckBox = (CheckBox) findViewById(R.id.settings_push);
        // Push state is stored as an int; only 1 shows as checked.
        pushCheckBox.setChecked(sharedPreferencesManager.getPushNotification() == 1);
        pushCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreferencesManager.setPushNotification(isChecked ? 1 : 0);
                setChanged();
            }
        });

        findViewById(R.id.settings_channels).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(), ChannelActivity.class), REQUEST_CHANNELS);
            }
        });

        findViewById(R.id.settings_grades).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(), GradeActivity.class), REQUEST_GRADES);
            }
        });

        findViewById(R.id.settings_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), AboutActivity.class));
            }
        });
    }

    /**
     * Stores the language choice and switches the app's locale to it.
     */
    private void setLanguage(int language) {
        sharedPreferencesManager.setLanguageChoice(language);
        Locale locale = new Locale(Lang.encodeLang(language));
        Locale.setDefault(locale);
        // A fresh Configuration with only the locale set is applied to the application's
        // resources, so strings loaded afterwards use the new language; views already on this
        // screen are not reloaded here.
        Configuration config = new Configuration();
        config.locale = locale;
        getApplicationContext().getResources().updateConfiguration(config,
                getApplicationContext().getResources().getDisplayMetrics());
        setChanged();
    }

    /**
     * The result stays RESULT_OK even after sendChanges lowers the flag, so the caller still
     * learns that something changed.
     */
    private void setChanged() {
        changed = true;
        setResult(Activity.RESULT_OK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK from a child counts, whatever the request code.
        if (resultCode == RESULT_OK) {
            setChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Sent before finish so the up button, like back, never drops a pending change.
            sendChanges();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        sendChanges();
        super.onBackPressed();
    }

    /**
     * Sends the new choices and subscriptions to every active feed, if anything changed.
     */
    private void sendChanges() {
        if (changed) {
            // Only active UserFeeds are sent; the query result is copied into a new ArrayList.
            DataServiceHelper.getInstance(getApplicationContext()).updateUser(new ArrayList<>(
                    daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list()));
            // Lowering the flag means a later exit sends nothing unless a new change occurs.
            changed = false;
        }
    }
}
