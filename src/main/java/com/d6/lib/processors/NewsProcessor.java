/*
 * Turns queued news JSON objects into News rows, plus one NewsLocale row per language key, and
 * saves both lists through the DAO session only after the whole queue has parsed. Processor.run
 * calls executeUpdate when updates are queued, then calls onCompleted or onError. Each of those
 * sends a local "DATA_INTENT" broadcast tagged with DataService.REQUEST_NEWS, so receivers can
 * tell which data set the status refers to.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.News;
import com.d6.lib.models.NewsLocale;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsProcessor extends Processor {
    Context context;

    public NewsProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
        this.context = context;
    }

    @Override
    protected boolean executeUpdate(Queue<JSONObject> transactionQueue) {
        ArrayList<News> newsArrayList = new ArrayList<>();
        ArrayList<NewsLocale> newsLocalArrayList = new ArrayList<NewsLocale>();
        try {
            while (!transactionQueue.isEmpty()) {
                JSONObject transactionObject = transactionQueue.remove();
                // A missing or non-numeric "identifier" throws JSONException, which ends the batch
                // before anything is written.
                long id = transactionObject.getLong("identifier");
                News news = new News(id);
                String date = containsString(transactionObject, "date");
                // The date text must start with yyyy-MM-dd, or dateConverter throws ParseException
                // and the whole batch fails.
                news.setDate(dateConverter(date));
                newsArrayList.add(news);
                // When "rel_id" is present, "rel_module" is required, because getString throws if
                // it is absent. A record without "rel_id" gets rel 0.
                if (transactionObject.has("rel_id")) {
                    news.setRel(transactionObject.getLong("rel_id"));
                    news.setRel_module(transactionObject.getString("rel_module"));
                } else {
                    news.setRel(0L);
                }

                // For a payload such as {"lang":{"en":{"title":…}}}, each key yields one locale
                // row. Its title, details and url are optional and stay null when absent.
                if (transactionObject.has("lang")) {
                    JSONObject langObject = transactionObject.getJSONObject("lang");
                    Iterator<String> iterator = langObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        int lang = Lang.decodeLang(key);
                        NewsLocale newsLocale = new NewsLocale();
                        newsLocale.setLang(lang);
                        String title = containsString(transactionObject.getJSONObject("lang").getJSONObject(key), "title");
                        newsLocale.setTitle(title);
                        String details = containsString(transactionObject.getJSONObject("lang").getJSONObject(key), "details");
                        newsLocale.setDetail(details);
                        String url = containsString(transactionObject.getJSONObject("lang").getJSONObject(key), "url");
                        newsLocale.setUrl(url);
                        // The locale rows point back to their news item by this same identifier.
                        newsLocale.setNewsId(id);
                        newsLocalArrayList.add(newsLocale);
                    }


                }


            }

        } catch (JSONException e) {
            // Records already removed from the queue are dropped with the rest, because the lists
            // built so far are never saved.
            e.printStackTrace();
            return Processor.PROCESSOR_FAILED;
        } catch (ParseException e) {
            e.printStackTrace();
            return Processor.PROCESSOR_FAILED;
        }

        // News rows are written before their locales, and each list is saved in its own
        // transaction. Rows with an existing key are replaced, so resending an item updates it.
        daoSession.getNewsDao().insertOrReplaceInTx(newsArrayList);
        daoSession.getNewsLocaleDao().insertOrReplaceInTx(newsLocalArrayList);
        return Processor.PROCESSOR_SUCCESS;
    }


    @Override
    protected boolean executeDelete(Queue<JSONObject> transactionQueue) {
        return false;
    }

    @Override
    protected void onCompleted() {
        Intent broadcastIntent = new Intent("DATA_INTENT");
        // PROCESSOR_STATUS carries a boolean, here true.
        broadcastIntent.putExtra(Processor.PROCESSOR_STATUS, Processor.PROCESSOR_SUCCESS);
        broadcastIntent.putExtra("DATA_REQUEST", DataService.REQUEST_NEWS);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    @Override
    protected void onError() {
        Intent broadcastIntent = new Intent("DATA_INTENT");
        broadcastIntent.putExtra(Processor.PROCESSOR_STATUS, Processor.PROCESSOR_FAILED);
        broadcastIntent.putExtra("DATA_REQUEST", DataService.REQUEST_NEWS);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }
}
