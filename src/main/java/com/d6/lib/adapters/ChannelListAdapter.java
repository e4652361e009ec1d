/*
 * Builds a two-level expandable list of the user's active feeds, each with its channels
 * underneath. retrieveChannels loads and sorts the feed groups, and the constructor calls it.
 * Child data is not cached: every child count, child lookup and child view runs a new ChannelDao
 * query filtered by the group feed's identifier. Child rows show a channel title in the user's
 * chosen language and a checkmark for subscribed channels.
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
import com.d6.lib.daos.ChannelDao;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.Channel;
import com.d6.lib.models.ChannelLocale;
import com.d6.lib.models.UserFeed;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.utils.TypeFaces;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChannelListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private DaoSession daoSession;
    private ArrayList<Channel> channelArrayList = new ArrayList<>();
    /**
     * Group rows, one per active UserFeed in FeedComparator order; a group position indexes
     * straight into this list.
     */
    private ArrayList<UserFeed> userFeedArrayList = new ArrayList<>();

    public ChannelListAdapter(Context context, DaoSession daoSession) {
        this.daoSession = daoSession;
        this.context = context;
        // Loading in the constructor means the groups are ready before the list first asks for a
        // count.
        retrieveChannels();
    }

    @Override
    public int getGroupCount() {
        return userFeedArrayList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts channels whose FeedId equals this group feed's identifier; a new query runs on
        // every call.
        List<Channel> channelList = daoSession.getChannelDao().queryBuilder().where(ChannelDao.Properties.FeedId.eq(userFeedArrayList.get(groupPosition).getIdentifier())).orderDesc(ChannelDao.Properties.Order).list();
        return channelList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return userFeedArrayList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Children are read from a query sorted ascending by Order and then indexed by
        // childPosition, so a position past the result size throws IndexOutOfBoundsException.
        List<Channel> channelList = daoSession.getChannelDao().queryBuilder().where(ChannelDao.Properties.FeedId.eq(userFeedArrayList.get(groupPosition).getIdentifier())).orderAsc(ChannelDao.Properties.Order).list();
        return channelList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are the feed identifiers rather than positions, which is what hasStableIds
        // reporting true relies on.
        return userFeedArrayList.get(groupPosition).getIdentifier();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        List<Channel> channelList = daoSession.getChannelDao().queryBuilder().where(ChannelDao.Properties.FeedId.eq(userFeedArrayList.get(groupPosition).getIdentifier())).orderAsc(ChannelDao.Properties.Order).list();
        return channelList.get(childPosition).getIdentifier();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.view_resource_homework_category_item, parent, false);
            textView = (TextView) convertView.findViewById(R.id.text_title);
            // The tag stores the title TextView so a recycled row can skip findViewById.
            convertView.setTag(textView);
        }
        textView = (TextView) convertView.getTag();
        // Typeface and text are set on every bind, because a recycled view may still show another
        // group's values.
        textView.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-THIN.TTF"), Typeface.BOLD);
        textView.setText(userFeedArrayList.get(groupPosition).getFeed().getTitle());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, android.view.ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_channel, parent, false);
            holder.textView = (TextView) convertView.findViewById(R.id.channel_title);
            holder.imageView = (ImageView) convertView.findViewById(R.id.channel_checkmark);
            convertView.setTag(holder);
        }
        // Recycled child rows keep their ViewHolder in the tag, set when the row is first
        // inflated.
        holder = (ViewHolder) convertView.getTag();
        ChannelLocale channelLocale = null;
        List<Channel> channelList = daoSession.getChannelDao().queryBuilder().where(ChannelDao.Properties.FeedId.eq(userFeedArrayList.get(groupPosition).getIdentifier())).orderAsc(ChannelDao.Properties.Order).list();
        // The loop does not break, so if several locales match the chosen language the last one
        // wins.
        for (ChannelLocale locale : channelList.get(childPosition).getChannelLocaleList()) {
            if (locale.getLang() == SharedPreferencesManager.getInstance(context).getLanguageChoice()) {
                channelLocale = locale;
            }
        }
        // With no matching locale the first locale is used; a channel with an empty locale list
        // would throw here.
        if (channelLocale == null) {
            channelLocale = channelList.get(childPosition).getChannelLocaleList().get(0);
        }

        holder.textView.setText(channelLocale.getTitle());
        // INVISIBLE rather than GONE keeps the checkmark's space, so titles line up whether or not
        // a channel is subscribed.
        if (channelList.get(childPosition).getSubscribed()) {
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            holder.imageView.setVisibility(View.INVISIBLE);
        }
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

    public void retrieveChannels() {
        // Only feeds flagged Active are loaded, and the list is replaced rather than cleared, so
        // older references to it are not touched.
        userFeedArrayList = new ArrayList<>(daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list());
        Collections.sort(userFeedArrayList, new FeedComparator(daoSession.getFeedDao()));
        // Calling notifyDataSetChanged after the sort makes the view re-read groups in their new
        // order.
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView textView;
        ImageView imageView;
    }
}
