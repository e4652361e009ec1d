/*
 * Turns a queue of feed JSON objects into Feed rows and saves them in one batch, keeping each
 * feed's selected state in step with the stored UserFeed entry that has the same identifier.
 * executeUpdate drains the queue and builds every Feed before writing any of them, so a
 * JSONException on any object returns false and writes nothing. onCompleted and onError report the
 * outcome on the "DATA_INTENT" broadcast, tagged with the feeds request code.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Feed;
import com.d6.lib.models.UserFeed;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.util.ArrayList;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedProcessor extends Processor {

    public FeedProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
    }

    @Override
    protected boolean executeUpdate(Queue<JSONObject> transactionQueue) {
        boolean result = true;

        try {
            ArrayList<Feed> feedArrayList = new ArrayList<>();

            while(!transactionQueue.isEmpty()) {
                JSONObject transactionObject = transactionQueue.remove();
                Feed feedObj = new Feed();
                // Every key read below is required: getInt, getString and getLong throw
                // JSONException when a key is missing, and that aborts the whole batch. "private"
                // maps to secure, and any nonzero value counts as true.
                feedObj.setIdentifier((long) transactionObject.getInt("identifier"));
                feedObj.setDefaultLang(Lang.decodeLang(transactionObject.getString("defaultLanguage")));
                feedObj.setImageURL(transactionObject.getString("imageURL"));
                feedObj.setLang(transactionObject.getString("languages"));
                feedObj.setToken(transactionObject.getString("token"));
                feedObj.setSecure(transactionObject.getInt("private") != 0);
                feedObj.setTitle(transactionObject.getString("title"));

                feedObj.setCountryId(transactionObject.getLong("countryId"));
                feedObj.setProvinceId(transactionObject.getLong("province"));

                // The UserFeed is looked up by the feed's own identifier. Boolean.TRUE.equals
                // treats a missing row, a null active flag and false alike as not selected.
                UserFeed userFeed = daoSession.getUserFeedDao().load(feedObj.getIdentifier());
                if(userFeed != null && Boolean.TRUE.equals(userFeed.getActive())) {
                    feedObj.setSelected(true);
                }else {
                    feedObj.setSelected(false);
                }

                feedArrayList.add(feedObj);
            }

            daoSession.getFeedDao().insertOrReplaceInTx(feedArrayList);
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    @Override
    protected boolean executeDelete(Queue<JSONObject> transactionQueue) {
        return true;
    }

    @Override
    protected void onCompleted() {
        Intent broadcastIntent = new Intent("DATA_INTENT");
        broadcastIntent.putExtra("PROCESSOR_STATUS", true);
        broadcastIntent.putExtra("DATA_REQUEST", DataService.REQUEST_FEEDS);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    @Override
    protected void onError() {
        Intent broadcastIntent = new Intent("DATA_INTENT");
        broadcastIntent.putExtra("PROCESSOR_STATUS", false);
        broadcastIntent.putExtra("DATA_REQUEST", DataService.REQUEST_FEEDS);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

}
