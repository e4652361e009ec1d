/*
 * Runs as an IntentService that turns each incoming request code into one or more Volley network
 * calls, stores what comes back through the application's DaoSession and processors, and reports
 * the outcome with LocalBroadcastManager as a DATA_INTENT broadcast carrying the request code and
 * a PROCESSOR_STATUS flag. onHandleIntent reloads the settings, preferences manager and feed
 * processor for each intent, then dispatches on DATA_REQUEST. Most branches only queue requests
 * and return, so results arrive later in response listeners that write to the database, refresh
 * DataCache and broadcast. Content sync counts down through each active user feed's Synced flag:
 * requestContent clears it, each finished reply sets it, and loadContentIntoCache reports only
 * once no active feed is left unsynced. A 502 reply makes most calls resend themselves, and other
 * failures go out through errorResponse.
 */
package com.d6.lib.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.daos.ChannelDao;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.FeedItemDao;
import com.d6.lib.daos.GradeDao;
import com.d6.lib.daos.StringsDao;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.event.AdsLoadedEvent;
import com.d6.lib.event.SponsoredAdsLoadedEvent;
import com.d6.lib.models.Channel;
import com.d6.lib.models.Country;
import com.d6.lib.models.Feed;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Grade;
import com.d6.lib.models.Region;
import com.d6.lib.models.Settings;
import com.d6.lib.models.Strings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.processors.AlertProcessor;
import com.d6.lib.processors.CalendarProcessor;
import com.d6.lib.processors.ChannelProcessor;
import com.d6.lib.processors.ContactProcessor;
import com.d6.lib.processors.FeedItemProcessor;
import com.d6.lib.processors.FeedProcessor;
import com.d6.lib.processors.GalleryCategoryProcessor;
import com.d6.lib.processors.GalleryProcessor;
import com.d6.lib.processors.GradeProcessor;
import com.d6.lib.processors.HomeworkCategoryProcessor;
import com.d6.lib.processors.HomeworkProcessor;
import com.d6.lib.processors.NewsProcessor;
import com.d6.lib.processors.Processor;
import com.d6.lib.processors.ResourceCategoryProcessor;
import com.d6.lib.processors.ResourceProcessor;
import com.d6.lib.processors.SettingsProcessor;
import com.d6.lib.requests.JsonArrayObjectRequest;
import com.d6.lib.requests.JsonHeaderObjectRequest;
import com.d6.lib.requests.JsonObjectArrayRequest;
import com.d6.lib.requests.UserFeedResponse;
import com.d6.lib.utils.D6Util;
import com.d6.lib.utils.Lang;
import com.d6.lib.utils.SharedPreferencesManager;

import java.io.ByteArrayOutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Intents are handled one at a time on the IntentService worker thread. Fields such as settings
 * and feedProcessor are reassigned for every intent, while isDownloadingContent is static and so
 * outlives any single service instance within the process.
 */
public class DataService extends IntentService {
    // Data service intent identifier
    public static final String DATA_INTENT = "DATA_INTENT";

    // Intent message key for setting the request of an intent.
    // Should be set to one of the...
    public static final String DATA_REQUEST = "DATA_REQUEST";

    // ...the following request code values.

    // -1 -> Default request code when none is given.
    public static final int INVALID_REQUEST = -1;

    // 0 -> Request Feeds from the server
    // This intent will request feeds from the server.
    // To fulfill the request, include 2 bundle extra keys:
    // "countryId" is a long which sets the id of the country the feeds should be loaded from.
    // "provinceId" is a long which sets the id of the province the feeds should be loaded from.
    public static final int REQUEST_FEEDS = 0;

    // 1 -> Request Content for Feed Item Display
    // This will request all content from the server for a feed item display.
    // To fulfill the request, include "userFeedList", the list of user feeds to load.
    public static final int REQUEST_CONTENT = 1;

    // 2 -> Request a user register.
    // This intent requests the server to register a user to each user feed that is active.
    // To fulfill the request, include "feed", the list of user feeds.
    public static final int REQUEST_REGISTER = 2;

    // 5 -> Deregister the user from the selected feed.
    // To fulfill the request, include "feedIds", the list of user feed ids.
    public static final int REQUEST_DEREGISTER = 5;

    public static final int REQUEST_ALERT = 6;
    public static final int REQUEST_CALENDAR = 7;
    public static final int REQUEST_CHANNEL = 8;
    public static final int REQUEST_CONTACT = 9;
    public static final int REQUEST_GALLERY = 10;
    public static final int REQUEST_GALLERY_CATEGORY = 11;
    public static final int REQUEST_GRADE = 12;
    public static final int REQUEST_HOMEWORK = 13;
    public static final int REQUEST_HOMEWORK_CATEGORY = 14;
    public static final int REQUEST_NEWS = 15;
    public static final int REQUEST_RESOURCE = 16;
    public static final int REQUEST_RESOURCE_CATEGORY = 17;

    // 18 -> Request Feed Items for Feed Item list.
    public static final int REQUEST_FEED_ITEMS = 18;

    // 19 -> Request client authentication prior to user feed creation.
    // To fulfill the request, include "feedID", "username", "password" and "uuid".
    // These are needed to invoke a request on the client's authentication server.
    public static final int REQUEST_AUTH = 19;

    // 20 -> Request the global settings file from the server.
    // This sends the serial of the local settings file along with the request.
    // No special extras are required for onCreate.
    public static final int REQUEST_GLOBAL_SETTINGS = 20;

    // 21 -> Get the client logo.
    public static final int REQUEST_LOGO = 21;

    // 22 -> Request an image upload to the server.
    // This sends an image string along with the client's feedID and token.
    public static final int REQUEST_IMAGE_UPLOAD = 22;

    // 23 -> Request a user update
    // Updates the user/feed association with the current key/value pairs of the user feed.
    // "userFeeds" is an array of user feeds, "userDetails" is an optional JSON string of user details.
    public static final int REQUEST_USER_UPDATE = 23;

    // 24 -> Request a user update without user details
    public static final int REQUEST_UPDATE = 24;

    // 25 -> Request ad banners from the server.
    // To fulfill the request, include "channel", a string of the requested ad channel,
    // and "userId", the identifier of a subscribed user feed.
    public static final int REQUEST_ADS_LIST = 25;

    // Flag for checking when the data service is downloading content
    public static boolean isDownloadingContent = false;

    /**
     * For this feed identifier, a status code 1 from the user update call goes out through
     * amadeusErrorResponse with the server's message, instead of the plain failure broadcast used
     * for every other feed.
     */
    public static final int AMADEUS_FEED_IDENTIFIER = 10605;
    /**
     * requestContent sends its requests only while this is zero; the final error branch of a
     * content reply sets it back to zero.
     */
    private long contentCount = 0;

    // Flag for checking when the content is done loading and ready for broadcast
    private boolean isContentLoading = false;

    private LocalBroadcastManager manager;

    // Handles insertion/update interactions of feeds with the database.
    private FeedProcessor feedProcessor;
    /**
     * Only authenticateTheUser assigns and uses this field, and it builds a fresh queue on each
     * call; every other request goes to the application's shared queue.
     */
    private RequestQueue requestQueue;

    /**
     * Reassigned on every intent, and again at the start of updateUser.
     */
    private SharedPreferencesManager sharedPreferencesManager;
    /**
     * Fetched from the application at the start of each intent. requestFeeds, requestContent and
     * authenticateTheUser read their URLs from it, so it must be set before any of them runs.
     */
    private Settings settings;

    private ArrayList<Processor> transactionProcessors = new ArrayList<>();

    /**
     * The string passed to IntentService names its worker thread.
     */
    public DataService() {
        super("DATA_SERVICE");
    }

    /**
     * Runs on the worker thread for each started intent. Every branch reads its own extras and
     * starts requests. Results reach receivers later as DATA_INTENT broadcasts, in which
     * DATA_REQUEST repeats the code handled here and PROCESSOR_STATUS says whether it succeeded.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Log the request code
        Log.i("DS", "Request code: " + intent.getIntExtra(DataService.DATA_REQUEST, INVALID_REQUEST));

        // Get instance of settings file
        settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();

        // Get instance of the shared preferences manager
        sharedPreferencesManager = SharedPreferencesManager.getInstance(getApplicationContext());

        // Creates a feed processor with the current daoSession
        feedProcessor = new FeedProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());

        // A missing DATA_REQUEST extra yields INVALID_REQUEST, which the last branch ignores along
        // with any code that has no case.
        switch (intent.getIntExtra(DataService.DATA_REQUEST, INVALID_REQUEST)) {
            case REQUEST_FEEDS:
                // Both ids default to 1 when the extras are absent. provinceId is not part of the
                // URL and is carried along only for the 502 retry.
                requestFeeds(intent.getLongExtra("countryId", 1), intent.getLongExtra("provinceId", 1));
                break;
            case REQUEST_CONTENT:
                // The static flag keeps a second content sync from starting while one is running.
                // It is cleared only by loadContentIntoCache, once no active feed is left
                // unsynced, or by the final error branch of a content reply. An intent arriving
                // while it is set is dropped, not queued.
                if (!isDownloadingContent) {
                    isDownloadingContent = true;
                    requestContent((ArrayList<UserFeed>) intent.getSerializableExtra("userFeedList"));
                }
                break;
            case REQUEST_REGISTER:
                requestRegister((ArrayList<UserFeed>) intent.getSerializableExtra("feed"));
                break;
            case REQUEST_DEREGISTER:
                // Raw cast: deleteUser(ArrayList) reads the list elements as Long feed ids.
                deleteUser((ArrayList) intent.getSerializableExtra("feedIds"));
                break;
            case REQUEST_USER_UPDATE:
                ArrayList<UserFeed> userFeeds = (ArrayList<UserFeed>) intent.getSerializableExtra("userFeeds");
                JSONObject userDetails = null;
                // A missing, null or empty userDetails extra leaves details null. Text that is not
                // valid JSON is logged and also leaves it null, so the update is still sent, just
                // without a details key.
                if(intent.hasExtra("userDetails")) {
                    try {
                        if(intent.getStringExtra("userDetails") != null && !intent.getStringExtra("userDetails").equals("")) {
                            userDetails = new JSONObject(intent.getStringExtra("userDetails"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // updateUser sends one request per active feed. The logging loop that follows also
                // walks the list, so userFeeds must be present in the intent.
                updateUser(userFeeds, userDetails);

                for(int x = 0; x < userFeeds.size(); x++) {
                    Log.i("DataService", "UserFeeds" + userFeeds.get(x).getIdentifier());
                }
                break;
            case REQUEST_AUTH:
                // All four values are read as strings, feedID included, and go straight into the
                // form parameters of the auth request.
                authenticateTheUser(intent.getStringExtra("username"),
                        intent.getStringExtra("password"),
                        intent.getStringExtra("feedID"),
                        intent.getStringExtra("uuid"));
                break;
            case REQUEST_GLOBAL_SETTINGS:
                requestGlobalSettings();
                break;
            case REQUEST_IMAGE_UPLOAD:
                // The image itself is not an intent extra. It is read from DataServiceHelper's
                // uploadImage field, which must hold the data before this intent is sent. Missing
                // feedID and userID extras default to 0.
                requestImageUpload(DataServiceHelper.getInstance(getApplicationContext()).uploadImage,
                        intent.getStringExtra("title"),
                        intent.getStringExtra("feedToken"),
                        intent.getLongExtra("feedID", 0),
                        intent.getLongExtra("userID", 0),
                        intent.getStringExtra("uuid"));
                break;

            case REQUEST_UPDATE:
                // Calls the same update as REQUEST_USER_UPDATE, but never with user details.
                ArrayList<UserFeed> userFeeds2 = (ArrayList<UserFeed>) intent.getSerializableExtra("userFeeds");
                updateUser(userFeeds2, null);
            case REQUEST_ADS_LIST:
                // The channel must be longer than two characters, so null, empty or very short
                // names send nothing; "mobile", for example, passes.
                String channel = intent.getStringExtra("channel");
                // Despite the extra's name, requestAds matches this value against UserFeed
                // identifiers. The value 0, which is also the default, becomes null so that every
                // active feed is included.
                Long userId = intent.getLongExtra("userId", 0);
                if (channel != null && channel.length() > 2) {
                    //check for valid userId, dont pass if 0
                    if (userId == 0) {
                        userId = null;
                    }
                    requestAds(channel, userId);
                }

                break;
            case INVALID_REQUEST:
            default:
                break;
        }
    }

    /**
     * Sends a register request for each active user feed.
     */
    private void requestRegister(ArrayList<UserFeed> userFeeds) {
        // Register and update share one request path, so both report their result under
        // REQUEST_REGISTER.
        updateUser(userFeeds, null);
    }

    /**
     * Fetches the feed list for one country from the clients URL in the settings. Each feed is
     * handed to feedProcessor, which runs on its own thread once all of them are queued.
     */
    private void requestFeeds(final long countryId, final long provinceId) {
        ApplicationInfo app = null;
        try {
            // The app_id meta-data from the manifest identifies the app to the server. The same
            // lookup repeats in updateUser, requestContent, requestGlobalSettings and requestAds.
            app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final Bundle bundle = app.metaData;
        String url;

        // Example: with app_id 7, countryId 3 and no subType the query ends ?id=7&country=3; a
        // subType of 2 appends &ctype=2.
        if (settings.getSubType() == null) {
            url = String.format(settings.getClientsUrl() + "?id=%d&country=%d", bundle.getInt("app_id"), countryId);
        } else {
            url = String.format(settings.getClientsUrl() + "?id=%d&country=%d&ctype=%d", bundle.getInt("app_id"), countryId, settings.getSubType());
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray feeds = response.getJSONArray("feeds");
                            for (int i = 0; i < feeds.length(); i++) {
                                // Each feed object is tagged with the country it was requested for
                                // before it is queued, so the processor receives that id alongside
                                // the server's fields.
                                feeds.getJSONObject(i).put("countryId", countryId);
                                feedProcessor.enqueueUpdate(feeds.getJSONObject(i));
                            }
                            // The processor starts only after every feed is queued, on a new
                            // thread rather than the one delivering the reply. If the array fails
                            // to parse part way, the processor is never started and a failure is
                            // broadcast instead.
                            new Thread(feedProcessor).start();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            errorResponse(REQUEST_FEEDS);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A 502 resends the same request with the same ids. Every other failure,
                        // including one with no network response, broadcasts failure for
                        // REQUEST_FEEDS.
                        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 502) {
                            requestFeeds(countryId, provinceId);
                        } else {
                            errorResponse(REQUEST_FEEDS);
                        }
                    }
                }
        );
        ((D6CommunicatorApplication) getApplication()).getRequestQueue().add(request);
    }

    private void updateUserChannel(UserFeed feedToChange, JSONObject details) { }

    /**
     * Sends one user update POST per active feed in feedsToChange and skips inactive feeds without
     * a request. The REQUEST_REGISTER success broadcast goes out only after every listener in the
     * batch has seen status code 0.
     */
    private void updateUser(ArrayList<UserFeed> feedsToChange, JSONObject details) {
        // Maps each response listener to the feed it was built for. Inside the listener, get(this)
        // finds its own feed, and an empty map signals that every update has succeeded. A failed
        // update is never removed, so after any failure the batch sends no success broadcast.
        final HashMap<Response.Listener<JSONObject>, UserFeed> userFeedHashMap = new HashMap<>();

        final DaoSession daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();

        sharedPreferencesManager = SharedPreferencesManager.getInstance(getApplicationContext());
        final RequestQueue requestQueue = ((D6CommunicatorApplication) getApplication()).getRequestQueue();
        // The registration id is read once for the whole batch and is sent only when push
        // notifications are switched on.
        final String regID = sharedPreferencesManager.getRegistrationId();

        ApplicationInfo app = null;
        try {
            app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final Bundle bundle = app.metaData;

        try {
            for (final UserFeed userFeed : feedsToChange) {

                if(userFeed.getActive()) {
                    // Channels and grades come from the local database for this feed, so their
                    // Subscribed flags must already hold the user's choice before the update is
                    // sent.
                    List<Channel> channelsList = daoSession.getChannelDao().queryBuilder().where(ChannelDao.Properties.FeedId.eq(userFeed.getIdentifier())).list();
                    List<Grade> gradesList = daoSession.getGradeDao().queryBuilder().where(GradeDao.Properties.FeedId.eq(userFeed.getIdentifier())).list();

                    // When every channel/grade is subscribed, [0] is sent instead of the full list
                    JSONArray channelsJson = new JSONArray();
                    JSONArray gradesJson = new JSONArray();

                    for (Channel channel : channelsList) {
                        if (channel.getSubscribed()) {
                            channelsJson.put(channel.getIdentifier());
                        }
                    }

                    for (Grade grade : gradesList) {
                        if (grade.getSubscribed()) {
                            gradesJson.put(grade.getIdentifier());
                        }
                    }

                    // Example: with 3 channels of which all 3 are subscribed, the list becomes
                    // [0]; with 2 of 3 subscribed, it stays as the two identifiers. A feed with no
                    // channels at all also sends [0], since 0 equals 0. Grades follow the same
                    // rule.
                    if(channelsJson.length() == channelsList.size()) {
                        channelsJson = new JSONArray();
                        channelsJson.put(0L);
                    }

                    if(gradesJson.length() == gradesList.size()) {
                        gradesJson = new JSONArray();
                        gradesJson.put(0L);
                    }

                    // Attaching the session lets getFeed() below load the related Feed for a
                    // UserFeed that arrived as an intent extra.
                    userFeed.__setDaoSession(daoSession);

                    JSONObject order = new JSONObject();
                    order.put("feedID", userFeed.getIdentifier());
                    order.put("uuid", userFeed.getUuid());
                    order.put("feedToken", userFeed.getFeed().getToken());
                    order.put("userName", sharedPreferencesManager.getUserName());
                    order.put("userEmailAddress", sharedPreferencesManager.getUserEmail());
                    order.put("device", "android");
                    order.put("appId", bundle.getInt("app_id"));

                    // Push counts as on only when the stored preference is exactly 1; any other
                    // value sends 0 in place of the token.
                    if (sharedPreferencesManager.getPushNotification() == 1) {
                        order.put("deviceToken", regID);
                    } else {
                        order.put("deviceToken", 0);
                    }

                    // The stored language choice is encoded by Lang.encodeLang, whereas
                    // requestContent always sends "en".
                    String lang = Lang.encodeLang(SharedPreferencesManager.getInstance(getApplicationContext()).getLanguageChoice());
                    order.put("lang", lang);
                    order.put("channels", channelsJson);
                    order.put("grades", gradesJson);

                    // details is present only for REQUEST_USER_UPDATE with parseable JSON; the
                    // register and plain update paths omit the key.
                    if (details != null) {
                        order.put("details", details);
                    }

                    Log.i("DataService: ", "User update for feed " + userFeed.getIdentifier());

                    Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONObject status = response.getJSONObject("status");

                                // Code 0 is the only success. The server's userID is stored on the
                                // feed, which is then saved with Synced false through
                                // insertOrReplace, so a feed row that does not exist yet is
                                // created.
                                if (status.getInt("code") == 0) {
                                    // Get current userfeed
                                    UserFeed returnedUserFeed = userFeedHashMap.get(this);
                                    // Setting the user id
                                    returnedUserFeed.setUserId(response.getLong("userID"));
                                    returnedUserFeed.setSynced(false);
                                    // Save this userfeed to the database
                                    daoSession.getUserFeedDao().insertOrReplace(returnedUserFeed);

                                    //Remove from hashmap to find out when the hashmap is empty (will continue when it is)
                                    userFeedHashMap.remove(this);

                                    // The last successful listener to remove its entry completes
                                    // the batch, and exactly one REQUEST_REGISTER success goes
                                    // out.
                                    if (userFeedHashMap.size() == 0) {
                                        Intent intent = new Intent(DATA_INTENT);
                                        intent.putExtra(DATA_REQUEST, REQUEST_REGISTER);
                                        intent.putExtra("PROCESSOR_STATUS", true);
                                        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getApplicationContext());
                                        manager.sendBroadcast(intent);
                                    }
                                } else {
                                    // Code 1 for the AMADEUS_FEED_IDENTIFIER feed forwards the
                                    // server's message through amadeusErrorResponse. Code 1 for
                                    // any other feed, and every other non-zero code, sends the
                                    // plain failure. userFeed here is the loop variable captured
                                    // when the listener was created.
                                    if (status.getInt("code") == 1 && userFeed.getIdentifier() == AMADEUS_FEED_IDENTIFIER) {
                                        Log.e("DATA_SERVICE", "Brightfield user not pre-authed");
                                        amadeusErrorResponse(status.getString("message"), REQUEST_REGISTER);
                                    } else {
                                        Log.e("DATA_SERVICE", "User update request responded with code 1");
                                        errorResponse(REQUEST_REGISTER);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                errorResponse(REQUEST_REGISTER);
                            }
                        }
                    };

                    //Put the response listener into the hashmap - this is so when it comes back we get
                    //which of the userfeeds it is for
                    userFeedHashMap.put(responseListener, userFeed);

                    JsonObjectRequest userUpdateRequest = new JsonObjectRequest(Request.Method.POST,
                            "https://afeed.schoolapp.example/user_update.php",
                            order,
                            responseListener,
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A 502 on any one feed re-runs updateUser for the whole list
                                    // with a fresh map, so feeds that already succeeded are sent
                                    // again.
                                    if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 502) {
                                        updateUser(feedsToChange, details);
                                    } else {
                                        errorResponse(REQUEST_REGISTER);
                                    }
                                }
                            }
                    );

                    userUpdateRequest.setShouldCache(false);
                    requestQueue.add(userUpdateRequest);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deregisters several feeds in one POST whose body is an array of uuid, feedID and feedToken
     * objects. Local content is removed and the feeds are marked inactive only after the server
     * answers with status 0.
     */
    private void deleteUser(final ArrayList<Long> feedIds) {
        final DaoSession daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
        final RequestQueue requestQueue = ((D6CommunicatorApplication) getApplication()).getRequestQueue();
        JSONArray order = new JSONArray();

        try {
            for (long feedId : feedIds) {
                UserFeed feedToChange = daoSession.getUserFeedDao().load(feedId);

                JSONObject inner = new JSONObject();
                // The uuid, feed identifier and token come from the stored UserFeed loaded by id,
                // not from the caller, so each id must have a row in the database.
                inner.put("uuid", feedToChange.getUuid());
                inner.put("feedID", feedToChange.getIdentifier());
                inner.put("feedToken", feedToChange.getFeed().getToken());
                order.put(inner);
            }

            Log.i("TEST", "Deleting feeds " + feedIds.toString());
            JsonObjectArrayRequest userDeleteRequest = new JsonObjectArrayRequest(Request.Method.POST,
                    "https://afeed.schoolapp.example/user_delete.php",
                    order,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Local data changes only after code 0. Any other code or an
                                // unreadable reply leaves everything in place and broadcasts
                                // failure for REQUEST_DEREGISTER.
                                if (response.getJSONObject("status").getInt("code") == 0) {
                                    for (long feedId : feedIds) {
                                        // Every feed item of the feed is deleted together with the
                                        // detail row of its type, which is keyed by the same
                                        // identifier as the item. Item types with no case below
                                        // lose only the feed item row.
                                        for (FeedItem item : daoSession.getFeedItemDao().queryBuilder().where(FeedItemDao.Properties.UserFeedId.eq(feedId)).list()) {
                                            daoSession.getFeedItemDao().delete(item);
                                            switch (item.getItemType()) {
                                                case FeedItem.FEED_TYPE_ALERT:
                                                    daoSession.getAlertDao().deleteByKey(item.getIdentifier());
                                                    break;
                                                case FeedItem.FEED_TYPE_CALENDAR:
                                                    daoSession.getCalendarDao().deleteByKey(item.getIdentifier());
                                                    break;
                                                case FeedItem.FEED_TYPE_CONTACT:
                                                    daoSession.getContactDao().deleteByKey(item.getIdentifier());
                                                    break;
                                                case FeedItem.FEED_TYPE_GALLERY:
                                                    daoSession.getGalleryDao().deleteByKey(item.getIdentifier());
                                                    break;
                                                case FeedItem.FEED_TYPE_HOMEWORK:
                                                    daoSession.getHomeworkDao().deleteByKey(item.getIdentifier());
                                                    break;
                                                case FeedItem.FEED_TYPE_NEWS:
                                                    daoSession.getNewsDao().deleteByKey(item.getIdentifier());
                                                    break;
                                                case FeedItem.FEED_TYPE_RESOURCE:
                                                    daoSession.getResourceDao().deleteByKey(item.getIdentifier());
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        // If the response is successful, we set the user feed to inactive.
                                        UserFeed feedToChange = daoSession.getUserFeedDao().load(feedId);
                                        // The row is kept and only flagged inactive, so
                                        // loadContentIntoCache and requestAds, which both filter
                                        // on Active, stop counting it.
                                        feedToChange.setActive(false);
                                        daoSession.getUserFeedDao().update(feedToChange);
                                    }
                                    // The cache is reloaded without the deleted items before the screens hear of it.
                                    DataCache.getInstance((D6CommunicatorApplication) getApplication()).loadFilteredItem(new OnDataCacheReadyListener() {
                                        @Override
                                        public void onDataCacheReady(List<FeedItem> feedItemArrayList) {
                                            Intent deletedIntent = new Intent(DATA_INTENT);
                                            deletedIntent.putExtra(DATA_REQUEST, REQUEST_DEREGISTER);
                                            deletedIntent.putExtra("PROCESSOR_STATUS", true);
                                            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getApplicationContext());
                                            manager.sendBroadcast(deletedIntent);
                                        }
                                    });
                                } else {
                                    Log.i("JSON RESPONSE","Status code was not 0");
                                    errorResponse(REQUEST_DEREGISTER);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                errorResponse(REQUEST_DEREGISTER);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A 502 rebuilds the body from the database and resends it for the same ids.
                    if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 502) {
                        deleteUser(feedIds);
                    } else {
                        errorResponse(REQUEST_DEREGISTER);
                    }
                }
            });
            requestQueue.add(userDeleteRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts one content request per active feed in userFeeds and leaves the reporting to
     * loadContentIntoCache, which acts once every active feed is marked synced again.
     */
    private void requestContent(ArrayList<UserFeed> userFeeds) {
        isContentLoading = true;

        ApplicationInfo app = null;
        try {
            app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        final Bundle bundle = app.metaData;

        // Requests go out only while contentCount is zero. The helper is flagged as running here,
        // and the flag is cleared in loadContentIntoCache's cache callback.
        if (contentCount == 0) {
			/*
				We create a JsonArrayObjectRequest per user feed and add them to the request queue.
			*/
            DataServiceHelper.getInstance(getApplicationContext()).flagRunning();

            final DaoSession daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();

            boolean requested = false;
            for (final UserFeed userFeed : userFeeds) {
                if(userFeed.getActive()) {
                    requested = true;
                    // Synced is cleared and written before the request is queued, so
                    // loadContentIntoCache, which waits until no active feed is unsynced, cannot
                    // report completion before this feed's reply is handled. Example: with three
                    // active feeds, all three start unsynced; after two replies one is still
                    // unsynced and nothing is broadcast; the third reply brings the count to zero
                    // and the broadcast goes out.
                    userFeed.__setDaoSession(daoSession);
                    userFeed.setSynced(false);
                    userFeed.update();
                    // refresh reloads the row, so the serial and user id sent below are the stored
                    // values.
                    userFeed.refresh();

                    try {
                        JSONObject order = new JSONObject();

                        order.put("feedID", userFeed.getIdentifier());
                        order.put("userID", userFeed.getUserId());
                        order.put("uuid", userFeed.getUuid());
                        order.put("feedToken", userFeed.getFeed().getToken());

                        order.put("deviceToken", SharedPreferencesManager.getInstance(getApplicationContext()).getRegistrationId());
                        order.put("serial", userFeed.getSerial());
                        // Channels and grades are sent here as the literal string "[0]", not as
                        // JSON arrays as in updateUser.
                        order.put("channels", "[0]");
                        order.put("grades", "[0]");

                        JSONArray subscribedClients = new JSONArray();

                        // subscribed_clients lists every active feed in the database, not only
                        // those in userFeeds, so every request in the batch carries the same list.
                        for(UserFeed feed : daoSession.getUserFeedDao().loadAll()) {
                            if(feed.getActive()) {
                                subscribedClients.put(feed.getIdentifier());
                            }
                        }

                        order.put("subscribed_clients", subscribedClients);
                        order.put("lang", "en");
                        order.put("device", "android");
                        order.put("appId", bundle.getInt("app_id"));

                        // The listener receives the reply array together with the UserFeed passed
                        // as the last argument here, which tells it which feed the reply answers.
                        JsonArrayObjectRequest feedRequest = new JsonArrayObjectRequest(settings.getContentUrl(),
                                order,
                                new UserFeedResponse() {
                                    @Override
                                    public void onResponse(final JSONArray response,  final UserFeed entry) {
                                        try {
                                            // The values of the first element may carry showLogin,
                                            // which sets the secure flag on the first Feed row in
                                            // the database. An empty array or a first element
                                            // without values is only logged.
                                            JSONObject settingsObject = ((JSONObject) response.get(0)).getJSONObject("values");

                                            if(settingsObject.has("showLogin")) {
                                                boolean showLogin = settingsObject.getBoolean("showLogin");
                                                Feed amadeusFeed = ((D6CommunicatorApplication) getApplication()).getDaoSession().getFeedDao().loadAll().get(0);
                                                amadeusFeed.setSecure(showLogin);
                                                amadeusFeed.update();
                                            }
                                        } catch (JSONException e) {
                                            Log.e("DS", e.getMessage());
                                        }

                                        // Parsing and database writes happen in an AsyncTask, off
                                        // the thread that delivers the Volley reply. entry and
                                        // response are passed as task parameters and read back as
                                        // data[0] and data[1].
                                        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
                                            @Override
                                            protected Object doInBackground(Object... data) {
                                                UserFeed entry = (UserFeed) data[0];
                                                JSONArray response = (JSONArray) data[1];

                                                // Each reply gets a fresh set of processors. They
                                                // only collect the updates and deletes queued for
                                                // this feed, and all of them are run after the loop.
                                                ChannelProcessor channelProcessor = new ChannelProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                                GalleryCategoryProcessor galleryCategoryProcessor = new GalleryCategoryProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                                GalleryProcessor galleryProcessor = new GalleryProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                                NewsProcessor newsProcessor = new NewsProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                                HomeworkProcessor homeworkProcessor = new HomeworkProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                                HomeworkCategoryProcessor homeworkCategoryProcessor = new HomeworkCategoryProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                                ResourceProcessor resourceProcessor = new ResourceProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                                ResourceCategoryProcessor resourceCategoryProcessor = new ResourceCategoryProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                                CalendarProcessor calendarProcessor = new CalendarProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                                ContactProcessor contactProcessor = new ContactProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                                GradeProcessor gradeProcessor = new GradeProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                                AlertProcessor alertProcessor = new AlertProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                                FeedItemProcessor feedItemProcessor = new FeedItemProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                                SettingsProcessor settingsProcessor = new SettingsProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());

                                                try {
                                                    for(int i = 0; i < response.length(); i++) {
                                                        JSONObject contentItem = response.getJSONObject(i);
                                                        String type = contentItem.getString("feed");
                                                        Processor processor = null;

                                                        // The feed field picks the processor. Video shares
                                                        // the gallery processor. A clients entry deactivates
                                                        // the UserFeed named by values.identifier through
                                                        // deleteUser(long) and skips the rest. Any unknown
                                                        // type is skipped.
                                                        if (type.equals("homework")) {
                                                            processor = homeworkProcessor;
                                                        } else if (type.equals("homeworkCategory")) {
                                                            processor = homeworkCategoryProcessor;
                                                        } else if (type.equals("channel")) {
                                                            processor = channelProcessor;
                                                        } else if (type.equals("gallery")) {
                                                            processor = galleryProcessor;
                                                        } else if (type.equals("galleryCategory")) {
                                                            processor = galleryCategoryProcessor;
                                                        } else if (type.equals("news")) {
                                                            processor = newsProcessor;
                                                        } else if (type.equals("resource")) {
                                                            processor = resourceProcessor;
                                                        } else if (type.equals("resourceCategory")) {
                                                            processor = resourceCategoryProcessor;
                                                        } else if (type.equals("calendar")) {
                                                            processor = calendarProcessor;
                                                        } else if (type.equals("contact")) {
                                                            processor = contactProcessor;
                                                        } else if (type.equals("grade")) {
                                                            processor = gradeProcessor;
                                                        } else if (type.equals("alert")) {
                                                            processor = alertProcessor;
                                                        } else if (type.equals("client_settings")) {
                                                            processor = settingsProcessor;
                                                        }else if (type.equals("video")) {
                                                            processor = galleryProcessor;
                                                        } else if(type.equals("clients")) {
                                                            DataService.this.deleteUser(contentItem.getJSONObject("values").getLong("identifier"));
                                                            continue;
                                                        } else {
                                                            continue;
                                                        }

                                                        JSONObject values = contentItem.getJSONObject("values");
                                                        // The processors are handed only values, or the
                                                        // whole item in the case of feedItemProcessor, so
                                                        // this feed's identifier is added under feedId to
                                                        // carry it to them.
                                                        values.put("feedId", entry.getIdentifier());

                                                        // Items without a date get the current local time
                                                        // formatted as yyyy-MM-dd HH:mm:ss. java.sql.Date
                                                        // extends java.util.Date, so the formatter accepts
                                                        // it.
                                                        if(!values.has("date")) {
                                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                            values.put("date", sdf.format(new Date(Calendar.getInstance().getTimeInMillis())));
                                                        }

                                                        // The type processor gets values while
                                                        // feedItemProcessor gets the whole item. A
                                                        // transaction other than update or delete queues
                                                        // nothing. processor cannot be null here, because
                                                        // unmatched types continued above.
                                                        if (contentItem.getString("transaction").equals("update")) {
                                                            processor.enqueueUpdate(values);
                                                            feedItemProcessor.enqueueUpdate(contentItem);
                                                        } else if (contentItem.getString("transaction").equals("delete")) {
                                                            processor.enqueueDelete(values);
                                                            feedItemProcessor.enqueueDelete(contentItem);
                                                        }
                                                    }

                                                    // The processors run in this fixed order on the
                                                    // task's background thread, with feedItemProcessor
                                                    // after every type processor and settingsProcessor
                                                    // last.
                                                    homeworkProcessor.run();
                                                    homeworkCategoryProcessor.run();
                                                    channelProcessor.run();
                                                    galleryProcessor.run();
                                                    galleryCategoryProcessor.run();
                                                    newsProcessor.run();
                                                    resourceProcessor.run();
                                                    resourceCategoryProcessor.run();
                                                    calendarProcessor.run();
                                                    contactProcessor.run();
                                                    gradeProcessor.run();
                                                    alertProcessor.run();
                                                    feedItemProcessor.run();
                                                    settingsProcessor.run();

                                                    // The feed is marked synced only after every
                                                    // processor has run. loadContentIntoCache then
                                                    // checks whether it was the last active unsynced
                                                    // feed.
                                                    final DaoSession daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
                                                    entry.__setDaoSession(daoSession);
                                                    entry.setSynced(true);
                                                    entry.update();

                                                    loadContentIntoCache();

                                                } catch (JSONException e) {
                                                    e.printStackTrace();

                                                    // A reply that fails to parse part way still marks
                                                    // the feed synced so the countdown can finish.
                                                    // Nothing queued before the bad item is run, and a
                                                    // failure is broadcast after the cache check.
                                                    final DaoSession daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
                                                    entry.__setDaoSession(daoSession);
                                                    entry.setSynced(true);
                                                    entry.update();
                                                    loadContentIntoCache();
                                                    errorResponse(REQUEST_CONTENT);
                                                }

                                                return null;
                                            }
                                        };

                                        task.execute(entry, response);
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // A 502 re-runs requestContent for the whole list. That
                                        // sends again only while contentCount is zero, and it
                                        // first resets every active feed to unsynced.
                                        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 502) {
                                            requestContent(userFeeds);
                                        } else if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 504) {
                                            // A 504 treats this feed as finished with no changes.
                                            // Marking it synced lets the countdown still reach
                                            // zero as the other feeds' replies arrive.
                                            final DaoSession daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
                                            userFeed.__setDaoSession(daoSession);
                                            userFeed.setSynced(true);
                                            userFeed.update();

                                            loadContentIntoCache();
                                        } else {
                                            // This feed is still unsynced, so loadContentIntoCache
                                            // does nothing while it stays active. The flags are
                                            // therefore cleared here directly, before the failure
                                            // broadcast.
                                            loadContentIntoCache();
                                            contentCount = 0;
                                            isDownloadingContent = false;
                                            errorResponse(REQUEST_CONTENT);
                                        }
                                    }
                                }, userFeed);

                        feedRequest.setShouldCache(false);
                        // A 100000 ms timeout with one retry and a backoff multiplier of 1 waits
                        // far longer than Volley's default before the error branch runs.
                        feedRequest.setRetryPolicy(new DefaultRetryPolicy(100000, 1, 1f));
                        ((D6CommunicatorApplication) getApplication()).getRequestQueue().add(feedRequest);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!requested) { // no active feed: no answer will end this sync
                loadContentIntoCache();
            }
        }
    }

    /**
     * Posts the credentials as form fields to the auth URL from the settings and broadcasts the
     * result under REQUEST_AUTH. It needs settings to have been set by onHandleIntent first.
     */
    public void authenticateTheUser(final String username, final String password, final String feedID, final String uuid) {
        // A new queue is built on every call instead of using the application's shared queue.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        StringRequest loginRequest = new StringRequest(Request.Method.POST, settings.getAuthUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseString) {
                        Log.i("AUTH RESPONSE", responseString);
                        boolean response = false;

                        // Only a body of exactly authenticate=1 counts as success; anything else,
                        // even with extra whitespace, gives false. PROCESSOR_STATUS is true either
                        // way, and receivers read the outcome from the response extra.
                        if (responseString.equals("authenticate=1")) {
                            response = true;
                        } else {
                            response = false;
                        }

                        Intent broadcastIntent = new Intent(DATA_INTENT);
                        broadcastIntent.putExtra("response", response);
                        broadcastIntent.putExtra(DATA_REQUEST, REQUEST_AUTH);
                        broadcastIntent.putExtra("PROCESSOR_STATUS", true);

                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);

                        // Clears the running flag on DataServiceHelper after the auth result is
                        // broadcast.
                        DataServiceHelper.getInstance(getApplicationContext()).unflagRunning();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 502) {
                            authenticateTheUser(username, password, feedID, uuid);
                        } else {
                            errorResponse(REQUEST_AUTH);
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley encodes these params into the request body. clientid carries the feedID
                // string as received from the intent.
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                params.put("clientid", feedID);
                params.put("uuid", uuid);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

        };
        requestQueue.add(loginRequest);
    }

    /**
     * Counts active user feeds whose Synced flag is still false. Only at zero does it reload
     * DataCache, broadcast REQUEST_CONTENT success from the cache callback and clear the running
     * flag. It can therefore be called after every reply and acts only after the last.
     */
    private void loadContentIntoCache() {
        if (((D6CommunicatorApplication) getApplication()).getDaoSession().getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Synced.eq(false)).where(UserFeedDao.Properties.Active.eq(true)).list().size() == 0) {
            DataCache.getInstance((D6CommunicatorApplication) getApplication())
                    .loadFilteredItem(new OnDataCacheReadyListener() {
                        @Override
                        public void onDataCacheReady(List<FeedItem> feedItemArrayList) {
                            Intent broadcastIntent = new Intent(DATA_INTENT);
                            broadcastIntent.putExtra(DATA_REQUEST, REQUEST_CONTENT);
                            broadcastIntent.putExtra("PROCESSOR_STATUS", true);
                            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getApplicationContext());
                            manager.sendBroadcast(broadcastIntent);
                            DataServiceHelper.getInstance(getApplicationContext()).unflagRunning();
                        }
                    });

            // Both flags clear as soon as the reload starts, before its callback runs, so a new
            // content request can be accepted while the broadcast is still pending.
            isContentLoading = false;
            isDownloadingContent = false;
        }
    }


    /**
     * Posts the local settings serial with the settings_token and app_id meta-data. It then merges
     * the reply into the single Settings row and refreshes languages, countries, regions and
     * translations from it.
     */
    private void requestGlobalSettings() {
        ApplicationInfo app = null;
        try {
            app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final Bundle bundle = app.metaData;

        final DaoSession daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
        RequestQueue requestQueue = ((D6CommunicatorApplication) getApplication()).getRequestQueue();

        // The settings row always uses key 0. With no row yet, the serial sent is -1.
        Settings file = daoSession.getSettingsDao().load(0l);

        try {
            JSONObject post = new JSONObject();

            if (file != null) {
                post.put("serial", file.getSerial());
            } else {
                post.put("serial", -1);
            }

            post.put("token", bundle.getString("settings_token"));
            post.put("appId", bundle.getInt("app_id"));
            JsonObjectRequest settingsRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://afeed.schoolapp.example/settings.php",
                    post,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The row is loaded again inside the listener and created with key 0
                            // if none exists.
                            Settings file = daoSession.getSettingsDao().load(0l);
                            if (file == null) {
                                file = new Settings(0l);
                            }

                            try {
                                // serial is the one field the reply must carry. Without it this
                                // throws, the catch below only logs, and nothing is saved.
                                file.setSerial(response.getLong("serial"));

                                // The optional blocks below overwrite a field only when the reply
                                // contains it, so stored values survive a partial reply.
                                if (response.has("subType")) {
                                    file.setSubType(response.getInt("subType"));
                                }

                                if (response.has("appName")) {
                                    file.setAppName(response.getString("appName"));
                                }

                                if (response.has("appType")) {
                                    file.setAppType(response.getString("appType"));
                                }

                                if (response.has("urls")) {
                                    JSONObject urls = response.getJSONObject("urls");

                                    if (urls.has("app")) {
                                        file.setAppUrl(urls.getString("app"));
                                    }

                                    if (urls.has("auth")) {
                                        file.setAuthUrl(urls.getString("auth"));
                                    }

                                    if (urls.has("password")) {
                                        file.setPasswordUrl(urls.getString("password"));
                                    }

                                    if (urls.has("banners")) {
                                        file.setBannersUrl(urls.getString("banners"));
                                    }

                                    if (urls.has("logos")) {
                                        file.setLogosUrl(urls.getString("logos"));
                                    }

                                    if (urls.has("clients")) {
                                        file.setClientsUrl(urls.getString("clients"));
                                    }

                                    if (urls.has("content")) {
                                        file.setContentUrl(urls.getString("content"));
                                    }
                                }

                                if (response.has("defaults")) {
                                    JSONObject defaults = response.getJSONObject("defaults");

                                    if (defaults.has("lang")) {
                                        final String langId = defaults.getString("lang");
                                        file.setDefaultLang(langId);
                                        // The default language is also stored as the boot
                                        // language. The running locale and resource configuration
                                        // change only when that language differs from the current
                                        // default, and the application is then told the new
                                        // language.
                                        SharedPreferencesManager.getInstance(getApplicationContext()).setBootLanguage(langId);
                                        Locale newLang = new Locale(langId);
                                        if (!Locale.getDefault().getLanguage().equals(newLang.getLanguage())) {
                                            Locale.setDefault(newLang);
                                            Configuration config = new Configuration();
                                            config.locale = newLang;
                                            getApplicationContext().getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());

                                            ((D6CommunicatorApplication) getApplication()).setLanguage(newLang.getLanguage());
                                        }
                                    }

                                    if (defaults.has("country")) {
                                        file.setDefaultCountry(defaults.getLong("country"));
                                    }

                                    if (defaults.has("region")) {
                                        file.setDefaultRegion(defaults.getLong("region"));
                                    }

                                    if (defaults.has("landingScreen")) {
                                        file.setDefaultLandingScreen(defaults.getString("landingScreen"));
                                    }
                                }

                                if (response.has("clients")) {
                                    JSONObject clients = response.getJSONObject("clients");

                                    if (clients.has("enabled")) {
                                        file.setClientsEnabled(clients.getBoolean("enabled"));
                                        if (file.getClientsEnabled() == false) {
                                            // When clients are disabled, clientDetails is
                                            // required. Each entry is stored as a Feed with its
                                            // id, title, token, image URL and private flag (1
                                            // means private), and the remaining fields get fixed
                                            // defaults. A missing array throws and stops the rest
                                            // of the merge before anything is saved.
                                            JSONArray clientDetails = response.getJSONArray("clientDetails");
                                            for (int i = 0; i < clientDetails.length(); i++) {
                                                JSONObject client = clientDetails.getJSONObject(i);

                                                Feed feed = new Feed(client.getLong("id"),
                                                        client.getString("title"),
                                                        client.getString("token"),
                                                        client.getString("imageURL"),
                                                        client.getInt("private") == 1,
                                                        "en",
                                                        0,
                                                        1l,
                                                        1l,
                                                        false);

                                                daoSession.getFeedDao().insertOrReplace(feed);
                                            }
                                        }
                                    }

                                }

                                if (response.has("registration")) {
                                    JSONObject registration = response.getJSONObject("registration");

                                    if (registration.has("enabled")) {
                                        file.setRegistrationEnabled(registration.getBoolean("enabled"));
                                    }

                                    if (registration.has("skip_android")) {
                                        file.setRegistrationSkip(registration.getBoolean("skip_android"));
                                    }
                                }

                                // Example: a reply of only {serial} has length 1 and keeps the
                                // stored ads flags. A full reply without an ads block has more
                                // keys, so ads and third-party ads are turned off. An ads block
                                // without thirdParty turns third-party ads off.
                                if (response.has("ads")) {
                                    JSONObject ads = response.getJSONObject("ads");

                                    if (ads.has("enabled")) {
                                        file.setAdsEnabled(ads.getBoolean("enabled"));
                                    }

                                    if(ads.has("thirdParty")) {
                                        file.setThirdPartyEnabled(ads.getBoolean("thirdParty"));
                                    }else{
                                        file.setThirdPartyEnabled(false);
                                    }
                                } else if (response.length() > 1) { // an up-to-date answer carries only the serial
                                    file.setAdsEnabled(false);
                                    file.setThirdPartyEnabled(false);
                                }

                                if (response.has("coupons")) {
                                    JSONObject coupons = response.getJSONObject("coupons");

                                    if (coupons.has("enabled")) {
                                        file.setCouponsEnabled(coupons.getBoolean("enabled"));
                                    }
                                } else if (response.length() > 1) {
                                    file.setCouponsEnabled(false);
                                }

                                if(response.has("colors")) {
                                    JSONObject colors = response.getJSONObject("colors");

                                    if(colors.has("1")) {
                                        file.setColor(colors.getString("1"));
                                    }
                                }

                                // The calendar, gallery, video, sound and resource switches are
                                // set to these fixed values on every reply, whatever the server
                                // sends.
                                file.setCalendarEnabled(true);
                                file.setCalendarFeed(false);
                                file.setGalleryEnabled(true);
                                file.setGalleryFeed(true);
                                file.setGalleryHiRes(false);
                                file.setGalleryUploads(true);
                                file.setGalleryUploadLimit(5);
                                file.setVideoEnabled(true);
                                file.setVideoFeed(false);
                                file.setSoundEnabled(true);
                                file.setSoundFeed(false);
                                file.setResourceEnabled(true);
                                file.setResourceFeed(true);

                                if (response.has("homework")) {
                                    JSONObject homework = response.getJSONObject("homework");

                                    if (homework.has("enabled")) {
                                        file.setHomeworkEnabled(homework.getBoolean("enabled"));
                                    }

                                    if (homework.has("feed")) {
                                        file.setHomeworkFeed(homework.getBoolean("feed"));
                                    }
                                } else if (response.length() > 1) {
                                    file.setHomeworkEnabled(true);
                                    file.setHomeworkFeed(true);
                                }

                                // The contact, channel, news, grade and sharing switches are
                                // likewise fixed on every reply.
                                file.setContactEnabled(true);
                                file.setContactFeed(false);

                                file.setChannelEnabled(true);

                                file.setNewsEnabled(true);
                                file.setNewsFeed(true);

                                file.setGradeEnabled(true);

                                file.setChannelEnabled(true);

                                file.setSharingCalendar(true);
                                file.setSharingEnabled(true);
                                file.setSharingGallery(true);
                                file.setSharingHomework(true);
                                file.setSharingNews(true);
                                file.setSharingResources(true);
                                file.setSharingSounds(true);

                                // Every user info field is switched off on each reply.
                                file.setUserInfoAddress(false);
                                file.setUserInfoChildName(false);
                                file.setUserInfoChildSurname(false);
                                file.setUserInfoEnabled(false);
                                file.setUserInfoMedical(false);
                                file.setUserInfoName(false);
                                file.setUserInfoSurname(false);
                                file.setUserInfoTelCell(false);
                                file.setUserInfoTelHome(false);
                                file.setUserInfoTelWork(false);

                                // The row is saved before the logo is requested, because the logo
                                // callback loads row 0 again and updates it. On a first run, that
                                // update would otherwise find no row.
                                daoSession.getSettingsDao().insertOrReplace(file);

                                ImageLoader loader = ((D6CommunicatorApplication) getApplication()).getImageLoader();
                                // Volley's ImageLoader may call onResponse first with no bitmap
                                // when the image is not cached. Only a call that has a bitmap
                                // stores the PNG bytes and broadcasts, so the
                                // REQUEST_GLOBAL_SETTINGS success broadcast depends on the logo
                                // loading.
                                loader.get(file.getLogosUrl() + "300x300.png", new ImageLoader.ImageListener() {
                                    @Override
                                    public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                                        if (container.getBitmap() != null) {
                                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                            container.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);

                                            Settings file = daoSession.getSettingsDao().load(0l);
                                            file.setApplicationLogo(stream.toByteArray());
                                            daoSession.getSettingsDao().update(file);

                                            Intent intent = new Intent(DATA_INTENT);
                                            intent.putExtra(DATA_REQUEST, REQUEST_GLOBAL_SETTINGS);
                                            intent.putExtra("PROCESSOR_STATUS", true);
                                            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getApplicationContext());
                                            manager.sendBroadcast(intent);
                                        }
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        errorResponse(REQUEST_GLOBAL_SETTINGS);
                                    }
                                });

                                if (response.has("languages")) {
                                    // The language list is replaced as a whole: all rows are
                                    // deleted, then the reply's locales are inserted.
                                    daoSession.getLangDao().deleteAll();
                                    JSONArray langs = response.getJSONArray("languages");
                                    for (int i = 0; i < langs.length(); i++) {
                                        com.d6.lib.models.Lang model = new com.d6.lib.models.Lang();
                                        model.setLocale(langs.getString(i));
                                        daoSession.getLangDao().insert(model);
                                    }
                                }

                                if (response.has("countries")) {
                                    JSONObject countries = response.getJSONObject("countries");

                                    List<Country> entities = new ArrayList<Country>();
                                    // countries is an object keyed by numeric id strings, and each
                                    // key must parse as a Long. Example: {"27":"Name"} stores
                                    // Country 27 named Name, replacing any existing row with that
                                    // id.
                                    Iterator<String> i = countries.keys();

                                    while (i.hasNext()) {
                                        String key = i.next();
                                        Country model = new Country(Long.parseLong(key));
                                        model.setName(countries.getString(key));
                                        entities.add(model);
                                    }
                                    daoSession.getCountryDao().insertOrReplaceInTx(entities);
                                }

                                if (response.has("regions")) {
                                    // regions is nested by country: the outer key becomes the
                                    // region's country id and each inner key its own id. Example:
                                    // {"3":{"41":"North"}} gives Region 41 named North in country
                                    // 3.
                                    JSONObject regions = response.getJSONObject("regions");
                                    // Parent object
                                    Iterator<String> countryId = regions.keys();
                                    List<Region> regionList = new ArrayList<Region>();

                                    while (countryId.hasNext()) {
                                        String country = countryId.next();
                                        JSONObject regionObj = regions.getJSONObject(country);

                                        Iterator<String> regionId = regionObj.keys();
                                        while (regionId.hasNext()) {
                                            String region = regionId.next();
                                            Region model = new Region(Long.parseLong(region));
                                            model.setName(regionObj.getString(region));
                                            model.setCountryId(Long.parseLong(country));
                                            regionList.add(model);
                                        }
                                    }
                                    daoSession.getRegionDao().insertOrReplaceInTx(regionList);
                                }

                                if (response.has("translations")) {
                                    // Only strings stored under feed id 0 are removed before the
                                    // reply's translations are inserted; strings under any other
                                    // feed id are left as they are.
                                    daoSession.getStringsDao().queryBuilder().where(StringsDao.Properties.FeedId.eq(0l)).buildDelete().executeDeleteWithoutDetachingEntities();
                                    JSONObject translations = response.getJSONObject("translations");

                                    Iterator<String> languageKeyIterator = translations.keys();
                                    while (languageKeyIterator.hasNext()) {
                                        String langKey = languageKeyIterator.next();
                                        JSONObject langObj = translations.getJSONObject(langKey);

                                        Iterator<String> keyIterator = langObj.keys();
                                        while (keyIterator.hasNext()) {
                                            String key = keyIterator.next();
                                            Strings model = new Strings();
                                            model.setKey(key);
                                            model.setValue(langObj.getString(key));
                                            // Each pair is stored with the language key of its
                                            // enclosing object and feed id 0.
                                            model.setLanguage(langKey);
                                            model.setFeedId(0l);
                                            daoSession.getStringsDao().insert(model);
                                        }
                                    }
                                }
                            } catch (JSONException jsonException) {
                                // A parse failure part way keeps the database writes made before
                                // it and sends no broadcast.
                                jsonException.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 502) {
                                // A 502 resends the request, reading the current serial again.
                                requestGlobalSettings();
                            } else if (!(error.getCause() instanceof JSONException)) {
                                // JSON parse errors are not broadcast as failures
                                errorResponse(REQUEST_GLOBAL_SETTINGS);
                            }
                        }
                    });
            requestQueue.add(settingsRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the image data, title and feed credentials to the upload URL. It broadcasts
     * REQUEST_IMAGE_UPLOAD with PROCESSOR_STATUS false only when the reply's status code is 1.
     */
    private void requestImageUpload(final String image, final String title, final String feedToken, final long feedID, final long userID, final String uuid) {

        try {
            JSONObject order = new JSONObject();
            order.put("feedID", feedID);
            order.put("userID", userID);
            order.put("uuid", uuid);
            order.put("feedToken", feedToken);
            // device is sent as "an" here, whereas the user and content requests send "android".
            order.put("device", "an");

            JSONObject image_file = new JSONObject();
            image_file.put("data", image);
            // The extension is always sent as jpg.
            image_file.put("ext", "jpg");
            image_file.put("title", title);

            order.put("image_file", image_file);

            JsonHeaderObjectRequest jsonObjectRequest = new JsonHeaderObjectRequest(Request.Method.POST, "http://ifeed.schoolapp.example/upload.php",
                    order,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getApplicationContext());
                            Intent sentIntent = new Intent(DATA_INTENT);
                            // failed is an instance field, reset at the start of each reply. A
                            // missing status, any code other than 1, or an unreadable status all
                            // count as success.
                            failed = false;

                            try {
                                if(response.has("status")) {
                                    if(response.getJSONObject("status").getInt("code") == 1) {
                                        failed = true;
                                        sentIntent.putExtra("PROCESSOR_STATUS", false);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (!failed) {
                                sentIntent.putExtra("PROCESSOR_STATUS", true);
                            }

                            sentIntent.putExtra(DATA_REQUEST, REQUEST_IMAGE_UPLOAD);
                            manager.sendBroadcast(sentIntent);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 502) {
                                requestImageUpload(image, title, feedToken, feedID, userID, uuid);
                            } else {
                                errorResponse(REQUEST_IMAGE_UPLOAD);
                            }
                        }
                    }
            );

            // A zero initial timeout, one retry and a multiplier of 1 replace Volley's default
            // policy for this upload.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
            ((D6CommunicatorApplication) getApplication()).getRequestQueue().add(jsonObjectRequest);

        } catch (JSONException e) {
            e.printStackTrace();
            errorResponse(REQUEST_IMAGE_UPLOAD);
            Log.d("Image upload 3", "Image requeast image upload is being called (before catch) ");
        }
    }

    /**
     * Shared failure broadcast. The action is always DATA_INTENT and PROCESSOR_STATUS is false, so
     * receivers tell requests apart by DATA_REQUEST.
     */
    private void errorResponse(int request) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getApplicationContext());
        Intent intent = new Intent(DATA_INTENT);
        intent.putExtra("PROCESSOR_STATUS", false);
        intent.putExtra(DATA_REQUEST, request);
        manager.sendBroadcast(intent);
    }

    /**
     * Sends the same failure broadcast with the server's status message added under AMADEUSDATA.
     */
    private void amadeusErrorResponse(String result, int request) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getApplicationContext());
        Intent intent = new Intent(DATA_INTENT);
        intent.putExtra("PROCESSOR_STATUS", false);
        intent.putExtra(DATA_REQUEST, request);
        intent.putExtra("AMADEUSDATA", result);
        manager.sendBroadcast(intent);
    }

    /**
     * Written by the image upload listener on each reply before it is read.
     */
    boolean failed = false;

    /**
     * Deactivates one user feed locally when a content reply lists it under clients. There is no
     * server call, its feed items stay, and the cache reload sends no broadcast. An id with no
     * stored row is ignored.
     */
    private void deleteUser(long feedId) {
        final DaoSession daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
        final UserFeedDao dao = daoSession.getUserFeedDao();
        final UserFeed feedToChange = ((D6CommunicatorApplication) getApplication()).getDaoSession().getUserFeedDao().load(feedId);

        if (feedToChange != null) {
            feedToChange.setActive(false);
            dao.update(feedToChange);

            DataCache.getInstance((D6CommunicatorApplication) getApplication())
                    .loadFilteredItem(new OnDataCacheReadyListener() {
                        @Override
                        public void onDataCacheReady(List<FeedItem> feedItemArrayList) {

                        }
                    });
        }
    }

    /**
     * Builds the banner list query from feed identifiers, their user ids, the channel and the
     * screen width. The parsed reply is passed to AdConfigCache, and an event is posted on the
     * event bus.
     */
    private void requestAds(String channel, Long userId) {

        UserFeedDao userFeedDao = ((D6CommunicatorApplication) getApplication()).getDaoSession().getUserFeedDao();

        List<String> userFeedArray = new ArrayList<>();
        List<String> clientFeedArray = new ArrayList<>();

        String clientStr, userStr;

        // With no id, every active feed is used. If any of them has no user id yet, the method
        // returns before sending a request, even when other feeds have one.
        if (userId == null) {
            //gen a list of client feed ids and their user ids
            List<UserFeed> userList = userFeedDao.queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list();

            for (UserFeed userFeed : userList) {

                if (userFeed.getActive() == true) {
                    userFeedArray.add(userFeed.getIdentifier().toString());
                    if (userFeed.getUserId() == null) {
                        return;
                    }
                    // Each feed-to-user pair is recorded in AdConfigCache's map as it is found, so
                    // pairs recorded before an early return stay in the map.
                    clientFeedArray.add(userFeed.getUserId().toString());
                    //sync new pairs to cache
                    AdConfigCache.getInstance().getClientUserMap().put(userFeed.getIdentifier(), userFeed.getUserId());
                }
            }
            // clientStr holds the feed identifiers and userStr the matching user ids, joined in
            // the same order. Example: feeds 12 and 15 with user ids 340 and 341 give
            // clientId=12,15 and userId=340,341.
            clientStr = TextUtils.join(",", userFeedArray);
            userStr = TextUtils.join(",", clientFeedArray);
        } else {
            //fetch and use data from mapped item
            List<UserFeed> userList = userFeedDao.queryBuilder().where(UserFeedDao.Properties.Identifier.eq(userId)).list();
            // The first row whose identifier matches is used. An inactive feed leaves both strings
            // empty, and the request still goes out with them.
            UserFeed userFeed = userList.get(0); //should only be one
            if (userFeed.getActive() == true) {
                userFeedArray.add(userFeed.getIdentifier().toString());

                //if no user id avail exit
                if (userFeed.getUserId() == null) {
                    return;
                }

                clientFeedArray.add(userFeed.getUserId().toString());
                //sync new pairs to cache
                AdConfigCache.getInstance().getClientUserMap().put(userFeed.getIdentifier(), userFeed.getUserId());
            }
            clientStr = TextUtils.join(",", userFeedArray);
            userStr = TextUtils.join(",", clientFeedArray);
        }

        // sw is the width in pixels taken from the default display's metrics.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        ApplicationInfo app = null;
        try {
            app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        final Bundle bundle = app.metaData;

        // Example: channel mobile on a 1080-pixel-wide screen with the pairs above gives
        // clientId=12,15&userId=340,341&channel=mobile&sw=1080.
        String url = String.format("http://fp.schoolapp.example/banners/list.php?clientId=%s&userId=%s&channel=%s&sw=%d", clientStr, userStr, channel, metrics.widthPixels);

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("DataSrv", "onResponse" + response.toString());
                        // Strip the wrapping parentheses around the JSON payload
                        response = response.substring(response.indexOf("(") + 1, response.lastIndexOf(")"));

                        try {
                            JSONObject obj = new JSONObject(response);
                            Log.d("DataSrv", obj.toString());
                            // Only the mobile and grey_block channels are stored, each followed by
                            // its own event. A reply for any other channel is parsed and then
                            // dropped.
                            if (channel.equals("mobile")) {
                                AdConfigCache.getInstance().parse(obj);
                                D6Util.getInstance().getEventBus().post(new AdsLoadedEvent());
                            } else if (channel.equals("grey_block")) {
                                AdConfigCache.getInstance().parseSponsored(obj);
                                D6Util.getInstance().getEventBus().post(new SponsoredAdsLoadedEvent());
                            }
                        } catch (JSONException je) {
                            Log.e("DataSrv", je.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
            // Failures send no broadcast and post no event.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        ((D6CommunicatorApplication) getApplication()).getRequestQueue().add(stringRequest);

    }
}
