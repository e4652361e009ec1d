/*
 * Base for screens that show one feed item. onCreate reads the item from the launching intent's
 * FEED_ITEM extra, attaches it to the application's DAO session, marks it read and saves that
 * change, then leaves it in feedItem for subclasses. The extra must hold a FeedItem.
 */
package com.d6.lib.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.FeedItem;

/**
 * FeedItemActivity
 *
 * <p>
 * An abstract class for viewing feed items.
 * </p>
 */

public abstract class FeedItemActivity extends ActionBarActivity {

    public static final String FEED_ITEM = "FEED_ITEM";

    @SuppressWarnings("unused")
	private DaoSession daoSession;

    protected FeedItem feedItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();

        feedItem = (FeedItem)getIntent().getSerializableExtra(FEED_ITEM);
        feedItem.__setDaoSession(daoSession);
        feedItem.setRead(true);
        daoSession.getFeedItemDao().update(feedItem);
    }
}
