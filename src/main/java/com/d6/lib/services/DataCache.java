/*
 * Keeps an in-memory, filtered view of the locally stored feed items, split per content type, plus
 * per-id caches of their entities. loadFilteredItem starts a background pass that queries
 * FEED_ITEM and drops items that fail the grade or channel subscription checks. The pass files
 * each kept item into typed swap lists, loading its entity through the getX lookups. When the pass
 * finishes on the main thread, the swap lists replace the live lists read by the getXFeedItems
 * accessors, the per-id maps are emptied and the listener receives the full filtered list. Readers
 * therefore only ever see the complete result of the last finished pass.
 */
package com.d6.lib.services;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.comparators.ContactComparator;
import com.d6.lib.comparators.EventComparitor;
import com.d6.lib.comparators.GalleryCategoryComparator;
import com.d6.lib.comparators.HomeworkItemComparator;
import com.d6.lib.comparators.ResourceItemComparator;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.FeedGradesDao;
import com.d6.lib.models.Alert;
import com.d6.lib.models.Calendar;
import com.d6.lib.models.Contact;
import com.d6.lib.models.FeedChannel;
import com.d6.lib.models.FeedGrades;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.GalleryCategory;
import com.d6.lib.models.Grade;
import com.d6.lib.models.Homework;
import com.d6.lib.models.News;
import com.d6.lib.models.Resource;
import com.d6.lib.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DataCache{
    /**
     * Taken once from the application; every lookup and the background query go through this
     * session.
     */
    private DaoSession daoSession;
    private D6CommunicatorApplication application;
    
    // data holders (hashmaps)
    private HashMap<Long,Alert> alertHashMap;
    /**
     * Per-id maps filled lazily by the getX lookups and emptied at the end of every caching pass.
     */
    private HashMap<Long,Contact>  contactHashMap;
    private HashMap<Long,News> newsHashMap;
    private HashMap<Long,Resource> resourceHashMap;
    private HashMap<Long,Calendar> calendarHashMap;
    private HashMap<Long,GalleryCategory> galleryCategoryHashMap;
    private HashMap<Long,Homework>homeworkHashMap;
    /**
     * Stays null until the first pass completes; getAllFeedItems returns an empty list until then.
     */
    private ArrayList<FeedItem> feedItemList;

    /**
     * Swap lists are allocated fresh by loadFilteredItem and filled by the background pass.
     * onPostExecute then publishes them into the live fields below.
     */
    private ArrayList<FeedItem> feedItemListSwap;
    private ArrayList<FeedItem> feedItemAlertListSwap;
    private ArrayList<FeedItem> feedItemContactListSwap;
    private ArrayList<FeedItem> feedItemNewsListSwap;
    private ArrayList<Resource> feedItemResourceListSwap;
    /**
     * Twelve buckets indexed by java.util.Calendar.MONTH, 0 for January through 11 for December.
     */
    private ArrayList<FeedItem>[] feedItemCalendarListSwap;
    private ArrayList<FeedItem> feedItemGalleryListSwap;
    private ArrayList<Homework> feedItemHomeworkListSwap;

    /**
     * Live lists returned by the accessors; a finished pass replaces them as whole references
     * instead of editing them.
     */
    private ArrayList<FeedItem> feedItemAlertList;
    private ArrayList<FeedItem> feedItemContactList;
    private ArrayList<FeedItem> feedItemNewsList;
    private ArrayList<Resource> feedItemResourceList;
    private ArrayList<FeedItem>[] feedItemCalendarList;
    private ArrayList<FeedItem> feedItemGalleryList;
    private ArrayList<Homework> feedItemHomeworkList;
    
    // singleton
    private static DataCache instance;
    
    // async task
    private LoadInMemoryTask task;

    /**
     * Only the application from the first call is used; later arguments are ignored once the
     * instance exists.
     */
    public static DataCache getInstance(D6CommunicatorApplication application){
        if(instance == null){
            instance = new DataCache(application);
        }

        return instance;
    }

    /**
     * Typed live lists start empty so the accessors return empty lists before any load, while
     * feedItemList is left null.
     */
    private DataCache(D6CommunicatorApplication application) {
        this.daoSession = application.getDaoSession();
        
        // intialize hashmaps
        alertHashMap = new HashMap<Long,Alert>();
        contactHashMap = new HashMap<Long, Contact>();
        newsHashMap = new HashMap<Long, News>();
        resourceHashMap = new HashMap<Long, Resource>();
        calendarHashMap = new HashMap<Long, Calendar>();
        galleryCategoryHashMap = new HashMap<Long, GalleryCategory>();
        homeworkHashMap = new HashMap<Long, Homework>();

        feedItemAlertList = new ArrayList<FeedItem>();
        feedItemContactList = new ArrayList<FeedItem>();
        feedItemNewsList = new ArrayList<FeedItem>();
        feedItemResourceList = new ArrayList<Resource>();
        feedItemCalendarList = new ArrayList[12];
        for(int i = 0; i < 12; i++)
            feedItemCalendarList[i] = new ArrayList<FeedItem>();
        feedItemGalleryList = new ArrayList<FeedItem>();
        feedItemHomeworkList = new ArrayList<Homework>();

        this.application = application;
    }
    
    /* Start + Data retrieval methods */
    public Alert getAlert(long id){
    	Alert retData;
    	
    	// A null DAO result is not stored, so an unknown id queries the database again on every
    	// call.
    	if(alertHashMap.containsKey(id)){
    		retData = alertHashMap.get(id);
    	}else{
    		retData = daoSession.getAlertDao().load(id);
    		
    		if(retData != null){
    			retData.getAlertLocaleList(); // prefetch all locale data
    			alertHashMap.put(id, retData);
    		}
    	}
    	
    	return retData;
    }
    
    public Contact getContact(long id){
    	Contact retData;
    	
    	// Unlike the other lookups, no related list is prefetched for contacts.
    	if(contactHashMap.containsKey(id)){
    		retData = contactHashMap.get(id);
    	}else{
    		retData = daoSession.getContactDao().load(id);
    		
    		if(retData != null){
    			contactHashMap.put(id, retData);
    		}
    	}
    	
    	return retData;
    }
    
    public News getNews(long id){
    	News retData;
    	
    	if(newsHashMap.containsKey(id)){
    		retData = newsHashMap.get(id);
    	}else{
    		retData = daoSession.getNewsDao().load(id);
    		
    		if(retData != null){
    			retData.getNewsLocaleList(); // prefetch all locale data
    			newsHashMap.put(id, retData);
    		}
    	}
    	
    	return retData;
    }
    
    public Resource getResource(long id){
    	Resource retData;
    	
    	if(resourceHashMap.containsKey(id)){
    		retData = resourceHashMap.get(id);
    	}else{
    		retData = daoSession.getResourceDao().load(id);
    		
    		if(retData != null){
    			retData.getResourceLocaleList(); // prefetch all locale data
    			resourceHashMap.put(id, retData);
    		}
    	}
    	
    	return retData;
    }
    
    public Calendar getCalendar(long id){
    	Calendar retData;
    	
    	if(calendarHashMap.containsKey(id)){
    		retData = calendarHashMap.get(id);
    	}else{
    		retData = daoSession.getCalendarDao().load(id);
    		
    		if(retData != null){
    			retData.getCalendarLocaleList(); // prefetch all locale data
    			calendarHashMap.put(id, retData);
    		}
    	}
    	
    	return retData;
    }

    public GalleryCategory getGalleryCategory(long id){
    	GalleryCategory retData;
    	
    	if(galleryCategoryHashMap.containsKey(id)){
    		retData = galleryCategoryHashMap.get(id);
    	}else{
    		retData = daoSession.getGalleryCategoryDao().load(id);

    		if(retData != null){
    			retData.getGalleryList(); // prefetch galleries and locale data
                retData.getGalleryCategoryLocaleList();
                galleryCategoryHashMap.put(id, retData);
    		}
    	}
    	
    	return retData;
    }
    
    public Homework getHomework(long id){
    	Homework retData;
    	
    	if(homeworkHashMap.containsKey(id)){
    		retData = homeworkHashMap.get(id);
    	}else{
    		retData = daoSession.getHomeworkDao().load(id);
    		
    		if(retData != null){
    			retData.getHomeworkLocaleList(); // prefetch all locale data
    			homeworkHashMap.put(id, retData);
    		}
    	}
    	
    	return retData;
    }
    /* End + Data retrieval methods */

    private void preload(List<FeedItem> filteredList, OnDataCacheReadyListener onItemCacheReadyListener){
        // Kept in a field so a later loadFilteredItem can cancel it and onPostExecute can clear
        // it.
        task = new LoadInMemoryTask();
        task.execute(filteredList, onItemCacheReadyListener);
    }

    public synchronized void loadFilteredItem(OnDataCacheReadyListener onItemCacheReadyListener){
        if (this.task != null) {
            // A cancelled AsyncTask does not run onPostExecute, so an older pass cannot publish
            // over the newer one.
            this.task.cancel(true);
        }

        // New lists are allocated rather than clearing the old ones, because the old ones may
        // already be published as live lists that callers hold.
        feedItemAlertListSwap = new ArrayList<FeedItem>();
        feedItemContactListSwap = new ArrayList<FeedItem>();
        feedItemNewsListSwap = new ArrayList<FeedItem>();
        feedItemResourceListSwap = new ArrayList<Resource>();
        feedItemCalendarListSwap = new ArrayList[12];
        for(int i = 0; i < 12; i++)
            feedItemCalendarListSwap[i] = new ArrayList<FeedItem>();
        feedItemGalleryListSwap = new ArrayList<FeedItem>();
        feedItemHomeworkListSwap = new ArrayList<Homework>();

        preload(feedItemListSwap, onItemCacheReadyListener);
    }

    private void addItemToMemory(FeedItem feedItem){
        // Item types 0 to 6 are handled by the cases below; any other type matches no case and
        // appears only in the full list.
        switch (feedItem.getItemType()){
            case FeedItem.FEED_TYPE_ALERT:
                feedItemAlertListSwap.add(feedItem);
                // The return value is unused; the call loads the alert and its locale data into
                // the per-id map for the rest of the pass.
                getAlert(feedItem.getIdentifier());
                break;
            case FeedItem.FEED_TYPE_CALENDAR: {
                Calendar calendar = getCalendar(feedItem.getIdentifier());

                // get calendar dates
                java.util.Calendar startCalendar = java.util.Calendar.getInstance();
                startCalendar.setTime(calendar.getStartDate());
                java.util.Calendar endCalender = java.util.Calendar.getInstance();
                endCalender.setTime(calendar.getEndDate());

                // The bucket comes from the start month, while the past-item test below uses the
                // end date. For example, an event from 28 January to 3 February goes into bucket 0
                // and stays until 3 February has passed.
                int month = startCalendar.get(java.util.Calendar.MONTH);

                //
                // get current date, set time to 00:00:00:000
                //
                java.util.Calendar currentCalendar = new GregorianCalendar();
                // Comparing against today's midnight keeps events that end earlier today. For
                // example, an event ending today at 08:00 checked at 15:00 is still kept.
                currentCalendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
                currentCalendar.set(GregorianCalendar.MINUTE, 0);
                currentCalendar.set(GregorianCalendar.SECOND, 0);
                currentCalendar.set(GregorianCalendar.MILLISECOND, 0);

                // filter out past items
                if (endCalender.getTimeInMillis() >= currentCalendar.getTimeInMillis()) {
                    feedItemCalendarListSwap[month].add(feedItem);
                }

                break;
            }
            case FeedItem.FEED_TYPE_CONTACT:
                feedItemContactListSwap.add(feedItem);
                getContact(feedItem.getIdentifier());
                break;
            case FeedItem.FEED_TYPE_GALLERY:
                feedItemGalleryListSwap.add(feedItem);
                getGalleryCategory(feedItem.getIdentifier());
                break;
            case FeedItem.FEED_TYPE_HOMEWORK:
                Homework homework = getHomework(feedItem.getIdentifier());
                // Homework and resource lists hold the loaded entities rather than the FeedItems.
                feedItemHomeworkListSwap.add(homework);
                break;
            case FeedItem.FEED_TYPE_NEWS:
                feedItemNewsListSwap.add(feedItem);
                getNews(feedItem.getIdentifier());
                break;
            case FeedItem.FEED_TYPE_RESOURCE:
                feedItemResourceListSwap.add(getResource(feedItem.getIdentifier()));
                break;
        }
    }

    public ArrayList<FeedItem> getAllFeedItems(){
        // The returned list is the live reference; it is not copied.
        return (feedItemList != null) ? feedItemList : new ArrayList<FeedItem>();
    }

    public ArrayList<FeedItem> getNewsFeedItems(){
        return ((feedItemNewsList != null) ? feedItemNewsList : new ArrayList<FeedItem>());
    }

    public ArrayList<FeedItem> getContactFeedItems(){
        return (feedItemContactList != null) ? feedItemContactList : new ArrayList<FeedItem>();
    }

    public ArrayList<FeedItem> getGalleryFeedItems(){
        return (feedItemGalleryList != null) ? feedItemGalleryList : new ArrayList<FeedItem>();
    }

    public ArrayList<FeedItem> getCalendarFeedItems(int month){
        // The month must be 0 to 11; any other value throws ArrayIndexOutOfBoundsException.
        return (feedItemCalendarList != null) ? feedItemCalendarList[month] : new ArrayList<FeedItem>();
    }

    public ArrayList<Resource> getResourceFeedItems(){
        // Never null, because the constructor initializes it and every pass replaces it with a new
        // list.
        return feedItemResourceList;
    }

    public ArrayList<Homework> getHomeworkFeedItems(){
        return feedItemHomeworkList;
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, so the live
     * fields are only reassigned on the main thread.
     */
    private class LoadInMemoryTask extends AsyncTask<Object, Void, List<FeedItem>> {
        private OnDataCacheReadyListener onDataCacheReadyListener;

        @Override
        protected List<FeedItem> doInBackground(Object... objects) {
            Log.i("DATA CACHE", "Starting caching process");
            
            ArrayList<FeedItem> filteredList = new ArrayList<FeedItem>();
            String addon = "";

            daoSession.clear();

            // restrict to the selected user feed, if any
            if (application.getApplicationSettings().getIdentifier() != 0)
                addon = String.format(Locale.US, " WHERE T.USER_FEED_ID = %d ", application.getApplicationSettings().getIdentifier());

            // Column order must match the FeedItem constructor arguments below. SERIAL DESC puts
            // the highest serial first in the filtered list and in every unsorted typed list.
            Cursor c = daoSession.getDatabase().rawQuery("SELECT T.IDENTIFIER, T.USER_FEED_ID, T.ITEM_TYPE, T.DATE, T.SERIAL, T.READ, T.HAS_GRADES, T.HAS_CHANNELS FROM FEED_ITEM T "
                    + addon + " ORDER BY SERIAL DESC", null);

            if(c.moveToFirst()) {
                FeedItem feedItem = null;

                do {
                    boolean valid = true;
                    // READ, HAS_GRADES and HAS_CHANNELS are integer columns; only 1 maps to true.
                    feedItem = new FeedItem(c.getLong(0), c.getLong(1), c.getInt(2), c.getLong(3), c.getLong(4), c.getInt(5) == 1, c.getInt(6) == 1, c.getInt(7) == 1);
                    // Attaching the session lets lazy relations such as getFeedChannelList load
                    // through this session.
                    feedItem.__setDaoSession(daoSession);

                    if(feedItem.getItemType() == FeedItem.FEED_TYPE_CALENDAR)
                    {
                        java.util.Calendar endcalendar =  java.util.Calendar.getInstance();
                        Calendar calendar = daoSession.getCalendarDao().load(feedItem.getIdentifier());

                        endcalendar.setTime(calendar.getStartDate());
                    } else if (feedItem.getItemType() == FeedItem.FEED_TYPE_HOMEWORK && feedItem.getHasGrades()) {
                        boolean found = false;
                        for (FeedGrades feedGrades : daoSession.getFeedGradesDao().queryBuilder().where(FeedGradesDao.Properties.FeedItemId.eq(feedItem.getIdentifier())).list()) {
                            Grade grade = daoSession.getGradeDao().load(feedGrades.getGradeId());
                            // if we find a grade which is true, we are done
                            if (grade != null && grade.getSubscribed()) {
                                found = true;
                            }
                        }
                        // if not found then the FeedItem is out!
                        if (!found) {
                            valid = false;
                        }
                    }

                    // items with channels need at least one subscribed channel
                    if (feedItem.getHasChannels()) {
                        boolean found = false;
                        for (FeedChannel channel : feedItem.getFeedChannelList()) {
                            if (channel.getChannel() != null && channel.getChannel().getSubscribed()) {
                                found = true;
                            }
                        }
                        // if not found then the FeedItem is out!
                        if (!found) {
                            valid = false;
                        }
                    }

                    if (valid) {
                        filteredList.add(feedItem);
                        // Only items that passed both checks are filed into typed lists and have
                        // their entities loaded. A cancelled pass stops here: the swap lists are
                        // the newer pass's now.
                        synchronized (DataCache.this) {
                            if (isCancelled()) break;
                            addItemToMemory(feedItem);
                        }
                    }
                }while (c.moveToNext());

                // gallery sort
                Collections.sort(feedItemGalleryListSwap, new GalleryCategoryComparator(SharedPreferencesManager.getInstance(application.getApplicationContext()).getLanguageChoice(), daoSession));

                // calendar sort
                for(int i = 0; i < 12; i++) {
                    Collections.sort(feedItemCalendarListSwap[i], new EventComparitor(daoSession.getCalendarDao()));
                }

                // contact sort
                Collections.sort(feedItemContactListSwap, new ContactComparator(instance, daoSession));

                // homework sort
                Collections.sort(feedItemHomeworkListSwap, new HomeworkItemComparator(SharedPreferencesManager.getInstance(application.getApplicationContext()).getLanguageChoice(), application.getDaoSession()));

                // resource sort
                Collections.sort(feedItemResourceListSwap, new ResourceItemComparator(SharedPreferencesManager.getInstance(application.getApplicationContext()).getLanguageChoice(), application.getDaoSession()));
            }

            c.close();

            // The listener is taken from the second execute argument and delivered in
            // onPostExecute.
            onDataCacheReadyListener = (OnDataCacheReadyListener)objects[1];

            return filteredList;
        }

        @Override
        protected void onPostExecute(List<FeedItem> feedItemArrayList) {
            Log.i("DATA CACHE", "Caching process finished");

            // Cleared so the next loadFilteredItem does not cancel a task that has already
            // finished.
            task = null;
            // The full list is copied into a new ArrayList, while the typed swap lists are
            // published as the same objects.
            feedItemList = new ArrayList<FeedItem>(feedItemArrayList);
            feedItemAlertList = feedItemAlertListSwap;
            feedItemContactList = feedItemContactListSwap;
            feedItemNewsList = feedItemNewsListSwap;
            feedItemResourceList = feedItemResourceListSwap;
            feedItemCalendarList = feedItemCalendarListSwap;
            feedItemGalleryList = feedItemGalleryListSwap;
            feedItemHomeworkList = feedItemHomeworkListSwap;

            // cache is filled now, remove data that does not need to be retained (used for cache lookup)
            homeworkHashMap.clear();
            resourceHashMap.clear();
            newsHashMap.clear();
            alertHashMap.clear();
            calendarHashMap.clear();
            contactHashMap.clear();
            galleryCategoryHashMap.clear();

            // The listener gets the filtered list in query order, the same contents now published
            // in feedItemList.
            onDataCacheReadyListener.onDataCacheReady(feedItemArrayList);
        }
    }
}
