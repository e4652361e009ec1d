/*
 * Lists the user's active feeds as rows, each with a title, an image and an optional sponsored
 * banner. retrieveUserFeeds loads and sorts the feeds into userFeedList and copies them into
 * displayList, which the adapter methods index. getView picks a row builder by item type: feed
 * rows use getDefaultView and other items use getAdvertView. Banners come from AdConfigCache, log
 * an impression when bound and post a SponsoredBannerClickEvent on the event bus when tapped.
 * lastSelected marks one row for highlighting.
 */
package com.d6.lib.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.ads.BannerImpression;
import com.d6.lib.ads.D6NetworkImageAdView;
import com.d6.lib.comparators.FeedComparator;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.event.SponsoredBannerClickEvent;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.utils.D6Util;
import com.d6.lib.utils.TypeFaces;

import java.util.ArrayList;
import java.util.Collections;

public class FeedListAdapter extends BaseAdapter{
    /**
     * View type values returned by getItemViewType and switched on in getView.
     */
    public static final int USER_FEED_TYPE = 6;
    public static final int ADVERT_FEED_TYPE = 7;
    private ArrayList<UserFeed> userFeedList = new ArrayList<>();
    private Context context;
    private DaoSession daoSession;
    private int lastSelected;
    private Settings settings;
    private D6CommunicatorApplication application;

    /**
     * Items the list actually shows; getCount, getItem, getItemId and getItemViewType all index
     * this list, not userFeedList.
     */
    private ArrayList<Object> displayList = new ArrayList<Object>();
    private ArrayList<FeedItem> feedItemList;


    public FeedListAdapter(DaoSession daoSession, Context context){
        this.context = context;
        this.daoSession = daoSession;
        lastSelected = -1;
        settings = ((D6CommunicatorApplication) context.getApplicationContext()).getApplicationSettings();
        // The context must itself be the D6CommunicatorApplication instance, or this cast throws
        // ClassCastException.
        application = (D6CommunicatorApplication) context;
        retrieveUserFeeds();
    }

    public void retrieveUserFeeds(){
        // Clearing first keeps repeated refreshes from adding the same feeds twice.
        displayList.clear();
        userFeedList = new ArrayList<>(daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list());
        // Only active feeds are loaded, sorted by FeedComparator against the feed DAO.
        Collections.sort(userFeedList, new FeedComparator(daoSession.getFeedDao()));
        FeedItem advert = new FeedItem(0L);
        advert.setItemType(ADVERT_FEED_TYPE);
        for(int i = 0 ; i < userFeedList.size() ; i++){
            displayList.add(userFeedList.get(i));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount(){
        return displayList.size();
    }

    @Override
    public Object getItem(int position){
        return displayList.get(position);
    }

    @Override
    public long getItemId(int position){
        // Feed rows use the feed identifier as id and any other item gets -1.
        return displayList.get(position) instanceof UserFeed ? ((UserFeed) displayList.get(position)).getIdentifier() : -1;
    }

    @Override
    public boolean hasStableIds(){
        return false;
    }

    @Override
    public int getItemViewType(int position){
        return (displayList.get(position) instanceof UserFeed) ? USER_FEED_TYPE : ADVERT_FEED_TYPE;
    }

    @Override
    public int getViewTypeCount(){
        return 1;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        // The view type decides the builder, so each item needs a type of either USER_FEED_TYPE or
        // ADVERT_FEED_TYPE.
        int type = getItemViewType(position);

        View view = convertView;
        switch (type){
            case USER_FEED_TYPE:
                view = getDefaultView(position, convertView, parent);
                break;
            case ADVERT_FEED_TYPE:
                view = getAdvertView(convertView, parent, position);
                break;
        }
        return view;
    }

    private View getAdvertView(View view, ViewGroup parent, int position) {
        View convertView = view;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_subscribed_feed_add, parent, false);
        }
        // The item just before the current position is read as the owning feed, so position must
        // be at least 1 and that item must be a UserFeed, or the lookup throws.
        UserFeed currFeed = (UserFeed) displayList.get(position -1);
        // Per-feed Settings are loaded by the feed identifier; when none exist the banner is
        // hidden.
        Settings settings = application.getDaoSession().getSettingsDao().load(currFeed.getIdentifier());
        D6NetworkImageAdView sponsoredImage = (D6NetworkImageAdView) convertView.findViewById(R.id.sponsoredAd);

        // A banner is shown only when ads and third-party content are both enabled for the feed.
        if (settings != null && settings.getAdsEnabled() && settings != null && settings.getThirdPartyEnabled() != null && settings.getThirdPartyEnabled()) {
            AdConfigCache.Banner banner = AdConfigCache.getInstance().getRandomSponsoredBanner();
            if (banner != null) {
                sponsoredImage.setImageUrl(banner.getAdUrl(), application.getImageLoader());
                // An impression is logged each time the row is bound, not once per feed.
                final BannerImpression viewEvent = new BannerImpression(banner, "s");
                AdImpressionLogger.getInstance(null).logImpression(viewEvent);
                // The banner rides on the view's tag so the shared click listener can read which
                // banner was tapped.
                sponsoredImage.setTag(banner);
                sponsoredImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdConfigCache.Banner sponsoredBanner = (AdConfigCache.Banner) v.getTag();
                        D6Util.getInstance().getEventBus().post(new SponsoredBannerClickEvent(sponsoredBanner));
                    }
                });
            }
        } else {
            sponsoredImage.setVisibility(View.GONE);

        }
        return convertView;
    }


    private View getDefaultView(int position, View convertView, ViewGroup parent){
        View view = convertView;
        ViewHolder holder;
        if(view == null){
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.list_item_subscribed_feed, parent, false);
            holder.textView = (TextView) view.findViewById(R.id.subscribed_feed_name);
            holder.image = (NetworkImageView) view.findViewById(R.id.image_feed);
            view.setTag(holder);
        }
        holder = (ViewHolder) view.getTag();
        // The row equal to lastSelected is drawn blue on white text; all others are light grey on
        // black.
        if(lastSelected == position) {
            holder.textView.setBackgroundColor(context.getResources().getColor(R.color.blue));
            holder.textView.setTextColor(context.getResources().getColor(R.color.white));
        }else {
            holder.textView.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
            holder.textView.setTextColor(context.getResources().getColor(R.color.black));
        }
                // Title and image come from userFeedList at the same position, which assumes
                // displayList and userFeedList line up index for index.
                holder.textView.setText(userFeedList.get(position).getFeed().getTitle());
                holder.image.setImageUrl(userFeedList.get(position).getFeed().getImageURL(), application.getImageLoader());
                holder.textView.setTextSize(14);
                holder.textView.setMaxLines(1);
                holder.textView.setEllipsize(TextUtils.TruncateAt.END);
                holder.textView.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);

        UserFeed currFeed = (UserFeed) displayList.get(position);
        Settings settings = application.getDaoSession().getSettingsDao().load(currFeed.getIdentifier());
        D6NetworkImageAdView sponsoredImage = (D6NetworkImageAdView) view.findViewById(R.id.sponsoredAd);

        // Besides ads and third-party content being enabled, feed rows show a banner only when the
        // feed's app type is "school", ignoring case.
        if (settings != null && settings.getAdsEnabled() && settings.getAppType().equalsIgnoreCase("school") && settings != null && settings.getThirdPartyEnabled() != null && settings.getThirdPartyEnabled()) {
            AdConfigCache.Banner banner = AdConfigCache.getInstance().getRandomSponsoredBanner();
            if (banner != null) {
                sponsoredImage.setImageUrl(banner.getAdUrl(), application.getImageLoader());
                final BannerImpression viewEvent = new BannerImpression(banner, "s");
                // Each bind with an available banner logs one impression.
                AdImpressionLogger.getInstance(null).logImpression(viewEvent);
                sponsoredImage.setTag(banner);
                sponsoredImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdConfigCache.Banner sponsoredBanner = (AdConfigCache.Banner) v.getTag();
                        D6Util.getInstance().getEventBus().post(new SponsoredBannerClickEvent(sponsoredBanner));
                    }
                });
            }
        } else {
            // Without matching settings the banner view is removed from the layout, taking no
            // space.
            sponsoredImage.setVisibility(View.GONE);

        }

        return view;
    }

    /**
     * Only stores the position; the caller must refresh the list for the highlight to move.
     */
    public void setLastSelected(int position){
        lastSelected = position;
    }

    public int getLastSelected(){
        return lastSelected;
    }

    /**
     * Counts feeds whose Settings exist and have ads enabled, loading one Settings record per feed
     * on each call.
     */
    public int getAdCount(){
        int adverts = 0;

        for (UserFeed uf : userFeedList) {
            Settings settings = application.getDaoSession().getSettingsDao().load(uf.getIdentifier());
            if (settings != null && settings.getAdsEnabled()) {
                adverts++;
            }
        }
        return adverts;
    }

    public static class D6ViewHolderBanner {
        public D6NetworkImageAdView imgAd;
    }

    public static class ViewHolder {
        public TextView textView;
        public NetworkImageView image;
    }
}
