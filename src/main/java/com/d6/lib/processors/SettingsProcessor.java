/*
 * Turns queued per-feed settings JSON into stored Settings rows, along with each feed's translated
 * strings and custom tabs. executeUpdate drains the queue in order; for each object it starts from
 * the stored Settings for that feed, or from the row with id 0. It overwrites only the fields
 * whose keys appear, upserts translations, replaces the feed's custom tabs, and collects the
 * Settings. Once the whole queue parses, all collected Settings are written in one transaction and
 * a FeedSettingsLoadedEvent is posted on the shared event bus. A JSONException ends processing
 * with false and writes no Settings, but strings and tabs already written stay stored.
 */
package com.d6.lib.processors;

import android.content.Context;

import com.d6.lib.daos.CustomTabDao;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.StringsDao;
import com.d6.lib.event.FeedSettingsLoadedEvent;
import com.d6.lib.models.CustomTab;
import com.d6.lib.models.Settings;
import com.d6.lib.models.Strings;
import com.d6.lib.utils.D6Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only updates do any work here; deletes report false and the completion and error hooks are
 * empty.
 */
public class SettingsProcessor extends Processor {
    private static final String TAG = "SettingsProcessor";

    Context context;
    public SettingsProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
        this.context = context;
    }

    /**
     * Returns true once every queued object is parsed and saved, and false at the first
     * JSONException. An empty queue still writes an empty batch, posts the event and returns true.
     */
    @Override
    protected boolean executeUpdate(Queue<JSONObject> transactionQueue) {
        // Settings are collected here and saved only after the loop, so a parse error in any later
        // object discards the Settings of earlier objects too.
        ArrayList<Settings> settingsArrayList = new ArrayList<>();
        try {
            while(!transactionQueue.isEmpty()){
                JSONObject jsonObject = transactionQueue.remove();

                // feedId is required; a missing or non-numeric value throws JSONException and
                // aborts the whole batch.
                final long id = jsonObject.getLong("feedId");
                final Settings settings;
                // Starting from the stored row means any key absent from this JSON keeps its
                // previous value. A feed with no row yet starts from the values of the row with id
                // 0.
                if(daoSession.getSettingsDao().load(id)!=null)
                    settings = new Settings(daoSession.getSettingsDao().load(id));
                else
                    settings = new Settings(daoSession.getSettingsDao().load(0L));

                // The id is set after construction so that a result built from row 0 carries this
                // feed's id.
                settings.setIdentifier(id);
                // The app name always comes from the title of the locally stored user feed, never
                // from the JSON.
                settings.setAppName(daoSession.getUserFeedDao().load(id).getFeed().getTitle());

                // Every block below follows the same rule: a missing block or key leaves the field
                // as it was, and a present key overwrites it. A value that cannot be read as the
                // requested type throws JSONException.
                if(jsonObject.has("urls")){
                    JSONObject urlObject = jsonObject.getJSONObject("urls");
                    if(urlObject.has("app"))
                        settings.setAppUrl(urlObject.getString("app"));
                    if(urlObject.has("auth"))
                        settings.setAuthUrl(urlObject.getString("auth"));
                    if(urlObject.has("password"))
                        settings.setPasswordUrl(urlObject.getString("password"));
                    if(urlObject.has("banners"))
                        settings.setBannersUrl(urlObject.getString("banners"));
                    if(urlObject.has("content"))
                        settings.setContentUrl(urlObject.getString("content"));
                }

                if(jsonObject.has("defaults")) {
                    JSONObject defaultsObject = jsonObject.getJSONObject("defaults");
                    if(defaultsObject.has("lang"))
                        settings.setDefaultLang(defaultsObject.getString("lang"));
                    if(defaultsObject.has("landingScreen"))
                        settings.setDefaultLandingScreen(defaultsObject.getString("landingScreen"));
                }
                if(jsonObject.has("colors")) {
                    JSONObject colorObject = jsonObject.getJSONObject("colors");
                    // Only the color under key "1" is read; any other keys in colors are ignored.
                    if(colorObject.has("1"))
                        settings.setColor(colorObject.getString("1"));
                }

                if(jsonObject.has("news")) {
                    if (jsonObject.getJSONObject("news").has("feed"))
                        settings.setNewsFeed(jsonObject.getJSONObject("news").getBoolean("feed"));

                    if (jsonObject.getJSONObject("news").has("enabled"))
                        settings.setNewsEnabled(jsonObject.getJSONObject("news").getBoolean("enabled"));

                }

                if(jsonObject.has("calendar")) {
                    // A present calendar block always sets the calendar feed flag to false,
                    // whatever it contains; only enabled is read from it.
                    settings.setCalendarFeed(false);
                    if (jsonObject.getJSONObject("calendar").has("enabled"))
                        settings.setCalendarEnabled(jsonObject.getJSONObject("calendar").getBoolean("enabled"));

                }

                if(jsonObject.has("gallery")) {
                    if (jsonObject.getJSONObject("gallery").has("feed"))
                        settings.setGalleryFeed(jsonObject.getJSONObject("gallery").getBoolean("feed"));

                    if (jsonObject.getJSONObject("gallery").has("enabled"))
                        settings.setGalleryEnabled(jsonObject.getJSONObject("gallery").getBoolean("enabled"));

                    if (jsonObject.getJSONObject("gallery").has("hiRes"))
                        settings.setGalleryHiRes(jsonObject.getJSONObject("gallery").getBoolean("hiRes"));

                    if (jsonObject.getJSONObject("gallery").has("uploads"))
                        settings.setGalleryUploads(jsonObject.getJSONObject("gallery").getBoolean("uploads"));
                }

                if(jsonObject.has("ads")) {
                    if (jsonObject.getJSONObject("ads").has("enabled"))
                        settings.setAdsEnabled(jsonObject.getJSONObject("ads").getBoolean("enabled"));

                    if (jsonObject.getJSONObject("ads").has("thirdParty"))
                        settings.setThirdPartyEnabled(jsonObject.getJSONObject("ads").getBoolean("thirdParty"));
                }

                if(jsonObject.has("coupons")) {
                    if (jsonObject.getJSONObject("coupons").has("enabled"))
                        settings.setCouponsEnabled(jsonObject.getJSONObject("coupons").getBoolean("enabled"));
                }

                if(jsonObject.has("videos")) {
                    if (jsonObject.getJSONObject("videos").has("feed"))
                        settings.setVideoFeed(jsonObject.getJSONObject("videos").getBoolean("feed"));
                    if (jsonObject.getJSONObject("videos").has("enabled"))
                        settings.setVideoEnabled(jsonObject.getJSONObject("videos").getBoolean("enabled"));
                }

                if(jsonObject.has("sounds")) {
                    if (jsonObject.getJSONObject("sounds").has("feed"))
                        settings.setSoundFeed(jsonObject.getJSONObject("sounds").getBoolean("feed"));
                    if (jsonObject.getJSONObject("sounds").has("enabled"))
                        settings.setSoundEnabled(jsonObject.getJSONObject("sounds").getBoolean("enabled"));
                }

                if(jsonObject.has("resources")) {
                    if (jsonObject.getJSONObject("resources").has("feed"))
                        settings.setResourceFeed(jsonObject.getJSONObject("resources").getBoolean("feed"));
                    if (jsonObject.getJSONObject("resources").has("enabled"))
                        settings.setResourceEnabled(jsonObject.getJSONObject("resources").getBoolean("enabled"));
                }

                if(jsonObject.has("homework")) {
                    if (jsonObject.getJSONObject("homework").has("feed"))
                        settings.setHomeworkFeed(jsonObject.getJSONObject("homework").getBoolean("feed"));
                    if (jsonObject.getJSONObject("homework").has("enabled"))
                        settings.setHomeworkEnabled(jsonObject.getJSONObject("homework").getBoolean("enabled"));
                }

                if(jsonObject.has("contacts")) {
                    if (jsonObject.getJSONObject("contacts").has("feed"))
                        settings.setContactFeed(jsonObject.getJSONObject("contacts").getBoolean("feed"));
                    if (jsonObject.getJSONObject("contacts").has("enabled"))
                        settings.setContactEnabled(jsonObject.getJSONObject("contacts").getBoolean("enabled"));
                }

                if(jsonObject.has("sharing")) {
                    if (jsonObject.getJSONObject("sharing").has("enabled"))
                        settings.setSharingEnabled(jsonObject.getJSONObject("sharing").getBoolean("enabled"));
                }
                if(jsonObject.has("grades")) {
                    JSONObject gradesObject = jsonObject.getJSONObject("grades");
                    if (gradesObject.has("enabled"))
                        settings.setGradeEnabled(gradesObject.getBoolean("enabled"));
                }
                if(jsonObject.has("channels")) {
                    JSONObject channelsObject = jsonObject.getJSONObject("channels");
                    if (channelsObject.has("enabled"))
                        settings.setChannelEnabled(channelsObject.getBoolean("enabled"));
                }

                if(jsonObject.has("userInfo")){
                    JSONObject userInfoJSON = jsonObject.getJSONObject("userInfo");
                    if(userInfoJSON.has("enabled")){
                        settings.setUserInfoEnabled(userInfoJSON.getBoolean("enabled"));
                    }
                    // Each listed field switches its flag on, but nothing here switches a flag
                    // off, so a field dropped from the list keeps the value the starting row had.
                    // Unknown names are skipped, and a repeated name just sets the same flag
                    // again.
                    if(userInfoJSON.has("fields")){
                        JSONArray userInfoFields = userInfoJSON.getJSONArray("fields");
                        for(int i = 0; i < userInfoFields.length(); i++){
                            String userInfoField = userInfoFields.getString(i);
                            if(userInfoField.equals("name"))
                                settings.setUserInfoName(true);
                            if(userInfoField.equals("surname"))
                                settings.setUserInfoSurname(true);
                            if(userInfoField.equals("telHome"))
                                settings.setUserInfoTelHome(true);
                            if(userInfoField.equals("telWork"))
                                settings.setUserInfoTelWork(true);
                            if(userInfoField.equals("telCell"))
                                settings.setUserInfoTelCell(true);
                            if(userInfoField.equals("address"))
                                settings.setUserInfoAddress(true);
                            if(userInfoField.equals("medical"))
                                settings.setUserInfoMedical(true);
                            if(userInfoField.equals("child_name"))
                                settings.setUserInfoChildName(true);
                            if(userInfoField.equals("child_surname"))
                                settings.setUserInfoChildSurname(true);
                        }
                    }
                }

                // Translations are nested as language, then key, then text. For example,
                // {"en":{"title":"News"}} stores one Strings row for this feed with language en,
                // key title and value News.
                if(jsonObject.has("translations")) {

                    JSONObject transObject = jsonObject.getJSONObject("translations");
                    Iterator<String> iterator = transObject.keys();
                    while (iterator.hasNext())
                    {
                        String lang = iterator.next();
                        JSONObject langObj = transObject.getJSONObject(lang);
                        Iterator<String> langIterator = langObj.keys();
                        while (langIterator.hasNext()){
                            String key = langIterator.next();
                            Strings strings;
                            // Looks up an existing row by key, feed and language. When several
                            // rows match, the first is updated; when none match, a new row is
                            // created. Each row is written at once, outside the Settings batch, so
                            // it stays stored if a later object fails to parse.
                            List<Strings> stringsList = daoSession.getStringsDao().queryBuilder().where(StringsDao.Properties.Key.eq(key)).where(StringsDao.Properties.FeedId.eq(id)).where(StringsDao.Properties.Language.eq(lang)).list();
                            if(stringsList.isEmpty())
                                strings = new Strings();
                            else
                                strings=stringsList.get(0);
                            strings.setKey(key);
                            strings.setValue(langObj.getString(key));
                            strings.setLanguage(lang);
                            strings.setFeedId(id);
                            daoSession.getStringsDao().insertOrReplace(strings);
                        }
                    }
                }
                if(jsonObject.has("custom_tabs")) {
                    JSONArray tabsArray = jsonObject.getJSONArray("custom_tabs");
                    // Every stored tab of this feed is deleted before the array is inserted, so
                    // the array replaces the feed's tabs; an empty array leaves the feed with no
                    // tabs.
                    daoSession.getCustomTabDao().deleteInTx(daoSession.getCustomTabDao().queryBuilder().where(CustomTabDao.Properties.FeedId.eq(id)).list());
                    for(int i=0; i<tabsArray.length(); ++i){
                        JSONObject tabObj = tabsArray.getJSONObject(i);
                        CustomTab customTab = new CustomTab();
                        // name, url and params are each optional; a tab missing any of them is
                        // still inserted with that field unset.
                        if(tabObj.has("name")){
                            String key = tabObj.getString("name");
                            customTab.setKey(key);
                        }
                        if(tabObj.has("url")){
                            String url = tabObj.getString("url");
                            customTab.setUrl(url);
                        }
                        if(tabObj.has("params")){
                            JSONArray paramsArray = tabObj.getJSONArray("params");
                            // Params are joined with commas: ["a","b"] builds "a,b," and the trim
                            // below turns it into "a,b". An empty array leaves "" unchanged.
                            String pstr = "";
                            for(int j=0; j<paramsArray.length(); ++j){
                                pstr+=(paramsArray.getString(j).concat(","));
                            }
                            // drop the trailing comma
                            if(!pstr.isEmpty())
                                pstr=pstr.substring(0,pstr.length()-1);
                            customTab.setParams(pstr);
                        }
                        customTab.setFeedId(id);
                        // A plain insert is enough because the delete above has already removed
                        // this feed's tabs.
                        daoSession.getCustomTabDao().insert(customTab);
                    }
                }
                // Each Settings joins the batch only after its strings and tabs have been written.
                settingsArrayList.add(settings);
            }
        }catch (JSONException e){
            // Objects already removed from the queue are not put back, so the failed batch is
            // consumed.
            e.printStackTrace();
            return false;
        }
        // All collected Settings are saved in one transaction, and existing rows with the same key
        // are replaced.
        daoSession.getSettingsDao().insertOrReplaceInTx(settingsArrayList);
        // The event is posted only after the write returns, so subscribers that read the settings
        // table see the new values.
        D6Util.getInstance().getEventBus().post(new FeedSettingsLoadedEvent());
        return true;
    }

    /**
     * Does no work and reports false for any queue.
     */
    @Override
    protected boolean executeDelete(Queue<JSONObject> transactionQueue) {
        return false;
    }

    /**
     * Empty; within this class, the event posted by executeUpdate is the only notification of
     * success.
     */
    @Override
    protected void onCompleted() {

    }

    @Override
    protected void onError() {

    }
}
