/*
 * Stores homework categories and their per-language titles from a queue of JSON objects.
 * executeUpdate drains the queue into category rows holding only the identifier and locale rows
 * keyed by category id. It writes both after the loop, and returns false without writing if any
 * object throws JSONException. The outcome is announced on "DATA_INTENT" with the
 * homework-category request code.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.HomeworkCategory;
import com.d6.lib.models.HomeworkCategoryLocale;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkCategoryProcessor extends Processor {


    public HomeworkCategoryProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
    }

    @Override
    protected boolean executeUpdate(Queue<JSONObject> transactionQueue) {
        boolean result = true;

        try {
            ArrayList<HomeworkCategory> homeWorkCategoryArrayList = new ArrayList<>();
            ArrayList<HomeworkCategoryLocale> hoemWorkCatagoryLangArrayList = new ArrayList<>();

            while(!transactionQueue.isEmpty()) {
                JSONObject transactionObject = transactionQueue.remove();
                HomeworkCategory homeworkCategory = new HomeworkCategory();

                // "identifier" is required, and the same id links every locale row built for this
                // category below.
                long id = transactionObject.getLong("identifier");
                homeworkCategory.setIdentifier(id);
                homeWorkCategoryArrayList.add(homeworkCategory);

                // Without "lang" the category is stored untitled. Each language key maps to an
                // object with a required "title", and each language code is turned into an int by
                // Lang.decodeLang. For example,
                // {"identifier":3,"lang":{"en":{"title":"Reading"},"fr":{"title":"Lecture"}}}
                // yields category 3 and two locale rows.
                if(transactionObject.has("lang")) {
                    JSONObject langObject = transactionObject.getJSONObject("lang");
                    Iterator<?> keys = langObject.keys();

                    while(keys.hasNext()) {
                        String key = (String)keys.next();
                        int lang = Lang.decodeLang(key);
                        HomeworkCategoryLocale homeworkCategoryLocale = new HomeworkCategoryLocale();
                        String title = transactionObject.getJSONObject("lang").getJSONObject(key).getString("title");
                        homeworkCategoryLocale.setLang(lang);
                        homeworkCategoryLocale.setTitle(title);
                        homeworkCategoryLocale.setHomeworkCategoryId(id);
                        hoemWorkCatagoryLangArrayList.add(homeworkCategoryLocale);
                    }
                }
            }
            // Categories are written before their locales. Both writes sit inside the try, so they
            // are skipped once any object fails to parse.
            daoSession.getHomeworkCategoryDao().insertOrReplaceInTx(homeWorkCategoryArrayList);
            daoSession.getHomeworkCategoryLocaleDao().insertOrReplaceInTx(hoemWorkCatagoryLangArrayList);
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }


        return result;
    }

    @Override
    protected boolean executeDelete(Queue<JSONObject> transactionQueue) {
        return false;
    }

    @Override
    protected void onCompleted() {
        // Receivers of "DATA_INTENT" read PROCESSOR_STATUS true as success and DATA_REQUEST to see
        // which request finished.
        Intent broadcastIntent = new Intent("DATA_INTENT");
        broadcastIntent.putExtra("PROCESSOR_STATUS", true);
        broadcastIntent.putExtra("DATA_REQUEST", DataService.REQUEST_HOMEWORK_CATEGORY);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    @Override
    protected void onError() {
        Intent broadcastIntent = new Intent("DATA_INTENT");
        broadcastIntent.putExtra("PROCESSOR_STATUS", false);
        broadcastIntent.putExtra("DATA_REQUEST", DataService.REQUEST_HOMEWORK_CATEGORY);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

}
