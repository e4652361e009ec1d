/*
 * Converts queued resource JSON into Resource rows, each with a category, date and url, plus a
 * ResourceLocale title and details for each language key. A resource may point at category 0 while
 * the database holds no category 0. In that case the processor also builds a placeholder category
 * with an English "Uncategorised" title. Nothing is saved until the whole queue has parsed;
 * placeholders are written first, then resources and their locales. Processor.run calls
 * executeUpdate and then onCompleted or onError. These broadcast "DATA_INTENT" with
 * DataService.REQUEST_RESOURCE.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.ResourceCategoryDao;
import com.d6.lib.models.Resource;
import com.d6.lib.models.ResourceCategory;
import com.d6.lib.models.ResourceCategoryLocale;
import com.d6.lib.models.ResourceLocale;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceProcessor extends Processor {
    Context context;

    public ResourceProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
        this.context = context;
    }

    @Override
    protected boolean executeUpdate(Queue<JSONObject> transactionQueue) {
        ArrayList<Resource> resourcesArrayList = new ArrayList<>();
        ArrayList<ResourceLocale> resourceLocalesArrayList = new ArrayList<>();
        ArrayList<ResourceCategory> unknownCategoryArrayList = new ArrayList<>();
        ArrayList<ResourceCategoryLocale> unknownCategoryLocaleArrayList = new ArrayList<>();
        try {
            while (!transactionQueue.isEmpty()) {
                JSONObject transactionObject = transactionQueue.remove();
                long id = transactionObject.getLong("identifier");
                Resource resource = new Resource(id);
                // "category" is required, because getLong throws if it is absent. A value of 0
                // means uncategorised, which triggers the placeholder check below.
                resource.setResourceCategoryId(transactionObject.getLong("category"));

                String date = containsString(transactionObject, "date");
                // The date must start with yyyy-MM-dd, or a ParseException fails the batch.
                resource.setDate(dateConverter(date));
                String url = containsString(transactionObject, "url");
                // url is optional and stays null when the key is absent.
                resource.setUrl(url);
                resourcesArrayList.add(resource);



                // Make sure a placeholder category 0 exists for uncategorised resources
                if(resource.getResourceCategoryId() == 0 && daoSession.getResourceCategoryDao().queryBuilder().where(ResourceCategoryDao.Properties.Identifier.eq(0)).list().size() == 0){
                    ResourceCategory unknownCategory =  new ResourceCategory();
                    unknownCategory.setIdentifier(0L);
                    ResourceCategoryLocale uknownCategoryLocale = new ResourceCategoryLocale();
                    uknownCategoryLocale.setTitle("Uncategorised");
                    uknownCategoryLocale.setLang(Lang.EN);
                    // The placeholder identifier was just set to 0, so its locale links to
                    // category 0.
                    uknownCategoryLocale.setResourceCategoryId(unknownCategory.getIdentifier());
                    unknownCategoryArrayList.add(unknownCategory);
                    unknownCategoryLocaleArrayList.add(uknownCategoryLocale);

                }


                if(transactionObject.has("lang")) {
                    JSONObject langObject = transactionObject.getJSONObject("lang");
                    Iterator<String> iterator = langObject.keys();
                    // one locale entry per language key
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        int lang = Lang.decodeLang(key);
                        ResourceLocale resourceLocale = new ResourceLocale();
                        resourceLocale.setLang(lang);
                        // title and details are optional per language, and stay null when absent.
                        String title = containsString(transactionObject.getJSONObject("lang").getJSONObject(key), "title");
                        resourceLocale.setTitle(title);
                        String details = containsString(transactionObject.getJSONObject("lang").getJSONObject(key), "details");
                        resourceLocale.setDetails(details);
                        resourceLocale.setResourceId(id);
                        resourceLocalesArrayList.add(resourceLocale);
                    }
                }



            }

        } catch (JSONException e) {
            // Returning here discards the resources and placeholders collected so far, because the
            // DAO writes come only after the loop.
            e.printStackTrace();
            return Processor.PROCESSOR_FAILED;
        } catch (ParseException e) {
            e.printStackTrace();
            return Processor.PROCESSOR_FAILED;
        }

        // Placeholder categories are written before resources, so category 0 is stored by the time
        // rows that reference it are saved. The placeholder lists are empty when no resource had
        // category 0.
        daoSession.getResourceCategoryDao().insertOrReplaceInTx(unknownCategoryArrayList);
        daoSession.getResourceCategoryLocaleDao().insertOrReplaceInTx(unknownCategoryLocaleArrayList);
        daoSession.getResourceDao().insertOrReplaceInTx(resourcesArrayList);
        daoSession.getResourceLocaleDao().insertOrReplaceInTx(resourceLocalesArrayList);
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
        // The request code tells the shared "DATA_INTENT" receiver that this status refers to
        // resources.
        broadcastIntent.putExtra("DATA_REQUEST", DataService.REQUEST_RESOURCE);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    @Override
    protected void onError() {
        Intent broadcastIntent = new Intent("DATA_INTENT");
        broadcastIntent.putExtra(Processor.PROCESSOR_STATUS, Processor.PROCESSOR_FAILED);
        // The same broadcast is sent with status false, so listeners can stop waiting for resource
        // data.
        broadcastIntent.putExtra("DATA_REQUEST", DataService.REQUEST_RESOURCE);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }
}
