/*
 * Turns a queue of alert JSON records into Alert rows, plus one AlertLocale row per language key,
 * and writes both in bulk through the DAO session. The whole queue is parsed before storage is
 * touched, so a JSON or date-parse failure on any record returns false and nothing from that batch
 * is written. executeDelete returns false without reading its queue, and the two callbacks report
 * the outcome by local broadcast.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Alert;
import com.d6.lib.models.AlertLocale;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertProcessor extends Processor {

  private static final String TAG = "AlertProcessor";
  Context context;

  public AlertProcessor(Context context, DaoSession daoSession) {
    super(context, daoSession);
    this.context = context;
  }

  /**
   * Each record needs an "identifier", because getLong throws JSONException without it. Its "date"
   * goes through dateConverter, whose ParseException also aborts the batch.
   */
  @Override protected boolean executeUpdate(Queue<JSONObject> transactionQueue) {
    ArrayList<Alert> alertArrayList = new ArrayList<>();
    ArrayList<AlertLocale> arrayAlertLocales = new ArrayList<>();
    try {
      while (!transactionQueue.isEmpty()) {

        JSONObject jsonObject = transactionQueue.remove();

        Alert alert = new Alert();
        long id = jsonObject.getLong("identifier");
        alert.setIdentifier(id);
        String date = containsString(jsonObject, "date");
        alert.setDate(dateConverter(date));

        alertArrayList.add(alert);

        if (jsonObject.has("lang")) {

          // "lang" maps language keys to objects holding a "title". Each key becomes one
          // AlertLocale, linked back to its alert by the identifier.
          JSONObject langObject = jsonObject.getJSONObject("lang");

          Iterator<String> iterator = langObject.keys();

          while (iterator.hasNext()) {
            String key = iterator.next();
            int lang = Lang.decodeLang(key);

            AlertLocale alertLocale = new AlertLocale();

            String title = jsonObject.getJSONObject("lang").getJSONObject(key).getString("title");

            alertLocale.setLang(lang);
            alertLocale.setTitle(title);
            alertLocale.setAlertId(id);

            arrayAlertLocales.add(alertLocale);
          }
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
      return false;
    } catch (ParseException e) {
      e.printStackTrace();
      return false;
    }

    // Alerts are written before their locales. With insert-or-replace, a repeated identifier
    // overwrites the stored row instead of failing.
    daoSession.getAlertDao().insertOrReplaceInTx(alertArrayList);
    daoSession.getAlertLocaleDao().insertOrReplaceInTx(arrayAlertLocales);
    return true;
  }

  @Override protected boolean executeDelete(Queue<JSONObject> transactionQueue) {
    return false;
  }

  @Override protected void onCompleted() {
    // Receivers match the "DATA_INTENT" action and read PROCESSOR_STATUS and DATA_REQUEST to learn
    // which processor finished and whether it succeeded.
    Intent intent = new Intent("DATA_INTENT");

    intent.putExtra("PROCESSOR_STATUS", true);
    intent.putExtra("DATA_REQUEST", DataService.REQUEST_ALERT);
    localBroadcastManager.sendBroadcast(intent);
  }

  @Override protected void onError() {
    Intent intent = new Intent("DATA_INTENT");

    intent.putExtra("PROCESSOR_STATUS", false);
    intent.putExtra("DATA_REQUEST", DataService.REQUEST_ALERT);
    localBroadcastManager.sendBroadcast(intent);
  }
}
