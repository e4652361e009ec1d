/*
 * Shows channels in an expandable list and lets the user change their subscription one at a time,
 * or all at once from the menu. Each change is written to the database at once. The result starts
 * as RESULT_CANCELED and turns RESULT_OK as soon as anything is changed, so the caller can tell
 * whether subscriptions moved. The action bar takes its colour from the application settings.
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
import com.d6.lib.adapters.ChannelListAdapter;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Channel;
import com.d6.lib.models.Settings;

public class ChannelActivity extends ActionBarActivity{
    private DaoSession daoSession;
    private ExpandableListView listView;
    private ChannelListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_channel);

        getSupportActionBar().setTitle(R.string.channel_activity_subscribed);

        Settings settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();
        // The settings colour must be a string Color.parseColor accepts, such as "#RRGGBB", or it
        // throws IllegalArgumentException.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getColor())));

        daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();

        listView = (ExpandableListView) findViewById(R.id.channel_list);
        // The adapter reads channels through the shared session; getChild returns Channel objects
        // that this activity changes.
        adapter = new ChannelListAdapter(getApplicationContext(), daoSession);

        listView.setAdapter(adapter);

        // Leaving without any change reports RESULT_CANCELED to the caller.
        setResult(Activity.RESULT_CANCELED);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                setResult(Activity.RESULT_OK);

                Channel selectedChannel = (Channel) adapter.getChild(groupPosition, childPosition); //get the selected channel

                //we need the parent session to do the update
                selectedChannel.__setDaoSession(((D6CommunicatorApplication) getApplication()).getDaoSession());

                //flip the status
                if(selectedChannel.getSubscribed()){
                    // The subscribed flag is simply inverted, so a second tap undoes the first.
                    selectedChannel.setSubscribed(false);
                }else{
                    selectedChannel.setSubscribed(true);
                }

                // Writes the change at once; this needs the session attached just above.
                selectedChannel.update();

                // Redraws the rows so the new subscription state shows.
                adapter.notifyDataSetChanged();

                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // The menu_grades resource supplies the select_all and deselect_all items handled below.
        inflater.inflate(R.menu.menu_grades, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()){
            case android.R.id.home:
                // Closing here keeps whatever result was set earlier, so changes made before
                // pressing home still report RESULT_OK.
                finish();
                return true;

            default:

                //check for additional menu items

                if(item.getItemId()==R.id.select_all){

                    setResult(Activity.RESULT_OK);

                    // Walks every child of every group, sets each one subscribed and saves it as
                    // its own update, redrawing after each one.
                    for (int i = 0;i<adapter.getGroupCount();i++){

                        for(int j=0;j<adapter.getChildrenCount(i);j++){

                            Channel selectedChannel = (Channel) adapter.getChild(i, j);

                            selectedChannel.__setDaoSession(((D6CommunicatorApplication) getApplication()).getDaoSession());

                            selectedChannel.setSubscribed(true);

                            selectedChannel.update();

                            adapter.notifyDataSetChanged();
                        }

                    }

                }else if(item.getItemId()==R.id.deselect_all){
                    setResult(Activity.RESULT_OK);

                    // Same walk as select-all, but marks every channel unsubscribed.
                    for (int i = 0;i<adapter.getGroupCount();i++){

                        for(int j=0;j<adapter.getChildrenCount(i);j++){

                            Channel selectedChannel = (Channel) adapter.getChild(i, j);

                            selectedChannel.__setDaoSession(((D6CommunicatorApplication) getApplication()).getDaoSession());

                            selectedChannel.setSubscribed(false);

                            selectedChannel.update();

                            adapter.notifyDataSetChanged();
                        }

                    }
                }

                // After a bulk action the item is still passed to the superclass instead of
                // returning true.
                return super.onOptionsItemSelected(item);
        }
    }

}
