/*
 * Feeds a spinner with the grades of one user feed loaded from the database, showing each grade's
 * title in the user's chosen language. The constructor loads the feed through retrieveGrades,
 * which replaces the grade list and notifies the spinner. getView and getGradeTittle then pick a
 * locale for each grade by matching the saved language choice, falling back to the first locale.
 */
package com.d6.lib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Grade;
import com.d6.lib.models.GradeLocale;
import com.d6.lib.models.UserFeed;
import com.d6.lib.utils.SharedPreferencesManager;

import java.util.ArrayList;

public class GradesSpinnerAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Grade> gradeArrayList = new ArrayList<Grade>();
	private DaoSession daoSession;
    /**
     * Identifier of the user feed passed at construction; retrieveGrades takes its own id argument
     * and never updates this field.
     */
    private long selectedFeed;
    /**
     * Feed loaded by the latest retrieveGrades call; getView reads its grade list for the fallback
     * title.
     */
    private UserFeed userFeed;

    public GradesSpinnerAdapter(Context context, DaoSession daoSession, long selectedFeed) {
        this.daoSession = daoSession;
        this.context = context;
        this.selectedFeed = selectedFeed;
        retrieveGrades(selectedFeed);
    }

    @Override
    public int getCount() {
        return gradeArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return gradeArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Spinner item ids are the grades' own identifiers, not their positions.
        return gradeArrayList.get(position).getIdentifier();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.list_item_grade, viewGroup, false);
            holder.textView = (TextView) view.findViewById(R.id.grade_tittle);
            view.setTag(holder);
        }
        holder = (ViewHolder) view.getTag();
        GradeLocale gradeLocale = null;
        if (userFeed != null) {
            // The loop never stops at a match, so when several locales share the chosen language
            // the last one is used.
            for (GradeLocale locale : gradeArrayList.get(position).getGradeLocaleList()) {
                if (locale.getLang() == SharedPreferencesManager.getInstance(context).getLanguageChoice())
                    gradeLocale = locale;
            }
            if (gradeLocale == null)
                gradeLocale = userFeed.getGradeList().get(position).getGradeLocaleList().get(0);
        }
        holder.textView.setText(gradeLocale.getTitle());
        return view;
    }

    @Override
    public boolean isEmpty() {
        return gradeArrayList.isEmpty();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void retrieveGrades(long selectedFeed) {
        userFeed = daoSession.getUserFeedDao().load(selectedFeed);
        // The adapter keeps its own shallow copy of the feed's grade list, so changes to either
        // list do not reach the other.
        gradeArrayList = new ArrayList<Grade>(userFeed.getGradeList());
        notifyDataSetChanged();
    }

    /**
     * Uses the same lookup as getView for any grade: the last locale matching the language choice,
     * else the first locale, so a grade with no locales makes get(0) throw.
     */
    public String getGradeTittle(Grade grade) {
        GradeLocale gradeLocale = null;
        for (GradeLocale locale : grade.getGradeLocaleList()) {
            if (locale.getLang() == SharedPreferencesManager.getInstance(context).getLanguageChoice())
                gradeLocale = locale;
        }
        if (gradeLocale == null)
            gradeLocale = grade.getGradeLocaleList().get(0);
        return gradeLocale.getTitle();
    }

    private static class ViewHolder {
        TextView textView;
    }
}
