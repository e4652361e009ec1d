/*
 * Shows an expandable list where each group is an active user feed whose settings enable homework
 * and each child is one of that feed's grades, with a checkmark on subscribed grades.
 * retrieveGrade builds and sorts the group list. Children are not cached: every child count, item,
 * id and view call queries GradeDao again, filtered by feed and ordered by Order, so children
 * follow the current database contents. Child titles come from the grade locale matching the
 * user's language choice, or from the first locale when none matches.
 */
package com.d6.lib.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.d6.lib.R;
import com.d6.lib.comparators.FeedComparator;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.GradeDao;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.Grade;
import com.d6.lib.models.GradeLocale;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.utils.TypeFaces;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GradeListAdapter extends BaseExpandableListAdapter {

    /**
     * Caches the title and checkmark views of a child row.
     */
    private static class ViewHolder {
        TextView textView;
        ImageView imageView;
    }

    /**
     * Group rows, rebuilt from the database by retrieveGrade.
     */
    private ArrayList<UserFeed> userFeedArrayList;
    private ArrayList<Grade>gradeArrayList;

    private Context context;
    private DaoSession daoSession;

    public GradeListAdapter(Context context, DaoSession daoSession) {
        gradeArrayList = new ArrayList<Grade>();
        userFeedArrayList = new ArrayList<UserFeed>();

        this.daoSession = daoSession;
        this.context = context;

        // Groups have to be loaded before the list first asks for a count.
        retrieveGrade();
    }


    @Override
    public int getGroupCount() {
        return userFeedArrayList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Runs the full query and counts its rows, so every call reads the database.
        return daoSession.getGradeDao().queryBuilder().where(GradeDao.Properties.FeedId.eq(userFeedArrayList.get(groupPosition).getIdentifier())).
                orderAsc(GradeDao.Properties.Order).
                list().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return userFeedArrayList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Uses the same filter and ordering as getChildView and getChildId, so a child position
        // means the same grade in each.
        return daoSession.getGradeDao().queryBuilder().where(GradeDao.Properties.FeedId.eq(userFeedArrayList.get(groupPosition).getIdentifier())).
                orderAsc(GradeDao.Properties.Order).
                list().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return userFeedArrayList.get(groupPosition).getIdentifier();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return daoSession.getGradeDao().queryBuilder().where(GradeDao.Properties.FeedId.eq(userFeedArrayList.get(groupPosition).getIdentifier())).
                orderAsc(GradeDao.Properties.Order).
                list().get(childPosition).getIdentifier();
    }

    @Override
    public boolean hasStableIds() {
        // Group ids are UserFeed identifiers and child ids are Grade identifiers.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if(convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.view_resource_homework_category_item, parent, false);
            TextView title = (TextView) convertView.findViewById(R.id.text_title);

            // The tag holds the title TextView directly, while child rows use ViewHolder.
            convertView.setTag(title);
        }

        TextView title = (TextView)convertView.getTag();
        // The typeface is applied on every bind, for new and recycled views alike.
        title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-THIN.TTF"), Typeface.BOLD);
        title.setText(userFeedArrayList.get(groupPosition).getFeed().getTitle());

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if(convertView == null) {
            ViewHolder viewItem = new ViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.list_item_channel, parent, false);

            viewItem.textView = (TextView)convertView.findViewById(R.id.channel_title);
            viewItem.imageView = (ImageView)convertView.findViewById(R.id.channel_checkmark);

            convertView.setTag(viewItem);
        }

        ViewHolder viewItem = (ViewHolder) convertView.getTag();
        GradeLocale selectedTitle = null;
        List<Grade> gradeList = daoSession.getGradeDao().queryBuilder().where(GradeDao.Properties.FeedId.eq(userFeedArrayList.get(groupPosition).getIdentifier())).
                orderAsc(GradeDao.Properties.Order).
                list();
        // Any locale matching the language choice replaces the previous match, so the last one
        // wins; if none matches, the first locale is used, which needs a non-empty list. Example:
        // locales for languages 1 and 2 with choice 1 shows the first title.
        for(GradeLocale gradeLocale : gradeList.get(childPosition).getGradeLocaleList()) {
            if(gradeLocale.getLang().intValue() == SharedPreferencesManager.getInstance(context).getLanguageChoice())
                selectedTitle = gradeLocale;
        }
        if(selectedTitle == null)
            selectedTitle = gradeList.get(childPosition).getGradeLocaleList().get(0);

        viewItem.textView.setText(selectedTitle.getTitle());
        // INVISIBLE rather than GONE keeps the checkmark's space reserved in rows that are not
        // subscribed.
        if(gradeList.get(childPosition).getSubscribed())
            viewItem.imageView.setVisibility(View.VISIBLE);
        else
            viewItem.imageView.setVisibility(View.INVISIBLE);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
         return true;
    }

    @Override
    public boolean isEmpty() {
        return userFeedArrayList.isEmpty();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void retrieveGrade() {
        // A new list on each call keeps repeated calls from adding the same groups twice.
        userFeedArrayList = new ArrayList<UserFeed>();

        List<UserFeed> userFeeds = new ArrayList<UserFeed>(daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list());
        for(UserFeed userFeed : userFeeds) {
            // Settings are loaded by the user feed's identifier, and only feeds whose settings
            // enable homework become groups.
            Settings settings = daoSession.getSettingsDao().load(userFeed.getIdentifier());
            if(settings.getHomeworkEnabled())
                userFeedArrayList.add(userFeed);
        }
        // The group order comes from FeedComparator, which is given FeedDao.
        Collections.sort(userFeedArrayList, new FeedComparator(daoSession.getFeedDao()));

        // Observers are notified so the list redraws with the rebuilt groups.
        notifyDataSetChanged();
    }

}
