/*
 * Converts queued category JSON objects into ResourceCategory rows and ResourceCategoryLocale
 * titles, one for each language key. Both lists are saved with insert-or-replace, but only after
 * every record in the queue has parsed. Processor.run drives the process and then calls
 * onCompleted or onError. These send a "DATA_INTENT" local broadcast carrying
 * DataService.REQUEST_RESOURCE_CATEGORY and a boolean status.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.ResourceCategory;
import com.d6.lib.models.ResourceCategoryLocale;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceCategoryProcessor extends Processor {
    public ResourceCategoryProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
    }

    @Override
    protected boolean executeUpdate(Queue<JSONObject> transactionQueue) {
        ArrayList<ResourceCategory> resourceArrayList = new ArrayList<>();
        ArrayList<ResourceCategoryLocale> resourceCatagoryLocaleArrayList = new ArrayList<ResourceCategoryLocale>();
        try {
            while (!transactionQueue.isEmpty()) {
                JSONObject transactionObject = transactionQueue.remove();
                // The identifier is required. If it is missing, a JSONException fails the whole
                // batch.
                long id = transactionObject.getLong("identifier");
                ResourceCategory resourceCategory = new ResourceCategory(id);
                // A category is stored even when it has no "lang" object; it simply gets no locale
                // rows.
                resourceArrayList.add(resourceCategory);
                if(transactionObject.has("lang")) {
                    JSONObject langObject = transactionObject.getJSONObject("lang");
                    Iterator<String> iterator = langObject.keys();
                    // one locale entry per language key
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        int lang = Lang.decodeLang(key);
                        ResourceCategoryLocale resourceCategoryLocale = new ResourceCategoryLocale();
                        // Here the title is mandatory, because getString throws. One locale
                        // without a title therefore fails every category in the batch.
                        String title = transactionObject.getJSONObject("lang").getJSONObject(key).getString("title");
                        resourceCategoryLocale.setLang(lang);
                        resourceCategoryLocale.setTitle(title);
                        // Each locale is linked to its category through the category identifier.
                        resourceCategoryLocale.setResourceCategoryId(id);
                        resourceCatagoryLocaleArrayList.add(resourceCategoryLocale);
                    }
                }

            }

        } catch (JSONException e) {
            // Returning failure before the DAO calls means nothing from this batch is saved, even
            // records that were parsed successfully.
            e.printStackTrace();
            return Processor.PROCESSOR_FAILED;
        }
        // Categories are written before their locale rows, each list in its own transaction. Rows
        // with existing keys are replaced.
        daoSession.getResourceCategoryDao().insertOrReplaceInTx(resourceArrayList);
        daoSession.getResourceCategoryLocaleDao().insertOrReplaceInTx(resourceCatagoryLocaleArrayList);
        return Processor.PROCESSOR_SUCCESS;

    }

    @Override
    protected boolean executeDelete(Queue<JSONObject> transactionQueue) {
        return false;
    }

    @Override
    protected void onCompleted() {
        Intent broadcastIntent = new Intent("DATA_INTENT");
        broadcastIntent.putExtra(Processor.PROCESSOR_STATUS, Processor.PROCESSOR_SUCCESS);
        // The request code lets a shared "DATA_INTENT" receiver tell this result apart from the
        // news and resource results.
        broadcastIntent.putExtra("DATA_REQUEST", DataService.REQUEST_RESOURCE_CATEGORY);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    @Override
    protected void onError() {
        Intent broadcastIntent = new Intent("DATA_INTENT");
        broadcastIntent.putExtra(Processor.PROCESSOR_STATUS, Processor.PROCESSOR_FAILED);
        // The failure broadcast has the same shape as the success one, with only the status
        // changed to false.
        broadcastIntent.putExtra("DATA_REQUEST", DataService.REQUEST_RESOURCE_CATEGORY);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }
}
