/*
 * Saves gallery items, their per-language titles and any placeholder categories they need, all
 * parsed from a queue of JSON objects. executeUpdate drains the queue, fills four lists and writes
 * them only after every object has parsed; a JSONException returns false before any write. Items
 * without a category are filed under a synthetic category whose identifier is the negated feed id.
 * That category is created with an English "Uncategorised" title when no such category is stored
 * yet. onCompleted and onError announce the outcome on "DATA_INTENT" with the gallery request
 * code.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.GalleryCategoryDao;
import com.d6.lib.models.Gallery;
import com.d6.lib.models.GalleryCategory;
import com.d6.lib.models.GalleryCategoryLocale;
import com.d6.lib.models.GalleryLocale;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryProcessor extends Processor {
    Context context;

    public GalleryProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
        this.context = context;
    }

    @Override
    protected boolean executeUpdate(Queue<JSONObject> transactionQueue) {
        ArrayList<Gallery> galleryArrayList = new ArrayList<>();
        ArrayList<GalleryLocale> galleryLocaleArrayList = new ArrayList<>();
        ArrayList<GalleryCategory> unknownCategoryArrayList = new ArrayList<>();
        ArrayList<GalleryCategoryLocale> unknownCategoryLocaleArrayList = new ArrayList<>();

        try {
            while(!transactionQueue.isEmpty()) {
                JSONObject transactionObject = transactionQueue.remove();
                long id = transactionObject.getLong("identifier");
                Gallery gallery = new Gallery(id);
                // The category arrives as a string and is parsed with Long.valueOf, so "7" gives
                // 7. A non-numeric string throws NumberFormatException, which the JSONException
                // handler below does not catch.
                String galleryCategory = containsString(transactionObject, "category");
                gallery.setGalleryCategoryId(Long.valueOf(galleryCategory));

                // Category 0 means no category, and the item is moved to the negated feed id, so
                // each feed gets its own placeholder. For example, feedId 12 gives category -12.
                if (gallery.getGalleryCategoryId() == 0) {
                    gallery.setGalleryCategoryId(-transactionObject.getLong("feedId"));
                    // The lookup checks stored rows only, not the lists built in this batch.
                    // Several items from one feed in the same queue therefore each add a
                    // placeholder category and locale.
                    if (daoSession.getGalleryCategoryDao().queryBuilder()
                            .where(GalleryCategoryDao.Properties.Identifier.eq(-transactionObject.getLong("feedId"))).list().size() == 0) {

                        GalleryCategory unknownCategory = new GalleryCategory();
                        unknownCategory.setIdentifier(-transactionObject.getLong("feedId"));

                        GalleryCategoryLocale uknownCategoryLocale = new GalleryCategoryLocale();
                        uknownCategoryLocale.setTitle("Uncategorised");
                        uknownCategoryLocale.setLang(Lang.EN);
                        uknownCategoryLocale.setGalleryCategoryId(unknownCategory.getIdentifier());

                        unknownCategoryArrayList.add(unknownCategory);
                        unknownCategoryLocaleArrayList.add(uknownCategoryLocale);
                    }
                }

                // An "imageURL" object must hold all three sizes, "100x100", "400x300" and
                // "hi-res". Any missing key throws JSONException and fails the whole batch.
                if (transactionObject.has("imageURL")) {
                    String smallImage = transactionObject.getJSONObject("imageURL").getString("100x100");
                    gallery.setSmallImageUrl(smallImage);
                    gallery.setGalleryType(Gallery.TYPE_IMAGE);
                }

                if (transactionObject.has("imageURL")) {
                    String meduimImage = transactionObject.getJSONObject("imageURL").getString("400x300");
                    gallery.setMeduimImageUrl(meduimImage);
                    gallery.setGalleryType(Gallery.TYPE_IMAGE);
                }

                if (transactionObject.has("imageURL")) {
                    String largeImage = transactionObject.getJSONObject("imageURL").getString("hi-res");
                    gallery.setLargeImageUrl(largeImage);
                    gallery.setGalleryType(Gallery.TYPE_IMAGE);
                }
                // This check runs after the image checks, so an object with both "imageURL" and
                // "url" ends up as TYPE_VIDEO while keeping its image URLs.
                if (transactionObject.has("url")) {
                    String videoUrl = transactionObject.getString("url");
                    gallery.setVideoUrl(videoUrl);
                    gallery.setGalleryType(Gallery.TYPE_VIDEO);
                }
                galleryArrayList.add(gallery);

                // Each language key under "lang" becomes one GalleryLocale linked to this item's
                // identifier, and "title" is required in every language object.
                if (transactionObject.has("lang")) {
                    JSONObject langObject = transactionObject.getJSONObject("lang");
                    Iterator<?> keys = langObject.keys();

                    while (keys.hasNext()) {
                        String key = (String)keys.next();
                        int lang = Lang.decodeLang(key);
                        GalleryLocale galleryLocale = new GalleryLocale();
                        String title = transactionObject.getJSONObject("lang").getJSONObject(key).getString("title");
                        galleryLocale.setLang(lang);
                        galleryLocale.setTitle(title);
                        galleryLocale.setGalleryId(id);
                        galleryLocaleArrayList.add(galleryLocale);
                    }
                }


            }

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // Placeholder categories and their locales are written before the galleries that reference
        // them, and the gallery locales are written last.
        daoSession.getGalleryCategoryDao().insertOrReplaceInTx(unknownCategoryArrayList);
        daoSession.getGalleryCategoryLocaleDao().insertOrReplaceInTx(unknownCategoryLocaleArrayList);
        daoSession.getGalleryDao().insertOrReplaceInTx(galleryArrayList);
        daoSession.getGalleryLocaleDao().insertOrReplaceInTx(galleryLocaleArrayList);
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
        broadcastIntent.putExtra("DATA_REQUEST", DataService.REQUEST_GALLERY);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    @Override
    protected void onError() {
        Intent broadcastIntent = new Intent("DATA_INTENT");
        broadcastIntent.putExtra("PROCESSOR_STATUS", false);
        broadcastIntent.putExtra("DATA_REQUEST", DataService.REQUEST_GALLERY);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }
}
