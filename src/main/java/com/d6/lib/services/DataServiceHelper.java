/*
 * Turns app-level requests into Intents for DataService. Each public method packs its arguments as
 * extras plus an integer DATA_REQUEST code that selects the operation, then starts the service
 * with the context kept from the first getInstance call. No method returns a result; outcomes are
 * produced by DataService. A static running flag and the last encoded upload image are the only
 * state kept between calls.
 */
package com.d6.lib.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import com.d6.lib.models.UserFeed;
import com.d6.lib.utils.SharedPreferencesManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class DataServiceHelper {
    
    private static DataServiceHelper instance;
    private Context context;
    private SharedPreferencesManager sharedPreferencesManager;
    // flag that callers can set while a long-running load is in progress
    private static boolean isRunning = false;
    /**
     * Holds the last Base64 image from uploadImage; the image itself is never placed in the
     * Intent.
     */
    public String uploadImage;

    private DataServiceHelper(Context context){
        this.context = context;
        this.sharedPreferencesManager = SharedPreferencesManager.getInstance(context);
    }

    /**
     * The context from the first call is kept for all later Intents; later arguments are ignored.
     */
    public static DataServiceHelper getInstance(Context context){
        if (instance == null) {
            instance = new DataServiceHelper(context);
        }
        return instance;
    }

    public void loadFeeds(Long countryId, Long provinceId){
        Intent intent = new Intent(context, DataService.class);
        // Request code 0; the ids travel as nullable Long extras.
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_FEEDS);
        intent.putExtra("countryId", countryId);
        intent.putExtra("provinceId", provinceId);
        context.startService(intent);
    }

    public void registerFeeds(ArrayList<UserFeed> feed){
        Intent intent = new Intent(context, DataService.class);
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_REGISTER);
        // The list goes through the Serializable putExtra overload, so each UserFeed must be
        // serializable when the Intent is marshalled.
        intent.putExtra("feed", feed);
        //start the service with our intent
        context.startService(intent);
    }

    public void deregisterFeeds(ArrayList<Long> feedIds){
        Intent intent = new Intent(context, DataService.class);
        // Request code 5 carries only the ids, unlike registerFeeds, which sends whole UserFeed
        // objects.
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_DEREGISTER);
        intent.putExtra("feedIds", feedIds);
        //start the service with our intent
        context.startService(intent);
    }

    public void loadAllContent(ArrayList<UserFeed> userFeedList){
        Intent intent = new Intent(context, DataService.class);
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_CONTENT);
        intent.putExtra("userFeedList", userFeedList);
        context.startService(intent);
    }

    /**
     * This loads global settings
     */
    public void loadGlobalSettings(){
        Intent intent = new Intent(context, DataService.class);
        // Request code 20 carries no extras besides the code.
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_GLOBAL_SETTINGS);
        context.startService(intent);
    }

    public boolean isRunning(){
        // Static, so the value is shared by all callers in the process; only flagRunning and
        // unflagRunning change it.
        return isRunning;
    }

    public void flagRunning(){
        isRunning = true;
    }

    public void unflagRunning(){
        isRunning = false;
    }

    //this handles the user login
    public void authenticate(Long feedId, String username, String password, String uuid){
        // The feed id is sent here as a String under "feedID", whereas uploadImage puts it under
        // the same key as a long.
        String id = String.valueOf(feedId);
        Intent intent = new Intent(context, DataService.class);
        intent.putExtra("feedID", id);
        intent.putExtra("username", username);
        intent.putExtra("password", password);
        intent.putExtra("uuid",uuid);
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_AUTH);
        context.startService(intent);
    }

    public void uploadImage(Bitmap bitmap, String description,UserFeed userFeed){

        // convert bitmap image to string, to make it uploadable
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 100 keeps the most detail and gives the largest output.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] byteArr = baos.toByteArray();
        // Base64.DEFAULT wraps the output with line breaks.
        String img_str = Base64.encodeToString (byteArr, Base64.DEFAULT);

        String feedToken = userFeed.getFeed().getToken();
        long feedId = userFeed.getIdentifier();

        // Stored before the service is started, so the image is already on the helper when request
        // 22 is sent.
        uploadImage = img_str;
        Intent intent = new Intent(context, DataService.class);
        intent.putExtra("feedID", feedId);
        intent.putExtra("feedToken",feedToken);
        intent.putExtra("title", description);
        intent.putExtra("userID", userFeed.getUserId());
        intent.putExtra("uuid", userFeed.getUuid());
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_IMAGE_UPLOAD);
        context.startService(intent);
    }

    public void updateUser(ArrayList<UserFeed> userFeeds, JSONObject details){
        Intent intent = new Intent(context, DataService.class);
        intent.putExtra("userFeeds", userFeeds);
        // A null details object becomes an empty string, so the "userDetails" extra is always
        // present for request 23.
        if(details!=null){
            intent.putExtra("userDetails", details.toString());
        }else{
            intent.putExtra("userDetails", "");
        }
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_USER_UPDATE);
        context.startService(intent);
    }

    public void updateUser(ArrayList<UserFeed> userFeeds){
        Intent intent = new Intent(context, DataService.class);
        intent.putExtra("userFeeds", userFeeds);
        // Request code 24 differs from the other overload by sending no "userDetails" extra.
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_UPDATE);
        context.startService(intent);
    }

    public void loadAds(String channel){
        Intent intent = new Intent(context, DataService.class);
        intent.putExtra("channel",channel);
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_ADS_LIST);
        context.startService(intent);
    }

    /**
     * Same request code 25 as the single-argument overload; only this one adds the "userId" extra.
     */
    public void loadAds(String channel, Long userId){
        Intent intent = new Intent(context, DataService.class);
        intent.putExtra("channel",channel);
        intent.putExtra("userId", userId);
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_ADS_LIST);
        context.startService(intent);
    }
}
