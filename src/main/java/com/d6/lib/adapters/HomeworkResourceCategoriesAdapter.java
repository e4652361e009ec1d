/*
 * Shows a feed's homework or resources in an expandable list, grouped under their categories. The
 * feed type given at construction fixes which of two parallel sets of lists every getter reads.
 * setHomeworks or setResources store the items and rebuild the groups by looking up each item's
 * category in the database, keeping categories in order of first appearance, then notify the list.
 * Group rows show the category title in the chosen language with the owning feed's name and image.
 * Child rows load each item's FeedItem by the item's identifier to show its feed name, cached
 * title and read state.
 */
package com.d6.lib.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Feed;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Homework;
import com.d6.lib.models.HomeworkCategory;
import com.d6.lib.models.HomeworkCategoryLocale;
import com.d6.lib.models.Resource;
import com.d6.lib.models.ResourceCategory;
import com.d6.lib.models.ResourceCategoryLocale;
import com.d6.lib.services.DataCache;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.utils.TypeFaces;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeworkResourceCategoriesAdapter extends BaseExpandableListAdapter {

    private DaoSession daoSession;

    /**
     * Only the pair matching feedType gets filled: the homework lists are used when feedType is
     * FEED_TYPE_HOMEWORK, and the resource lists for any other type.
     */
    private ArrayList<HomeworkCategory> homeworkDisplayList = new ArrayList<>();
    private ArrayList<ResourceCategory> resourceDisplayList = new ArrayList<>();
    /**
     * Raw items supplied through setHomeworks and setResources; the display lists are rebuilt from
     * these on each call.
     */
    private ArrayList<Homework> homeworks = new ArrayList<>();
    private ArrayList<Resource> resources = new ArrayList<>();
    /**
     * Chosen once in the constructor; every getter and view method branches on it.
     */
    private int feedType;

    private ImageLoader imageLoader;
    private DataCache dataCache;
    private D6CommunicatorApplication application;

    private Context context;
    private String addOn = "";

    private SharedPreferencesManager sharedPreferencesManager;

    public HomeworkResourceCategoriesAdapter(D6CommunicatorApplication application, int feed,
                                             MainPagerAdapter mainPagerAdapter) {
        dataCache = DataCache.getInstance(application);
        feedType = feed;
        daoSession = application.getDaoSession();
        context = application.getApplicationContext();
        this.application = application;
        imageLoader = application.getImageLoader();
        sharedPreferencesManager = SharedPreferencesManager.getInstance(context);
        // The item lists are still empty here, so these calls leave the display lists empty until
        // setHomeworks or setResources provides data.
        if (feedType == FeedItem.FEED_TYPE_HOMEWORK)
            retrieveHomeworkCategories();
        else if (feedType == FeedItem.FEED_TYPE_RESOURCE)
            retrieveResourcesCategories();
    }

    /**
     * Groups the stored homework by category. Each homework's category is loaded by id. The first
     * time an id is seen, the category is cleared and appended to the ordered list, and then the
     * homework is added to it. Each listed category therefore receives at least the homework that
     * introduced it. For homework in categories 5, 7, 5, the groups come out as 5 then 7.
     */
    public void retrieveHomeworkCategories() {
        HashMap<Long, HomeworkCategory> categoryHashMap = new HashMap<>();
        ArrayList<HomeworkCategory> orderedList = new ArrayList<>();
        ArrayList<Homework> homeworksMinimizedCopy = new ArrayList<>(homeworks);

        for (Homework homework : homeworksMinimizedCopy) {
            HomeworkCategory homeworkCategory = daoSession.getHomeworkCategoryDao().load(homework.getHomeworkCategoryId());
            if (!categoryHashMap.containsKey(homeworkCategory.getIdentifier())) {
                // Clearing on first sight removes any homework the category object still carries
                // from an earlier pass before this pass adds to it.
                homeworkCategory.clearHomework();
                categoryHashMap.put(homeworkCategory.getIdentifier(), homeworkCategory);
                orderedList.add(homeworkCategory);
            }
            homeworkCategory.addHomework(homework);
        }
        // The display list is swapped in whole, and only after that is the view told to redraw.
        homeworkDisplayList = orderedList;

        notifyDataSetChanged();
    }

    /**
     * Same grouping as retrieveHomeworkCategories, applied to resources and their resource
     * categories, with the same first-appearance order.
     */
    public void retrieveResourcesCategories() {
        HashMap<Long, ResourceCategory> categoryHashMap = new HashMap<>();
        ArrayList<ResourceCategory> orderedList = new ArrayList<>();
        ArrayList<Resource> resourceArrayList = new ArrayList<>(resources);

        for (Resource resource : resourceArrayList) {
            ResourceCategory resourceCategory = daoSession.getResourceCategoryDao().load(resource.getResourceCategoryId());
            if (!categoryHashMap.containsKey(resourceCategory.getIdentifier())) {
                resourceCategory.clearResources();
                categoryHashMap.put(resourceCategory.getIdentifier(), resourceCategory);
                orderedList.add(resourceCategory);
            }
            resourceCategory.addResource(resource);
        }
        resourceDisplayList = orderedList;

        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // Any feed type other than homework reads the resource lists here and in the getters
        // below.
        return feedType == FeedItem.FEED_TYPE_HOMEWORK ?
                homeworkDisplayList.size() :
                resourceDisplayList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return feedType == FeedItem.FEED_TYPE_HOMEWORK ?
                homeworkDisplayList.get(groupPosition).getHomework().size() :
                resourceDisplayList.get(groupPosition).getResources().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return feedType == FeedItem.FEED_TYPE_HOMEWORK ?
                homeworkDisplayList.get(groupPosition) :
                resourceDisplayList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return feedType == FeedItem.FEED_TYPE_HOMEWORK ?
                homeworkDisplayList.get(groupPosition).getHomework().get(childPosition) :
                resourceDisplayList.get(groupPosition).getResources().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return feedType == FeedItem.FEED_TYPE_HOMEWORK ?
                homeworkDisplayList.get(groupPosition).getIdentifier() :
                resourceDisplayList.get(groupPosition).getIdentifier();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are the homework or resource identifiers; getChildView uses the same value as
        // the FeedItem key.
        return feedType == FeedItem.FEED_TYPE_HOMEWORK ?
                ((Homework) getChild(groupPosition, childPosition)).getIdentifier() :
                ((Resource) getChild(groupPosition, childPosition)).getIdentifier();
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from database identifiers, so they stay tied to the same category or item
        // across regrouping.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        ViewHolderGroup holderGroup;
        // Holders are built only when a new row is inflated; recycled rows reuse the holder stored
        // in the view tag.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.list_item_resource_group, viewGroup, false);
            holderGroup = new ViewHolderGroup();
            holderGroup.background = (LinearLayout) view.findViewById(R.id.background);
            holderGroup.feed = (TextView) view.findViewById(R.id.text_feed_name);
            holderGroup.title = (TextView) view.findViewById(R.id.text_title);
            holderGroup.image = (NetworkImageView) view.findViewById(R.id.image_feed);
            view.setTag(holderGroup);
        }

        // At this point we have a view to reuse
        String title = "";
        Feed feed = null;
        switch (feedType) {
            case FeedItem.FEED_TYPE_HOMEWORK:
                HomeworkCategory homeworkCategory = homeworkDisplayList.get(groupPosition);
                // Starts from the first locale and replaces it with the last one matching the
                // language choice, so a category with no locales makes get(0) throw.
                HomeworkCategoryLocale homeworkCategoryLocale = homeworkCategory.getHomeworkCategoryLocaleList().get(0);
                for (HomeworkCategoryLocale locale : homeworkCategory.getHomeworkCategoryLocaleList()) {
                    if (locale.getLang() == sharedPreferencesManager.getLanguageChoice())
                        homeworkCategoryLocale = locale;
                }
                title = homeworkCategoryLocale.getTitle();

                // The owning feed is found through the group's first child, whose identifier is
                // also its FeedItem key; each group holds at least the item that created it.
                Homework homework = (Homework) getChild(groupPosition, 0);
                FeedItem feedItem = daoSession.getFeedItemDao().load(homework.getIdentifier());
                feed = feedItem.getUserFeed().getFeed();
                break;
            case FeedItem.FEED_TYPE_RESOURCE:
                ResourceCategory resourceCategory = resourceDisplayList.get(groupPosition);
                ResourceCategoryLocale resourceCategoryLocale = resourceCategory.getResourceCategoryLocaleList().get(0);
                for (ResourceCategoryLocale locale : resourceCategory.getResourceCategoryLocaleList()) {
                    if (locale.getLang() == sharedPreferencesManager.getLanguageChoice())
                        resourceCategoryLocale = locale;
                }
                title = resourceCategoryLocale.getTitle();

                Resource resource = (Resource) getChild(groupPosition, 0);
                FeedItem feedItem1 = daoSession.getFeedItemDao().load(resource.getIdentifier());
                feed = feedItem1.getUserFeed().getFeed();
                break;
        }
        // Feed stays null only when feedType is neither homework nor resource; in that case the
        // row is returned without binding.
        if (feed != null) {
            holderGroup = (ViewHolderGroup) view.getTag();
            // A settings identifier of 0 shows the feed name and image on the group row; any other
            // value hides them and shows only the title.
            if (application.getApplicationSettings().getIdentifier() == 0) {
                holderGroup.title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-THIN.TTF"), Typeface.BOLD);
                holderGroup.title.setText(title);
                holderGroup.feed.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-THIN.TTF"), Typeface.BOLD);
                holderGroup.feed.setText(feed.getTitle());
                holderGroup.image.setImageUrl(feed.getImageURL(), imageLoader);
            } else {
                holderGroup.title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-THIN.TTF"), Typeface.BOLD);
                holderGroup.title.setText(title);
                holderGroup.image.setVisibility(View.GONE);
                holderGroup.feed.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLast, View view, ViewGroup viewGroup) {
        ViewHolder viewItem;
        // Fonts, the default icon background and the empty file name and size are set once, when
        // the row is inflated; rebinding below changes only the feed name, title and background.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.list_item_resource_homework, viewGroup, false);

            viewItem = new ViewHolder();
            viewItem.image = (NetworkImageView) view.findViewById(R.id.image_feed);
            viewItem.image.setBackgroundResource(R.drawable.resource_icons_defualt);
            viewItem.fileName = (TextView) view.findViewById(R.id.text_feed_file_name);
            viewItem.fileName.setText("");
            viewItem.title = (TextView) view.findViewById(R.id.text_feed_title);
            viewItem.size = (TextView) view.findViewById(R.id.text_feed_size);
            viewItem.size.setText("");
            viewItem.feedName = (TextView) view.findViewById(R.id.text_feed_name);
            viewItem.background = (LinearLayout) view.findViewById(R.id.feed_background);

            viewItem.title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
            viewItem.fileName.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-THIN.TTF"), Typeface.BOLD);
            viewItem.size.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);

            view.setTag(viewItem);
        }
        viewItem = (ViewHolder) view.getTag();
        // Loads the FeedItem keyed by the child's homework or resource identifier to reach its
        // user feed and its read flag.
        FeedItem feedItem = daoSession.getFeedItemDao().load(getChildId(groupPosition, childPosition));

        viewItem.feedName.setText(feedItem.getUserFeed().getFeed().getTitle());
        switch (feedType) {
            case FeedItem.FEED_TYPE_HOMEWORK:
                // The title comes from DataCache rather than from the child object, in the chosen
                // language.
                viewItem.title.setText(dataCache.getHomework(feedItem.getIdentifier())
                        .getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));
                break;
            case FeedItem.FEED_TYPE_RESOURCE:
                viewItem.title.setText(dataCache.getResource(feedItem.getIdentifier())
                        .getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));
                break;
        }

        // The background is set on every bind, so a recycled row never keeps the read or unread
        // look of its previous item.
        if (feedItem.getRead())
            viewItem.background.setBackgroundResource(R.drawable.list_item_background);
        else
            viewItem.background.setBackgroundResource(R.drawable.list_item_background_unread);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Stores the list by reference and regroups at once; the groups are shown only when feedType
     * is homework.
     */
    public void setHomeworks(ArrayList<Homework> homeworks) {
        this.homeworks = homeworks;
        retrieveHomeworkCategories();
    }

    /**
     * Caches the group row's child views in the row tag, so findViewById runs only on inflation.
     */
    static class ViewHolderGroup {
        LinearLayout background;
        NetworkImageView image;
        TextView feed;
        TextView title;
    }

    static class ViewHolder {
        NetworkImageView image;
        TextView title;
        LinearLayout background;
        TextView fileName;
        TextView size;
        TextView feedName;

    }

    /**
     * Stores the list by reference and regroups at once; the groups are shown only when feedType
     * is not homework.
     */
    public void setResources(ArrayList<Resource> resources) {
        this.resources = resources;
        retrieveResourcesCategories();
    }
}
