/*
 * Stores homework items, their per-language titles and details, and a default category for items
 * that have none. executeUpdate drains the queue into four lists and writes them after the loop,
 * so a JSONException or a ParseException from the date conversion yields false with nothing
 * written. Category 0 stands for uncategorised and is backed by a category row with identifier 0
 * and an English "Uncategorised" title, created only if absent. executeDelete only logs the queued
 * objects. onCompleted and onError announce the outcome on "DATA_INTENT" with the homework request
 * code.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.HomeworkCategoryDao;
import com.d6.lib.models.Homework;
import com.d6.lib.models.HomeworkCategory;
import com.d6.lib.models.HomeworkCategoryLocale;
import com.d6.lib.models.HomeworkLocale;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkProcessor extends Processor {
    Context context;

    public HomeworkProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
        this.context = context;
    }

    @Override
    protected boolean executeUpdate(Queue<JSONObject> transactionQueue) {
        boolean result = true;

        try {
            ArrayList<Homework> homeworkArrayList = new ArrayList<>();
            ArrayList<HomeworkLocale> homeworkLocaleArrayList = new ArrayList<>();
            ArrayList<HomeworkCategory> unknownCategoryArrayList = new ArrayList<>();
            ArrayList<HomeworkCategoryLocale> unknownCategoryLocaleArrayList = new ArrayList<>();

            while(!transactionQueue.isEmpty()) {
                JSONObject transactionObject = transactionQueue.remove();
                // "identifier" is required. It is both the Homework key passed to the constructor
                // and the link for this item's locale rows.
                long id = transactionObject.getLong("identifier");
                Homework homework = new Homework(id);

                String url = containsString(transactionObject, "url");
                homework.setUrl(url);
                // The date string goes through dateConverter, whose ParseException is caught below
                // and fails the whole batch.
                String date = containsString(transactionObject, "date");
                homework.setDate(dateConverter(date));
                Long category = containsLong(transactionObject, "category");
                homework.setHomeworkCategoryId(category);

                homeworkArrayList.add(homework);

                // if category is zero then it's uncategorised, so insert a default category with identifier 0 when missing
                if (homework.getHomeworkCategoryId() == 0 &&
                        daoSession.getHomeworkCategoryDao().queryBuilder().where(HomeworkCategoryDao.Properties.Identifier.eq(0)).list().size() == 0) {
                    // The stored-row query ignores this batch's lists, so every uncategorised item
                    // in one queue adds another id-0 category and locale entry.
                    HomeworkCategory unknownCategory = new HomeworkCategory();
                    unknownCategory.setIdentifier(Long.valueOf(0));

                    HomeworkCategoryLocale uknownCategoryLocale = new HomeworkCategoryLocale();
                    uknownCategoryLocale.setTitle("Uncategorised");
                    uknownCategoryLocale.setLang(Lang.EN);
                    uknownCategoryLocale.setHomeworkCategoryId(unknownCategory.getIdentifier());

                    unknownCategoryArrayList.add(unknownCategory);
                    unknownCategoryLocaleArrayList.add(uknownCategoryLocale);
                }

                // Each language object needs "title", while "details" is read through
                // containsString like url and date above. For example,
                // {"lang":{"en":{"title":"Essay","details":"Two pages"}}} gives one HomeworkLocale
                // with those texts, linked to this homework's id.
                if(transactionObject.has("lang")) {
                    JSONObject langObject = transactionObject.getJSONObject("lang");
                    Iterator<?> keys = langObject.keys();

                    while(keys.hasNext()) {
                        String key = (String)keys.next();
                        int lang = Lang.decodeLang(key);
                        HomeworkLocale homeworkLocale = new HomeworkLocale();

                        String title = transactionObject.getJSONObject("lang").getJSONObject(key).getString("title");
                        String details = containsString(transactionObject.getJSONObject("lang").getJSONObject(key), "details");
                        homeworkLocale.setLang(lang);
                        homeworkLocale.setTitle(title);
                        homeworkLocale.setDetails(details);
                        homeworkLocale.setHomeworkId(id);
                        homeworkLocaleArrayList.add(homeworkLocale);
                    }
                }
            }
            // Default category rows are written before the homework that points at them, and
            // homework locales are written last.
            daoSession.getHomeworkCategoryDao().insertOrReplaceInTx(unknownCategoryArrayList);
            daoSession.getHomeworkCategoryLocaleDao().insertOrReplaceInTx(unknownCategoryLocaleArrayList);
            daoSession.getHomeworkDao().insertOrReplaceInTx(homeworkArrayList);
            daoSession.getHomeworkLocaleDao().insertOrReplaceInTx(homeworkLocaleArrayList);

        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        } catch (ParseException e) {
            e.printStackTrace();
            result = false;
        }


        return result;
    }

    @Override
    protected boolean executeDelete(Queue<JSONObject> transactionQueue) {

        // The for-each reads the queue without removing anything, unlike executeUpdate, so the
        // objects remain in it after this returns true.
        for(JSONObject object : transactionQueue) {
            Log.i("TEST DELETE", object.toString());
        }
        return true;
    }


    @Override
    protected void onCompleted() {
        Intent broadcastIntent = new Intent("DATA_INTENT");
        broadcastIntent.putExtra("PROCESSOR_STATUS", true);
        broadcastIntent.putExtra("DATA_REQUEST", DataService.REQUEST_HOMEWORK);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    @Override
    protected void onError() {
        // PROCESSOR_STATUS false marks the homework request as failed for receivers of
        // "DATA_INTENT".
        Intent broadcastIntent = new Intent("DATA_INTENT");
        broadcastIntent.putExtra("PROCESSOR_STATUS", false);
        broadcastIntent.putExtra("DATA_REQUEST", DataService.REQUEST_HOMEWORK);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }
}
