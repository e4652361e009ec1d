/*
 * Copies data from an older on-device database into the current DAO store in one background pass.
 * Each School row with a non-zero USERID yields one UserFeed and one Feed keyed by the row's
 * identifier. User details are then copied from an older preferences file into
 * SharedPreferencesManager. Both entity lists are written last with insert-or-replace
 * transactions, after the cursor and helper are closed.
 */
package com.d6.lib.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.models.Feed;
import com.d6.lib.models.UserFeed;
import com.d6.lib.utils.Lang;
import com.d6.lib.utils.SharedPreferencesManager;

import java.util.ArrayList;

public class InstallationService extends IntentService {
    public static final String REQUEST_REGISTER = "REQUEST_REGISTER";
    public static final String INSTALLATION_DATA = "INSTALLATION_DATA";

    public InstallationService() {
        super(INSTALLATION_DATA);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        OldDBHelper dbHelper = new OldDBHelper(getApplicationContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor c;

        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(getApplicationContext());

        int i = 0;

        // Column indexes in the legacy School table
        int AUTH = 0;
        // These are positions in SELECT * column order, so they hold only while the School table
        // keeps this exact column layout.
        int COUNTRYID = 2;
        int IDENTIFIER = 6;
        int IMAGE = 7;
        int LANG = 8;
        int TITLE = 23;
        int TOKEN = 24;
        int USERID = 25;
        int UUID = 26;

        // The helper defines no schema in onCreate, so this query depends on the School table
        // already existing in the opened file.
        c = db.rawQuery("SELECT * FROM School WHERE USERID <> 0 ", null);

        ArrayList<UserFeed> userFeedArrayList = new ArrayList<>();
        ArrayList<Feed> feedArrayList = new ArrayList<>();

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and both lists stay empty.
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {

            UserFeed userFeed = new UserFeed();
            userFeed.setIdentifier((long) c.getInt(IDENTIFIER));
            userFeed.setUuid(c.getString(UUID));
            userFeed.setUserId(c.getLong(USERID));
            // Every migrated subscription gets serial -1 and is marked active; the identifier is
            // read as an int and widened to long.
            userFeed.setSerial(-1L);
            userFeed.setActive(true);
            userFeedArrayList.add(userFeed);

            Feed feed = new Feed(Long.valueOf(c.getInt(IDENTIFIER)));
            feed.setCountryId((long)c.getInt(COUNTRYID));
            feed.setToken(c.getString(TOKEN));
            feed.setDefaultLang(Lang.EN);
            feed.setSecure(c.getInt(AUTH)==1);
            feed.setImageURL(c.getString(IMAGE));
            feed.setSelected(true);
            feed.setTitle(c.getString(TITLE));
            feed.setProvinceId(0l);
            feed.setLang(c.getString(LANG));

            feedArrayList.add(feed);

            i++;
        }
        c.close();
        dbHelper.close();

        SharedPreferences settings = getSharedPreferences("com.ds6.lib.pref", MODE_PRIVATE);
        // Fallbacks apply when the old file lacks a key: country 1, email "unknown", name "name".
        long countryId = settings.getLong("user.country", 1);
        String email = settings.getString("user.email", "unknown");
        String name = settings.getString("user.name", "name");

        sharedPreferencesManager.setCountryId(countryId);
        sharedPreferencesManager.setUserEmail(email);
        sharedPreferencesManager.setUserName(name);

        D6CommunicatorApplication application = ((D6CommunicatorApplication) getApplication());
        // Insert-or-replace overwrites stored feeds with the same identifier, so running the
        // migration again does not add duplicates.
        application.getDaoSession().getFeedDao().insertOrReplaceInTx(feedArrayList);
        application.getDaoSession().getUserFeedDao().insertOrReplaceInTx(userFeedArrayList);
    }

    private class OldDBHelper extends SQLiteOpenHelper {

        public static final String DATABASE_NAME = "d6school";
        public static final int DATABASE_VERSION = 2;

        public OldDBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }


        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        }

        /**
         * An empty override replaces SQLiteOpenHelper's default, which throws when the stored
         * version is higher than 2, so the file still opens.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
