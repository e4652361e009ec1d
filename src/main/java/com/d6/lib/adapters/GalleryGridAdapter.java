/*
 * Feeds a grid in one of two modes fixed at construction. With no category id it shows gallery
 * categories as FeedItems taken from DataCache; otherwise it shows the Gallery rows of that one
 * category, loaded from the database. The getCategory flag records the mode, and every accessor
 * and getView branch on it, reading displayList in category mode and galleryList in gallery mode.
 * A category cell resolves its FeedItem to a GalleryCategory, picks a title in the user's language
 * and uses the category's last gallery entry as its thumbnail. The public retrieve methods replace
 * the backing list and notify observers.
 */
package com.d6.lib.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.GalleryDao;
import com.d6.lib.models.Feed;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Gallery;
import com.d6.lib.models.GalleryCategory;
import com.d6.lib.models.GalleryCategoryLocale;
import com.d6.lib.services.DataCache;
import com.d6.lib.utils.DateTime;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.utils.TypeFaces;

import java.util.ArrayList;
import java.util.List;

public class GalleryGridAdapter extends BaseAdapter {

    /**
     * Starting value of loadAmount, which the constructor passes to retrieveGalleryItems.
     */
    private static final int MAX_LOAD_AMOUNT = 30;

    private ArrayList<FeedItem> displayList;
    private ArrayList<Gallery> galleryList;

    private D6CommunicatorApplication application;
    private SharedPreferencesManager sharedPreferencesManager;
    private Context context;
    private DaoSession daoSession;
    /**
     * Mode flag, true for category mode; it is a boxed Boolean unboxed in each accessor, and both
     * constructor branches set it.
     */
    private Boolean getCategory;

    private ImageLoader imageLoader;

    private int loadAmount = MAX_LOAD_AMOUNT;

    public GalleryGridAdapter(D6CommunicatorApplication application, Long galleryCategoryId) {
        displayList = new ArrayList<>();
        galleryList = new ArrayList<>();
        daoSession = application.getDaoSession();
        context = application.getApplicationContext();
        sharedPreferencesManager = SharedPreferencesManager.getInstance(context);
        imageLoader = application.getImageLoader();
        this.application = application;

        // A null category id selects category mode.
        if(galleryCategoryId == null) {
            retrieveGalleryCategories();
            getCategory = true;
        } else {
            retrieveGalleryItems(galleryCategoryId, loadAmount);
            getCategory = false;
        }

    }

    static class ViewHolder {
        TextView title;
        TextView feed;
        TextView time;
        TextView date;
        ImageView type;
    }

    @Override
    public int getCount() {
        if(getCategory)
            return displayList.size();
        return galleryList.size();
    }

    @Override
    public Object getItem(int position) {
        if(getCategory)
            return displayList.get(position);
        return galleryList.get(position);

    }

    @Override
    public long getItemId(int position) {
        if(getCategory)
            return displayList.get(position).getIdentifier();
        return galleryList.get(position).getIdentifier();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(getCategory)
            return getGalleryCategoryView(position, convertView, parent);
        else
            return getGalleryView(position, convertView, parent);

    }

    private View getGalleryCategoryView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewItem;
        // When there are no category items this returns null instead of a View.
        if(displayList.size() == 0)
            return null;

        FeedItem feedItem = displayList.get(position);
        // Category details come from DataCache, keyed by the FeedItem identifier.
        GalleryCategory galleryCategory = DataCache.getInstance(application).getGalleryCategory(feedItem.getIdentifier());
        if(convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.multimedia_grid_item, parent, false);
            viewItem = new ViewHolder();
            viewItem.title = (TextView)convertView.findViewById(R.id.text_multimedia_title);
            viewItem.feed = (TextView)convertView.findViewById(R.id.text_multimedia_feed_name);
            viewItem.time = (TextView)convertView.findViewById(R.id.text_video_time);
            viewItem.date = (TextView)convertView.findViewById(R.id.text_multimedia_date);

            viewItem.title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-LIGHT.TTF"));
            viewItem.feed.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
            viewItem.time.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
            viewItem.date.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);

            convertView.setTag(viewItem);
        }

        // Reading the holder back from the tag in both branches lets new and recycled views share
        // the binding code below.
        viewItem = (ViewHolder) convertView.getTag();

        // Starts from the first locale, so the list must not be empty. Any locale whose language
        // equals the user's choice then replaces it, and the last match wins; for example, with
        // locales for languages 1 and 2 and choice 2, the second title is used.
        GalleryCategoryLocale selectedLocale = galleryCategory.getGalleryCategoryLocaleList().get(0);
        for(GalleryCategoryLocale locale : galleryCategory.getGalleryCategoryLocaleList())
            if(locale.getLang().intValue() == sharedPreferencesManager.getLanguageChoice())
                selectedLocale = locale;
        // The feed name is loaded through FeedDao using the item's user feed id.
        Feed feed = daoSession.getFeedDao().load(feedItem.getUserFeedId());

        viewItem.title.setText(selectedLocale.getTitle());
        viewItem.feed.setText(feed.getTitle());
        viewItem.date.setText(new DateTime(context, feedItem.getDate()).calculateDate());
        // Category cells show no duration, so the time container is hidden on every bind.
        convertView.findViewById(R.id.video_time_container).setVisibility(View.GONE);
        NetworkImageView galleryContainer = (NetworkImageView)convertView.findViewById(R.id.image_gallery);
        List<Gallery> galleryArrayList = galleryCategory.getGalleryList();
        // The thumbnail is the last gallery in the category's list, so each category needs at
        // least one gallery entry.
        Gallery gallery = galleryArrayList.get(galleryArrayList.size() - 1);
        galleryContainer.setImageUrl(gallery.getMeduimImageUrl(), imageLoader);
        // Video entries use the youtube drawable as the default image and all others use the
        // generic multimedia image.
        if(gallery.getGalleryType() == Gallery.TYPE_VIDEO)
            galleryContainer.setDefaultImageResId(R.drawable.youtube);
        else
            galleryContainer.setDefaultImageResId(R.drawable.multimedia_default_image);

        return convertView;
    }

    /**
     * Gallery cells keep no ViewHolder, so both child views are looked up on every bind.
     */
    private View getGalleryView(int position, View convertView, ViewGroup parent) {
        Gallery gallery = galleryList.get(position);
        if(convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.gallery_grid_item, parent, false);
        }

        NetworkImageView galleryContainer = (NetworkImageView) convertView.findViewById(R.id.image_gallery);
        TextView titleText = (TextView) convertView.findViewById(R.id.text_multimedia_title);
        // The title comes from the gallery's getDefaultTitle for the user's current language
        // choice.
        titleText.setText(gallery.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));
        galleryContainer.setImageUrl(gallery.getMeduimImageUrl(), imageLoader);
        if(gallery.getGalleryType().intValue() == Gallery.TYPE_VIDEO)
            galleryContainer.setDefaultImageResId(R.drawable.youtube);
        else
            galleryContainer.setDefaultImageResId(R.drawable.multimedia_default_image);

        return convertView;
    }

    public void retrieveGalleryCategories() {
        // Takes the cached category list from DataCache; the overload below takes a list from the
        // caller instead.
        displayList = DataCache.getInstance(application).getGalleryFeedItems();
        notifyDataSetChanged();
    }

    public void retrieveGalleryCategories(ArrayList<FeedItem> feedItemList) {
        // Keeps the caller's list itself, so later changes to it reach the grid on the next
        // notify.
        displayList = feedItemList;
        notifyDataSetChanged();
    }

    public void retrieveGalleryItems(long galleryCategoryId, int amount) {
        // Loads the gallery rows belonging to the category, highest identifier first.
        galleryList = new ArrayList(daoSession.getGalleryDao().queryBuilder().where(GalleryDao.Properties.GalleryCategoryId.eq(galleryCategoryId)).
                orderDesc(GalleryDao.Properties.Identifier).list());

        notifyDataSetChanged();
    }

}
