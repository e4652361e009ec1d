/*
 * Provides the base for background jobs that buffer JSON records and then apply them to the DAO
 * session. Callers add records with enqueueUpdate or enqueueDelete before the Runnable runs. run
 * hands the delete queue to the subclass first and the update queue second, skipping any queue
 * that is empty. It then calls onCompleted or onError, depending on whether both steps succeeded.
 * Subclasses use the shared helpers to read optional JSON fields and parse dates.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.d6.lib.daos.DaoSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Processor implements Runnable {
    private static final String TAG = "ABSTRACT PROCESSOR";
    protected DaoSession daoSession;
    private Queue<JSONObject> updateTransactionQueue;
    private Queue<JSONObject> deleteTransactionQueue;
    protected LocalBroadcastManager localBroadcastManager;
    public static final String PROCESSOR_STATUS = "PROCESSOR_STATUS";
    /**
     * Status is a boolean, so an execute method's return value can go straight into a broadcast
     * extra.
     */
    public static final boolean PROCESSOR_SUCCESS = true;
    public static final boolean PROCESSOR_FAILED = false;

    public Processor(Context context, DaoSession daoSession) {
        this.daoSession = daoSession;
        this.updateTransactionQueue = new LinkedList<>();
        this.deleteTransactionQueue = new LinkedList<>();
        // Subclasses send their status broadcasts through this instance, which delivers them only
        // inside the app process.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    public void enqueueUpdate(JSONObject data) {
        this.updateTransactionQueue.add(data);
    }

    public void enqueueDelete(JSONObject data) {
        this.deleteTransactionQueue.add(data);
    }

    @Override
    public void run() {
        // Both flags start as true, so an empty queue counts as success. If nothing is queued at
        // all, run still calls onCompleted.
        boolean deleteSuccess = true;
        boolean updateSuccess = true;

        if (!this.deleteTransactionQueue.isEmpty()) {
            //Execute Delete
            deleteSuccess = this.executeDelete(deleteTransactionQueue);
        }

        if (!this.updateTransactionQueue.isEmpty()) {
            //Execute Update
            updateSuccess = this.executeUpdate(updateTransactionQueue);
        }

        if(deleteSuccess && updateSuccess) {
            this.onCompleted();
        } else {
            this.onError();
        }
    }

    protected abstract boolean executeUpdate(Queue<JSONObject> transactionQueue);
    protected abstract boolean executeDelete(Queue<JSONObject> transactionQueue);
    protected abstract void onCompleted();
    protected abstract void onError();

    /**
     * Returns null instead of throwing when the key is absent, which lets callers treat the field
     * as optional.
     */
    public String containsString(JSONObject object, String key) throws JSONException {
        if (object.has(key)) {
            return object.getString(key);
        }
        return null;
    }
    public Long containsLong(JSONObject object, String key) throws JSONException {
        if (object.has(key)) {
            return object.getLong(key);
        }
        return null;
    }
    public String getLanguage(String langStr) {
        switch (langStr) {
            case "en":
               break;
            default:
               break;
        }
        return "en";
    }

    /**
     * A new formatter is created on every call. It uses the default locale and time zone, so the
     * result is midnight local time. parse reads from the start of the text and ignores any
     * trailing text, so a date followed by a time still parses.
     */
    public Date dateConverter(String date) throws JSONException, ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return  format.parse(date);
    }



}
