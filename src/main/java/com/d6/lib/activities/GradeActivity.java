/*
 * Lists grades in an expandable list where tapping a grade toggles its subscription, and two menu
 * items subscribe to or unsubscribe from every grade. Each Grade is given the application's DAO
 * session, and its update call then writes the change straight to the database. The activity
 * result starts as RESULT_CANCELED and becomes RESULT_OK once any subscription change is made, so
 * the caller can tell whether anything changed.
 */
package com.d6.lib.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.adapters.GradeListAdapter;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Grade;
import com.d6.lib.models.Settings;

public class GradeActivity extends ActionBarActivity {

	private DaoSession daoSession;
	private ExpandableListView listView;
	private GradeListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the channel screen layout, which supplies the channel_list expandable list that
		// this screen fills.
		setContentView(R.layout.activity_channel);

		Settings settings = ((D6CommunicatorApplication) getApplication())
				.getApplicationSettings();
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor(settings.getColor())));
		getSupportActionBar().setTitle(R.string.subscribed_grades);

		daoSession = ((D6CommunicatorApplication) getApplication())
				.getDaoSession();
		listView = (ExpandableListView) findViewById(R.id.channel_list);
		adapter = new GradeListAdapter(getApplicationContext(), daoSession);
		listView.setAdapter(adapter);

		if (adapter.isEmpty()) {
			@SuppressWarnings("unused")
			View emptyView = findViewById(R.id.empty_message);
		}

		// Default result if the user leaves without changing anything.
		setResult(Activity.RESULT_CANCELED);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				setResult(Activity.RESULT_OK);
				// Flips the subscribed flag, persists it with update and refreshes the list;
				// returning true marks the click as handled.
				Grade selectedGrade = (Grade) adapter.getChild(groupPosition,
						childPosition);
				selectedGrade.__setDaoSession(((D6CommunicatorApplication) getApplication())
				        .getDaoSession());
				if(selectedGrade.getSubscribed()){
					selectedGrade.setSubscribed(false);
				}else{
					selectedGrade.setSubscribed(true);
				}
				selectedGrade.update();
				adapter.notifyDataSetChanged();
				return true;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_grades, menu);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button closes the screen with whatever result has been set so far.
		case android.R.id.home:
			finish();
			return true;
		}
		// Select-all and deselect-all walk every child of every group, set the flag to true or
		// false and persist each grade one by one, notifying the list after each row. Both then
		// fall through to the superclass call for the return value.
		if (item.getItemId() == R.id.select_all) {
			setResult(Activity.RESULT_OK);
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				for (int j = 0; j < adapter.getChildrenCount(i); j++) {
					Grade selectedGrade = (Grade) adapter.getChild(i,
							j);
					selectedGrade.__setDaoSession(((D6CommunicatorApplication) getApplication())
					        .getDaoSession());
					
						selectedGrade.setSubscribed(true);
					
					selectedGrade.update();
					adapter.notifyDataSetChanged();
				}
			}
			
		} else if (item.getItemId() == R.id.deselect_all) {
			setResult(Activity.RESULT_OK);
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				for (int j = 0; j < adapter.getChildrenCount(i); j++) {
					Grade selectedGrade = (Grade) adapter.getChild(i,
							j);
					selectedGrade.__setDaoSession(((D6CommunicatorApplication) getApplication())
					        .getDaoSession());
					
						selectedGrade.setSubscribed(false);
					
					selectedGrade.update();
					adapter.notifyDataSetChanged();
				}
			}
		}
		return super.onOptionsItemSelected(item);
	}
}
