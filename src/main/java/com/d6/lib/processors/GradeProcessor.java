/*
 * Stores grades and their per-language titles from a queue of JSON objects, keeping each grade's
 * subscription choice across updates. executeUpdate drains the queue and reads the stored grade
 * before building its replacement. It writes all grades and locales together after the loop, so a
 * JSONException stops the loop before either write and yields false. Outcomes go out on
 * "DATA_INTENT" with the grade request code.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Grade;
import com.d6.lib.models.GradeLocale;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class GradeProcessor extends Processor {

    public GradeProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
    }

    @Override
    protected boolean executeUpdate(Queue<JSONObject> transactionQueue) {
        boolean result = true;

        try {
            ArrayList<Grade> gradeArrayList = new ArrayList<>();
            ArrayList<GradeLocale> gradeLocaleArrayList = new ArrayList<>();

            while(!transactionQueue.isEmpty()) {
                JSONObject transactionObject = transactionQueue.remove();

                long id = transactionObject.getLong("identifier");
                // The old row must be read here, before insertOrReplaceInTx below overwrites it,
                // because its subscribed flag is copied onto the new Grade.
                Grade oldGrade = daoSession.getGradeDao().load(id);

                Grade grade = new Grade();
                grade.setIdentifier(id);

                // "order" and "feedId" are required, and a missing one throws JSONException for
                // the whole batch.
                int order = transactionObject.getInt("order");
                grade.setOrder(order);

                long feedId = transactionObject.getLong("feedId");
                grade.setFeedId(feedId);

                // A grade seen for the first time starts subscribed. A known grade keeps whatever
                // subscribed value it had, including false.
                if(oldGrade != null) {
                    grade.setSubscribed(oldGrade.getSubscribed());
                } else {
                    grade.setSubscribed(true);
                }

                gradeArrayList.add(grade);

                if(transactionObject.has("lang")) {
                    JSONObject langObject = transactionObject.getJSONObject("lang");
                    Iterator<?> keys = langObject.keys();

                    while(keys.hasNext()) {
                        String key = (String)keys.next();
                        int lang = Lang.decodeLang(key);
                        GradeLocale gradedeLocale = new GradeLocale();
                        String title = transactionObject.getJSONObject("lang").getJSONObject(key).getString("title");
                        gradedeLocale.setLang(lang);
                        gradedeLocale.setTitle(title);
                        // The locale's grade id is read again as a string and parsed with
                        // Long.decode. That accepts decimal, "0x" or "#" hex and leading-zero
                        // octal forms, so "25" gives 25 and "0x19" also gives 25.
                        String gId = containsString(transactionObject, "identifier");
                        gradedeLocale.setGradeId(Long.decode(gId));
                        gradeLocaleArrayList.add(gradedeLocale);
                    }
                }
            }
            // Both lists are written only after the whole queue has parsed, grades first and then
            // their locales.
            daoSession.getGradeDao().insertOrReplaceInTx(gradeArrayList);
            daoSession.getGradeLocaleDao().insertOrReplaceInTx(gradeLocaleArrayList);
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
        Intent broadcastIntent = new Intent("DATA_INTENT");
        broadcastIntent.putExtra("PROCESSOR_STATUS", true);
        broadcastIntent.putExtra("DATA_REQUEST", DataService.REQUEST_GRADE);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    @Override
    protected void onError() {
        Intent broadcastIntent = new Intent("DATA_INTENT");
        broadcastIntent.putExtra("PROCESSOR_STATUS", false);
        broadcastIntent.putExtra("DATA_REQUEST", DataService.REQUEST_GRADE);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

}
