/*
 * Feeds a spinner with the active UserFeeds, read once in the constructor and sorted with a
 * FeedComparator built on the Feed DAO. Each row shows the title of the entry's Feed: the closed
 * spinner uses simple_spinner_item with white text, the open list simple_spinner_dropdown_item
 * with the theme's color. The list is never reloaded, so rows added or deactivated later appear
 * only in a new adapter.
 */
package com.d6.lib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.d6.lib.comparators.FeedComparator;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.UserFeed;

import java.util.ArrayList;
import java.util.Collections;

public class UserFeedSpinnerAdapter extends BaseAdapter {

    private Context context;
    /**
     * The empty initial list is replaced in the constructor.
     */
    private ArrayList<UserFeed> userFeedList = new ArrayList<>();

    public UserFeedSpinnerAdapter(DaoSession daoSession, Context context) {
        this.context = context;
        userFeedList = new ArrayList<>(daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list());
        Collections.sort(userFeedList, new FeedComparator(daoSession.getFeedDao()));
    }

    @Override
    public int getCount() {
        return userFeedList.size();
    }

    @Override
    public Object getItem(int position) {
        return userFeedList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the UserFeed's identifier, the same value LoginActivity uses to load its Feed.
        return userFeedList.get(position).getIdentifier();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused; only a null convertView is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        textView.setText(userFeedList.get(position).getFeed().getTitle());
        textView.setTextColor(context.getResources().getColor(android.R.color.white));
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        textView.setText(userFeedList.get(position).getFeed().getTitle());
        return convertView;
    }
}
