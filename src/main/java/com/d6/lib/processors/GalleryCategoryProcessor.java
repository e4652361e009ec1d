/*
 * Stores gallery categories and their per-language titles from a queue of JSON objects.
 * executeUpdate drains the queue into two lists: a GalleryCategory holding only the identifier,
 * and one GalleryCategoryLocale for each language key. It writes both only after every object has
 * parsed, so a JSONException returns false with nothing saved. Completion and error are announced
 * on "DATA_INTENT" with the gallery-category request code.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.GalleryCategory;
import com.d6.lib.models.GalleryCategoryLocale;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryCategoryProcessor extends Processor {

    public GalleryCategoryProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
    }

    @Override
    protected boolean executeUpdate(Queue<JSONObject> transactionQueue) {
        ArrayList<GalleryCategory> galleryCatagoryArrayList = new ArrayList<>();
        ArrayList<GalleryCategoryLocale> galleryCategoryLocaleArrayList = new ArrayList<>();

        try {
            while(!transactionQueue.isEmpty()) {

                JSONObject transactionObject = transactionQueue.remove();
                GalleryCategory galleryCategory = new GalleryCategory();

                long id = transactionObject.getLong("identifier");
                galleryCategory.setIdentifier(id);
                galleryCatagoryArrayList.add(galleryCategory);

                // "lang" is optional, and without it the category is stored with no titles. With
                // it, each key names a language and maps to an object whose "title" is required.
                // For example, {"identifier":4,"lang":{"en":{"title":"Events"}}} yields category 4
                // and one locale row titled "Events" linked to 4.
                if(transactionObject.has("lang")) {
                    JSONObject langObject = transactionObject.getJSONObject("lang");
                    Iterator<?> keys = langObject.keys();

                    while(keys.hasNext()) {
                        String key = (String)keys.next();
                        int lang = Lang.decodeLang(key);
                        GalleryCategoryLocale galleryCatagoryLocale = new GalleryCategoryLocale();
                        String title = transactionObject.getJSONObject("lang").getJSONObject(key).getString("title");
                        galleryCatagoryLocale.setLang(lang);
                        galleryCatagoryLocale.setTitle(title);
                        galleryCatagoryLocale.setGalleryCategoryId(id);
                        galleryCategoryLocaleArrayList.add(galleryCatagoryLocale);
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // Categories are written before the locale rows that refer to them.
        daoSession.getGalleryCategoryDao().insertOrReplaceInTx(galleryCatagoryArrayList);
        daoSession.getGalleryCategoryLocaleDao().insertOrReplaceInTx(galleryCategoryLocaleArrayList);
        return true;
    }

    @Override
    protected boolean executeDelete(Queue<JSONObject> transactionQueue) {
        return false;
    }

    @Override
    protected void onCompleted() {
        Intent broadcastIntent = new Intent("DATA_INTENT");
        broadcastIntent.putExtra("PROCESSOR_STATUS", true);
        broadcastIntent.putExtra("DATA_REQUEST", DataService.REQUEST_GALLERY_CATEGORY);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    @Override
    protected void onError() {
        // PROCESSOR_STATUS false tells receivers of the shared "DATA_INTENT" action that this
        // request failed. DATA_REQUEST lets them tell it apart from the other processors'
        // broadcasts.
        Intent broadcastIntent = new Intent("DATA_INTENT");
        broadcastIntent.putExtra("PROCESSOR_STATUS", false);
        broadcastIntent.putExtra("DATA_REQUEST", DataService.REQUEST_GALLERY_CATEGORY);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }
}
