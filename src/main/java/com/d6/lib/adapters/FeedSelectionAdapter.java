/*
 * Lists feeds for a country and province and tracks which ones the user has toggled, so a caller
 * can subscribe to and unsubscribe from feeds in one batch. The constructor fills
 * preselectedFeedIds from active UserFeed rows. retrieveFeeds then loads feeds and derives
 * filteredFeeds, which every adapter accessor and selectItem index into. Taps go through
 * selectItem, which moves an identifier between selectedFeedIds (new picks) and unselectedFeedIds
 * (dropped preselected feeds), and getView reads all three lists to decide whether a row's
 * checkmark shows. setCountryId reloads from the database, while setSearchText only re-filters the
 * feeds already loaded.
 */
package com.d6.lib.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.FeedDao;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.Feed;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.utils.TypeFaces;
import com.d6.lib.views.TintableImageView;

import java.util.ArrayList;
import java.util.List;

public class FeedSelectionAdapter extends BaseAdapter {

    /**
     * Feeds picked in this session that were not preselected; setSelectedList swaps in the
     * caller's list, which selectItem then changes in place.
     */
    private ArrayList<Long> selectedFeedIds;
    /**
     * Identifiers of UserFeed rows that were active when the adapter was built; filled only by the
     * constructor.
     */
    private ArrayList<Long> preselectedFeedIds;
    /**
     * Preselected feeds the user has turned off, held as the same Long identifiers as the other
     * two lists.
     */
    private ArrayList unselectedFeedIds;

    /**
     * Everything retrieveFeeds loaded for the current country, before province or search
     * filtering.
     */
    private ArrayList<Feed> feeds;
    /**
     * The rows actually shown; positions given to getCount, getItem, getView and selectItem refer
     * to this list.
     */
    private ArrayList<Feed> filteredFeeds;

    private Context context;
    private ImageLoader imageLoader;
    private Settings settings;
    private DaoSession daoSession;

    /**
     * Defaults used by the constructor's first retrieveFeeds call until setCountryId replaces
     * them.
     */
    private long countryId = 1L;
    private long provinceId = 1L;

    public FeedSelectionAdapter(D6CommunicatorApplication application) {
        this.daoSession = application.getDaoSession();
        this.context = application.getApplicationContext();
        this.imageLoader = application.getImageLoader();
        this.settings = application.getApplicationSettings();
        selectedFeedIds = new ArrayList<>();
        preselectedFeedIds = new ArrayList<>();
        unselectedFeedIds = new ArrayList<>();
        feeds = new ArrayList<>();
        // UserFeed identifiers are later compared with Feed identifiers, so a feed the user
        // already follows starts out checked.
        List<UserFeed> userFeedList = daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list();
        for(UserFeed userFeed : userFeedList)
            preselectedFeedIds.add(userFeed.getIdentifier());

        // filteredFeeds stays null until this runs, so getCount and getView depend on it being
        // called here.
        retrieveFeeds();
    }

    /**
     * Keeps the given list itself rather than a copy, so later toggles from selectItem show up in
     * the caller's list.
     */
    public void setSelectedList(ArrayList<Long> selected) {
        selectedFeedIds = selected;
    }

    @Override
    public int getCount() {
        return filteredFeeds.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredFeeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Currently Identifier
        return filteredFeeds.get(position).getIdentifier();
    }

    @Override
    public int getItemViewType(int position) {
        // Single layout type
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Number of xml layout types to be inflated
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        // Item ids are feed identifiers, so an id stays with its feed when search or province
        // filtering shifts positions.
        return true;
    }

    @Override
    public boolean isEmpty() {
        return filteredFeeds.isEmpty();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewItem;
        // Views are inflated and their children looked up only for new rows; recycled rows reuse
        // the ViewHolder stored in the tag.
        if(convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.list_item_feed, parent, false);
            viewItem = new ViewHolder();

            viewItem.image = (NetworkImageView)convertView.findViewById(R.id.image_feed);
            viewItem.title = (TextView)convertView.findViewById(R.id.text_feed_name);
            viewItem.selectionImage = (TintableImageView)convertView.findViewById(R.id.image_feed_selected);
            viewItem.lockImage = (TintableImageView)convertView.findViewById(R.id.image_lock);

            // Setting title's font
            viewItem.title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-LIGHT.TTF"));

            convertView.setTag(viewItem);
        }

        // The checkmark below shows when the id is in selectedFeedIds, or is preselected and not
        // in unselectedFeedIds; for example, preselected feed 7 shows checked until one tap puts 7
        // into unselectedFeedIds.
        Feed feedItem = filteredFeeds.get(position);
        viewItem = (ViewHolder) convertView.getTag();

        viewItem.title.setText(feedItem.getTitle());
        viewItem.image.setImageUrl(feedItem.getImageURL(), imageLoader);
        viewItem.image.setDefaultImageResId(R.drawable.home);
        // Color.parseColor throws IllegalArgumentException if the settings colour string is not a
        // colour it can parse.
        viewItem.selectionImage.tint(Color.parseColor(settings.getColor()));
        viewItem.lockImage.tint(Color.parseColor(settings.getColor()));

        // Remove/Re-add selected images
        if(selectedFeedIds.contains(feedItem.getIdentifier()) ||
                (!unselectedFeedIds.contains(feedItem.getIdentifier()) && preselectedFeedIds.contains(feedItem.getIdentifier()) ))
            viewItem.selectionImage.setVisibility(View.VISIBLE);
        else
            viewItem.selectionImage.setVisibility(View.GONE);

        // The lock icon follows only the feed's secure flag, regardless of selection.
        if(feedItem.getSecure())
            viewItem.lockImage.setVisibility(View.VISIBLE);
        else
            viewItem.lockImage.setVisibility(View.GONE);
        return convertView;
    }

    static class ViewHolder {
        NetworkImageView image;
        TextView title;
        TintableImageView selectionImage;
        TintableImageView lockImage;
    }

    public void retrieveFeeds() {
        // Loads feeds of the current country plus any feed flagged Selected from any country, with
        // Selected feeds first and each group sorted by title.
        feeds = new ArrayList<Feed>(daoSession.getFeedDao().queryBuilder().
                whereOr(FeedDao.Properties.CountryId.eq(countryId),
                FeedDao.Properties.Selected.eq(true)).orderDesc(FeedDao.Properties.Selected).
                orderAsc(FeedDao.Properties.Title).list());

        // Create filtered list and populate it by province
        filteredFeeds = new ArrayList<>();
        // filterProvince appends, so the fresh list created just above keeps rows from appearing
        // twice.
        filterProvince();

        notifyDataSetChanged();
    }

    /**
     * Callers must reset filteredFeeds before calling this. Example: with provinceId 4, a feed
     * from province 2 is dropped unless its Selected flag is true.
     */
    private void filterProvince() {
        for(Feed feed : feeds) {
            // Keep feeds of the current province and selected feeds
            if(feed.getProvinceId() == provinceId || feed.getSelected() == true)
                filteredFeeds.add(feed);
        }
    }

    public void setUnselectedList(ArrayList<Long> unselectedList) {
        unselectedFeedIds = unselectedList;
    }

    public void selectItem(int position) {
        // Each POSITION must be an item in the list
        // SELECTION LOGIC for handling added, removed and already subscribed items
        Feed selectedFeed = filteredFeeds.get(position);
        // The branches are checked in this order so that a feed found in no list counts as a new
        // pick. Example: preselected feed 7 tapped once goes into unselectedFeedIds and tapped
        // again leaves it, while a non-preselected feed 9 goes into and out of selectedFeedIds on
        // alternate taps.
        if(selectedFeedIds.contains(selectedFeed.getIdentifier())) {
            Log.i("SELECTION LOGIC", "Feed was temp selected and now removed");
            // If temp selected, remove it
            selectedFeedIds.remove(selectedFeed.getIdentifier());
        } else if(unselectedFeedIds.contains(selectedFeed.getIdentifier())) {
            Log.i("SELECTION LOGIC", "Feed was selected then removed and now reselected");
            // If previous selected but then unselected, make it selected back
            unselectedFeedIds.remove(selectedFeed.getIdentifier());
        } else if(preselectedFeedIds.contains(selectedFeed.getIdentifier())) {
            Log.i("SELECTION LOGIC", "Feed was selected then removed and will be unsubscribed");
            // Else if original selected, add to unsubscribe list
            unselectedFeedIds.add(selectedFeed.getIdentifier());
        } else {
            Log.i("SELECTION LOGIC", "Feed was not selected and is now temp selected and will be subscribed");
            // If not there than add to the temp selected
            selectedFeedIds.add(selectedFeed.getIdentifier());
        }

        if(unselectedFeedIds.size() == preselectedFeedIds.size()) {
            hasStableIds();
        }
        // Invalidating makes the list rebuild its rows, so the checkmarks are redrawn from the
        // updated lists.
        notifyDataSetInvalidated();
    }

    /**
     * Reloads from the database and resets filteredFeeds to the province filter, which drops any
     * active search; the selection lists are kept.
     */
    public void setCountryId(long countryId, long provinceId) {
        this.countryId = countryId;
        this.provinceId = provinceId;
        retrieveFeeds();
    }

    public void setSearchText(String text) {
        // Search scans all loaded feeds, other provinces included, comparing upper-cased strings;
        // "new" matches a title "Daily News". Null or empty text restores the province filter.
        if(text != null && !text.equals("")) {
            filteredFeeds = new ArrayList<>();
            for(Feed feed : feeds) {
                // Case-insensitive title match
                if(feed.getTitle().toUpperCase().contains(text.toUpperCase()))
                    filteredFeeds.add(feed);
            }
        } else {
            filteredFeeds = new ArrayList<>();
            filterProvince();
        }

        notifyDataSetChanged();
    }

    public ArrayList<Long> getSelectedList() {
        return selectedFeedIds;
    }

    public ArrayList<Long> getUnselectedList() {
        return unselectedFeedIds;
    }

    public ArrayList<Long> getPreselectedFeedIds() { return preselectedFeedIds; }

    public boolean isFeedsSelected() {
        // Compares list sizes, not contents. Example: preselected {3,5}, unselected {3} and
        // nothing selected gives 2 != 1, so true; unselected {3,5} with nothing selected gives
        // false.
        return (unselectedFeedIds.size() != preselectedFeedIds.size() || selectedFeedIds.size() != 0);
    }
}
