/*
 * Rebuilds Channel rows and their per-language titles from channel JSON records while keeping the
 * user's subscription choice. An existing row's subscribed flag is copied onto the new object, and
 * a channel seen for the first time starts subscribed. All records are parsed before any write.
 * Any exception, including a bad order value, returns false and drops the batch. executeDelete
 * returns false, and the callbacks broadcast the channel request code with a success flag.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Channel;
import com.d6.lib.models.ChannelLocale;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelProcessor extends Processor {

  public ChannelProcessor(Context context, DaoSession daoSession) {
    super(context, daoSession);
  }

  @Override
  protected boolean executeUpdate(Queue<JSONObject> transactionQueue) {

    ArrayList<Channel> channelArrayList = new ArrayList<>();
    ArrayList<ChannelLocale> channelLocalesArrayList = new ArrayList<>();

    try {
      while (!transactionQueue.isEmpty()) {

        JSONObject transactionObject = transactionQueue.remove();

        long id = transactionObject.getLong("identifier");

        // The stored channel is loaded before the replace because insert-or-replace below writes
        // the new object in full. The subscription flag therefore has to be carried over here.
        Channel oldChannel = daoSession.getChannelDao().load(id);

        Channel channel = new Channel(id);

        String order = containsString(transactionObject, "order");

        // Integer.valueOf throws NumberFormatException for a non-numeric order. The outer catch of
        // Exception turns that into a false result.
        channel.setOrder(Integer.valueOf(order));

        // "feedId" is required, so a record without it aborts the batch.
        long feedId = transactionObject.getLong("feedId");
        channel.setFeedId(feedId);
        if (oldChannel != null) {
          channel.setSubscribed(oldChannel.getSubscribed());
        } else {
          channel.setSubscribed(true);
        }

        channelArrayList.add(channel);

        if (transactionObject.has("lang")) {
          // This inner catch only covers locale parsing and returns false just like the outer one.
          // A missing title therefore also drops every channel in the batch.
          try {
            JSONObject langObject = transactionObject.getJSONObject("lang");

            Iterator<String> keys = langObject.keys();

            while (keys.hasNext()) {
              String key = keys.next();
              int lang = Lang.decodeLang(key);
              ChannelLocale channelLocale = new ChannelLocale();
              String title = transactionObject.getJSONObject("lang")
                  .getJSONObject(key)
                  .getString("title");
              channelLocale.setLang(lang);
              channelLocale.setTitle(title);
              channelLocale.setChannelId(id);
              channelLocalesArrayList.add(channelLocale);
            }
          } catch (JSONException e) {
            e.printStackTrace();
            return false;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    // Channels are written before locales, and both lists reflect only a fully parsed queue.
    daoSession.getChannelDao().insertOrReplaceInTx(channelArrayList);
    daoSession.getChannelLocaleDao().insertOrReplaceInTx(channelLocalesArrayList);
    return true;
  }

  @Override
  protected boolean executeDelete(Queue<JSONObject> transactionQueue) {
    return false;
  }

  @Override
  protected void onCompleted() {
    Intent intent = new Intent("DATA_INTENT");

    intent.putExtra("PROCESSOR_STATUS", true);
    intent.putExtra("DATA_REQUEST", DataService.REQUEST_CHANNEL);
    localBroadcastManager.sendBroadcast(intent);
  }

  @Override
  protected void onError() {
    Intent intent = new Intent("DATA_INTENT");

    intent.putExtra("PROCESSOR_STATUS", false);
    intent.putExtra("DATA_REQUEST", DataService.REQUEST_CHANNEL);
    localBroadcastManager.sendBroadcast(intent);
  }
}
