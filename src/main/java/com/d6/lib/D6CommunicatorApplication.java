/*
 * Sets up app-wide services at process start and holds the state that activities share. onCreate
 * opens the database session, applies the stored boot language to the default locale, then starts
 * the data cache, the ad impression logger and Fresco. The Volley request queue and image loader
 * are created only when first asked for. The current Settings come from the database by
 * identifier, with 0 meaning the global row. Loading a non-global row also points the ad
 * configuration at that identifier and reloads ads. getString looks up text for the loaded
 * settings' feed and records each hit in memory, which is what hasString checks.
 */
package com.d6.lib;

import android.app.Application;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.daos.DaoMaster;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.StringsDao;
import com.d6.lib.models.Settings;
import com.d6.lib.models.Strings;
import com.d6.lib.services.DataCache;
import com.d6.lib.services.DataServiceHelper;
import com.d6.lib.utils.Lang;
import com.d6.lib.utils.SharedPreferencesManager;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class D6CommunicatorApplication extends Application {

    /**
     * Built on the first getRequestQueue call, and the image loader reuses this same queue.
     */
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private DaoSession daoSession;

    private Settings settings;
    /**
     * Maps each key to the value getString last returned for it; it is filled only as a side
     * effect of getString and read only by hasString.
     */
    private HashMap<String, String> strings;
    private DataCache dataCache;

    /**
     * Set to true in onCreate and changed afterwards only through setLoading, so its meaning is up
     * to the callers.
     */
    private boolean loading;

    /**
     * Stays null until setLanguage is called; getString then uses "en" and stores it here.
     */
    private String language;

    private long selectedSchool = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        loading = true;

        // This runs first and synchronously so that getDaoSession is non-null for every component
        // that reads it after startup.
        setupDatabase();

        // The locale is applied before any activity loads resources.
        getStartupLanguage();
        strings = new HashMap<>();

        dataCache = DataCache.getInstance(this);

        AdImpressionLogger.getInstance(getApplicationContext());

        //we use fresco to load images
        Fresco.initialize(this);
    }

    private void setupDatabase() {
        // This is the database file name; if it changes, the app opens a different, empty
        // database.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "d6communicator-liv", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public RequestQueue getRequestQueue() {
        // lazy initialize the request queue, the queue instance will be
        // created when it is accessed for the first time
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // The loader must use the shared queue, so the queue is created first if it does not
            // exist yet.
            mRequestQueue = getRequestQueue();
            ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {

                // LruCache counts entries by default, so this keeps up to 30 bitmaps whatever
                // their byte size and drops the least recently used one first.
                private final LruCache<String, Bitmap>
                        cache = new LruCache<String, Bitmap>(30); //adjustable cache size

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            };
            mImageLoader = new ImageLoader(mRequestQueue, imageCache);
        }

        return this.mImageLoader;
    }

    public void loadGlobalSettings(){
        // Unlike loadClientSettings, this assigns the result without a null check and leaves the
        // ad configuration alone.
        this.settings = getDaoSession().getSettingsDao().load(new Long(0));
    }

    public void loadClientSettings(long identifier){
        // If there is no row for the identifier, nothing changes. For identifier 5 with a row:
        // settings is replaced, the ad feed identifier becomes 5, and ads are reloaded for
        // "mobile" with 5. For identifier 0, the ad identifier becomes null.
        Settings temp = getDaoSession().getSettingsDao().load(new Long(identifier));
        if(temp!=null){
            this.settings= temp;
            if (identifier != 0) {
                AdConfigCache.getInstance().setUserFeedIdentifier(identifier);
            }else {
                AdConfigCache.getInstance().setUserFeedIdentifier(null);
            }
            DataServiceHelper.getInstance(getApplicationContext()).loadAds("mobile", AdConfigCache.getInstance().getUserFeedIdentifier());
        }
    }

    public Settings getApplicationSettings(){
        // The first call with nothing loaded falls back to row 0; if that row is missing too, null
        // is returned.
        if(settings==null){
            loadClientSettings(0);
        }

        return settings;
    }

    public boolean isSingleSchool(){

        // Identifier 0 is the global settings row, so any other identifier means settings for one
        // school; settings must already be loaded.
        return settings.getIdentifier() != 0;

    }

    public String getString(String key){

        if (language == null) {
            language = "en";
        }

        // Rows are filtered by key and by the identifier of the loaded settings, so the same key
        // can hold different text per feed.
        List<Strings> strings = daoSession.getStringsDao().queryBuilder().where(StringsDao.Properties.Key.eq(key)).where(StringsDao.Properties.FeedId.eq(settings.getIdentifier())).list(); //look up string in DB
        if(strings.size() > 0) {
            // Example: rows en "Hi" and fr "Salut" with language "fr" give "Salut"; with language
            // "de" neither matches and the first row's value is returned.
            for (Strings string : strings) {

                if(string.getLanguage().equals(language)){
                    this.strings.put(key, string.getValue());
                    return string.getValue();
                }
            }

            // no match for the current language, fall back to the first entry
            this.strings.put(key, strings.get(0).getValue());
            return strings.get(0).getValue();
        }else{
            // A key with no row for this feed caches nothing, so hasString stays false for it.
            return null;
        }
    }

    //simple way to check whether a string has been loaded into memory yet
    public boolean hasString(String key){
        if(strings.containsKey(key)){
            return true;
        }else{
            return false;
        }
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void getStartupLanguage() {
        // The stored integer is turned into a language code by Lang.encodeLang before the Locale
        // is built.
        int languageEncode = SharedPreferencesManager.getInstance(getApplicationContext()).getBootLanguage();

        String langStr = Lang.encodeLang(languageEncode);
        Locale locale = new Locale(langStr);

        // The locale is changed only when it differs, which avoids a needless configuration
        // update; otherwise the default locale and the application context's resources are
        // switched.
        if (!(Locale.getDefault().getLanguage().equals(locale.getLanguage()))) {

            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;

            getApplicationContext().getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
