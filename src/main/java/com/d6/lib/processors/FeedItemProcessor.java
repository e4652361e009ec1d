/*
 * Applies a queue of feed change records to local storage. executeUpdate keeps only displayable
 * item types and bumps an unread counter on the tab whose fragmentName matches the type. It then
 * builds FeedItem rows plus FeedChannel and FeedGrades link rows. executeDelete removes channels,
 * grades, galleries or plain feed items by identifier. Both methods track the highest serial seen
 * and finally raise the owning UserFeed's stored serial to it, so that serial only moves forward.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.TabDao;
import com.d6.lib.fragments.HomeworkFragment;
import com.d6.lib.fragments.MultimediaFragment;
import com.d6.lib.fragments.NewEventFragment;
import com.d6.lib.fragments.NewsFragment;
import com.d6.lib.fragments.ResourceFragment;
import com.d6.lib.models.Channel;
import com.d6.lib.models.FeedChannel;
import com.d6.lib.models.FeedGrades;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Gallery;
import com.d6.lib.models.Grade;
import com.d6.lib.models.Tab;
import com.d6.lib.models.UserFeed;
import com.d6.lib.services.DataService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedItemProcessor extends Processor {

  private static final String TAG = "FeedItemProcessor";
  private Context context;

  public FeedItemProcessor(Context context, DaoSession daoSession) {
    super(context, daoSession);
    this.context = context;
  }

  @Override protected boolean executeUpdate(Queue<JSONObject> transactionQueue) {
    ArrayList<FeedItem> feedItemsArray = new ArrayList<>();
    ArrayList<FeedChannel> feedChannels = new ArrayList<>();
    ArrayList<FeedGrades> feedGradeses = new ArrayList<>();
    // highestSerial starts at 0. A batch whose serials are all 0 or less leaves feedId at 0, and
    // the UserFeed update at the end is skipped.
    long highestSerial = 0;
    long feedId = 0;
    try {
      while (!transactionQueue.isEmpty()) {

        JSONObject jsonObject = transactionQueue.remove();

        String feedTypeString = jsonObject.getString("feed");
        long serial = jsonObject.getLong("serial");
        JSONObject values = jsonObject.getJSONObject("values");
        // feedId comes from the record with the largest serial: serials 5, 9, 7 leave
        // highestSerial 9 with that record's feedId. This runs before the type dispatch, so
        // skipped record types still advance the serial.
        if (serial > highestSerial) {
          highestSerial = serial;
          feedId = values.getLong("feedId");
        }
        int feedType;

        String fragmentName;

        if (feedTypeString.equals("homework")) {
          feedType = FeedItem.FEED_TYPE_HOMEWORK;
          fragmentName = HomeworkFragment.class.getName();
        } else if (feedTypeString.equals("homeworkCategory")) {
          // Category, channel and grade records produce no feed item and no tab count here. Only
          // their serial is recorded.
          continue;
        } else if (feedTypeString.equals("channel")) {
          continue;
        } else if (feedTypeString.equals("gallery")) {
          feedType = FeedItem.FEED_TYPE_GALLERY;
          // The category id replaces the gallery's identifier in values. The FeedItem and its
          // channel links below are therefore keyed by category rather than by gallery.
          long categoryId = jsonObject.getJSONObject("values").getLong("category");
          // uncategorised galleries are keyed by the negated feed id
          if (categoryId == 0) {
            // feedId is the batch variable from the highest-serial record so far, not necessarily
            // this record's own. For example, feedId 12 gives key -12.
            categoryId = -feedId;
          }
          jsonObject.getJSONObject("values").put("identifier", categoryId);
          fragmentName = MultimediaFragment.class.getName();
        } else if (feedTypeString.equals("galleryCategory")) {
          continue;
        } else if (feedTypeString.equals("news")) {
          feedType = FeedItem.FEED_TYPE_NEWS;
          fragmentName = NewsFragment.class.getName();
        } else if (feedTypeString.equals("resource")) {
          feedType = FeedItem.FEED_TYPE_RESOURCE;
          fragmentName = ResourceFragment.class.getName();
        } else if (feedTypeString.equals("resourceCategory")) {
          continue;
        } else if (feedTypeString.equals("calendar")) {
          feedType = FeedItem.FEED_TYPE_CALENDAR;
          fragmentName = NewEventFragment.class.getName();
        } else if (feedTypeString.equals("contact")) {
          feedType = FeedItem.FEED_TYPE_CONTACT;
          // Contact and alert both use an empty fragmentName, so their unread counts share one tab
          // row.
          fragmentName = "";
        } else if (feedTypeString.equals("grade")) {
          continue;
        } else if (feedTypeString.equals("alert")) {
          feedType = FeedItem.FEED_TYPE_ALERT;
          fragmentName = "";
        } else {
          continue;
        }

        // The tab is looked up by fragmentName. If no tab exists for the type, one is created with
        // count 1; otherwise the first match is incremented.
        List<Tab> tabList = daoSession.getTabDao()
            .queryBuilder()
            .where(TabDao.Properties.FragmentName.eq(fragmentName))
            .list();

        if (tabList.size() == 0) {
          Tab tab = new Tab();
          tab.setFragmentName(fragmentName);
          tab.setUnreadCount(1);
          daoSession.getTabDao().insertWithoutSettingPk(tab);
        } else {
          Tab tab = tabList.get(0);
          // The count is capped at 99: a tab at 98 becomes 99, and one at 99 stays at 99.
          tab.setUnreadCount(Math.min(tab.getUnreadCount() + 1, 99));
          daoSession.getTabDao().update(tab);
        }

        // date must match "yyyy-MM-dd HH:mm:ss" in the device's default time zone. A mismatch
        // throws ParseException and drops the batch.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long time = sdf.parse(values.getString("date")).getTime();

        FeedItem feedItem = new FeedItem();
        feedItem.setIdentifier(values.getLong("identifier"));
        // The item's own feed comes from this record, unlike the batch-wide feedId.
        feedItem.setUserFeedId(values.getLong("feedId"));
        feedItem.setItemType(feedType);
        feedItem.setDate(time);
        feedItem.setSerial(serial);
        feedItem.setRead(false);
        feedItem.setHasChannels(false);
        if (values.has("channels")) {

          JSONArray jsonArray = values.getJSONArray("channels");

          // An empty channels array, or one whose first entry is "0", means no channel links.
          // Otherwise each entry is read with Long.decode into one FeedChannel.
          if (jsonArray.length() > 0 && !jsonArray.get(0).toString().equals("0")) {

            feedItem.setHasChannels(true);

            for (int x = 0; x < jsonArray.length(); x++) {
              FeedChannel feedChannel = new FeedChannel();
              feedChannel.setFeedItemId(values.getLong("identifier"));
              feedChannel.setChannelId(Long.decode(jsonArray.get(x).toString()));
              feedChannels.add(feedChannel);
            }
          }
        }
        feedItem.setHasGrades(false);
        // Grade links are read only for homework items, with the same "0" rule as channels.
        if (feedType == FeedItem.FEED_TYPE_HOMEWORK && values.has("grades")) {

          JSONArray jsonArray = values.getJSONArray("grades");

          if (jsonArray.length() > 0 && !jsonArray.get(0).toString().equals("0")) {

            feedItem.setHasGrades(true);

            for (int x = 0; x < jsonArray.length(); x++) {
              FeedGrades feedGrades = new FeedGrades();
              feedGrades.setFeedItemId(values.getLong("identifier"));
              feedGrades.setGradeId(Long.decode(jsonArray.get(x).toString()));
              feedGradeses.add(feedGrades);
            }
          }
        }

        feedItemsArray.add(feedItem);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      return false;
    } catch (ParseException e) {
      e.printStackTrace();
      return false;
    }
    // Items and links are written only after the whole queue parsed. Tab counts were already
    // written per record, so they stay incremented even when a later record fails.
    daoSession.getFeedChannelDao().insertOrReplaceInTx(feedChannels);
    daoSession.getFeedItemDao().insertOrReplaceInTx(feedItemsArray);
    daoSession.getFeedGradesDao().insertOrReplaceInTx(feedGradeses);
    if (feedId != 0) {
      UserFeed userFeed = daoSession.getUserFeedDao().load(feedId);
      // A null stored serial is treated as -1, so any positive highest serial replaces it. An
      // equal or lower serial leaves the stored value unchanged.
      if (userFeed.getSerial() == null) {
        userFeed.setSerial(-1l);
      }
      if (userFeed.getSerial() < highestSerial) {
        userFeed.setSerial(highestSerial);
        daoSession.getUserFeedDao().update(userFeed);
      }
    }
    return true;
  }

  @Override protected boolean executeDelete(Queue<JSONObject> transactionQueue) {
    // Deletes use the same highest-serial tracking as executeUpdate, read before the type
    // dispatch.
    long highestSerial = 0;
    long feedId = 0;
    try {
      while (!transactionQueue.isEmpty()) {
        JSONObject jsonObject = transactionQueue.remove();
        long serial = jsonObject.getLong("serial");
        JSONObject values = jsonObject.getJSONObject("values");
        if (serial > highestSerial) {
          highestSerial = serial;
          feedId = values.getLong("feedId");
        }
        long id = values.getLong("identifier");
        if (jsonObject.getString("feed").equals("channel")) {
          // Channel and grade deletes first remove their link rows and locale rows, then the
          // entity itself.
          Channel channel = daoSession.getChannelDao().load(id);
          if (channel != null) {
            daoSession.getFeedChannelDao().deleteInTx(channel.getFeedChannelList());
            daoSession.getChannelLocaleDao().deleteInTx(channel.getChannelLocaleList());
            daoSession.getChannelDao().delete(channel);
          }
        } else if (jsonObject.getString("feed").equals("grade")) {
          Grade grade = daoSession.getGradeDao().load(id);
          if (grade != null) {
            daoSession.getFeedGradesDao().deleteInTx(grade.getFeedGradesList());
            daoSession.getGradeLocaleDao().deleteInTx(grade.getGradeLocaleList());
            daoSession.getGradeDao().delete(grade);
          }
        } else if (jsonObject.getString("feed").equals("gallery")) {
          Gallery gallery = daoSession.getGalleryDao().load(id);
          if (gallery != null) {
            // A gallery delete removes the feed item keyed by the gallery's category id, matching
            // how executeUpdate keys gallery items, and then removes the gallery row.
            daoSession.getFeedItemDao()
                .deleteByKey(daoSession.getGalleryDao().load(id).getGalleryCategoryId());
            daoSession.getGalleryDao().deleteByKey(id);
          }
        } else {
          // Any other feed type is a plain feed item, deleted by its identifier.
          daoSession.getFeedItemDao().deleteByKey(id);
        }
      }
    } catch (JSONException e) {
      // Deletes run immediately per record. Earlier deletes in the batch stay applied when this
      // returns false.
      e.printStackTrace();
      return false;
    }
    if (feedId != 0) {
      UserFeed userFeed = daoSession.getUserFeedDao().load(feedId);
      if (userFeed.getSerial() == null) {
        userFeed.setSerial(-1l);
      }
      if (userFeed.getSerial() < highestSerial) {
        userFeed.setSerial(highestSerial);
        daoSession.getUserFeedDao().update(userFeed);
      }
    }
    return true;
  }

  @Override protected void onCompleted() {
    // The feed-items request code tells receivers to refresh feed views and the unread tab counts
    // changed above.
    Intent intent = new Intent("DATA_INTENT");

    intent.putExtra("PROCESSOR_STATUS", true);
    intent.putExtra("DATA_REQUEST", DataService.REQUEST_FEED_ITEMS);
    localBroadcastManager.sendBroadcast(intent);
  }

  @Override protected void onError() {
    Intent intent = new Intent("DATA_INTENT");

    intent.putExtra("PROCESSOR_STATUS", false);
    intent.putExtra("DATA_REQUEST", DataService.REQUEST_FEED_ITEMS);
    localBroadcastManager.sendBroadcast(intent);
  }
}
