/*
 * Shows the galleries of one gallery category in a grid, opening images in the in-app viewer and
 * videos through an external view intent. onCreate reads the FeedItem passed as the "FEED_ITEM"
 * extra and loads the matching GalleryCategory by the item's identifier through the application's
 * DAO session. It hands the category's identifier to a GalleryGridAdapter that fills the grid. The
 * action bar takes its color from the application settings and its title from the category locale
 * chosen for the stored language.
 */
package com.d6.lib.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.adapters.GalleryGridAdapter;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Gallery;
import com.d6.lib.models.GalleryCategory;
import com.d6.lib.models.GalleryCategoryLocale;
import com.d6.lib.models.Settings;
import com.d6.lib.utils.SharedPreferencesManager;

import em.app.tracker.EmTracker;

public class GalleryActivity extends FeedItemActivity {

	/**
	 * Page size for the load-more button, and also the starting value of loadAmount.
	 */
	private static final int MAX_LOAD_AMOUNT = 30;

	private GridView liveFeedList;
	private Button moreButton;
	/**
	 * Total number of gallery items requested so far; it only grows.
	 */
	private int loadAmount = MAX_LOAD_AMOUNT;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_gallery);

		// Em Studio Analytics
		EmTracker tracker = EmTracker.getInstance(getApplicationContext(), "com.d6", "school-communicator", "GalleryActivity",
				"YOUR_EM_TRACKER_APP_ID", false);
		tracker.getTracker();

		Settings settings = ((D6CommunicatorApplication) getApplication())
				.getApplicationSettings();
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor(settings.getColor())));

				liveFeedList = (GridView) findViewById(R.id.list_feeds);

				// Getting feed item based on Extras
				final FeedItem feedItem = (FeedItem) getIntent().getSerializableExtra(
						"FEED_ITEM");
				// Get category and galleries of item
				final GalleryCategory galleryCategoryItem = ((D6CommunicatorApplication) getApplication())
				        .getDaoSession().getGalleryCategoryDao()
				        .load(feedItem.getIdentifier());

				// Using Grid Adapter for displaying list of galleries
				final GalleryGridAdapter galleryGridAdapter = new GalleryGridAdapter(
				        (D6CommunicatorApplication) getApplication(),
				        galleryCategoryItem.getIdentifier());
				

				// load more gallery items of our feed item
				
				moreButton = new Button(this);
				moreButton.setText(getResources().getText(R.string.button_load_more));
				moreButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each press raises the total by one page rather than asking for the next
						// page alone: 30 becomes 60, then 90, and the adapter is asked for that
						// full count for the feed item's identifier.
						loadAmount = loadAmount + MAX_LOAD_AMOUNT;
						galleryGridAdapter.retrieveGalleryItems(feedItem.getIdentifier(),
								loadAmount);
					}
				});
				// attach adapter to gridView
				liveFeedList.setAdapter(galleryGridAdapter);

				// Attach OnClickListener to each gallery grid item
				liveFeedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Images go to GalleryViewerActivity with the whole category and the
						// tapped gallery as serializable extras, so the viewer can rebuild the
						// list and find its start position. Any other type is treated as a video,
						// and its URL goes to whatever app handles ACTION_VIEW.
						Gallery gallery = (Gallery) galleryGridAdapter.getItem(position);

						if (gallery.getGalleryType() == Gallery.TYPE_IMAGE) {
							Intent infoIntent = new Intent(getApplicationContext(),
									GalleryViewerActivity.class);
							infoIntent.putExtra("category",
									galleryCategoryItem);
							infoIntent.putExtra("gallery", gallery);
							startActivity(infoIntent);
						} else {							
							Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(gallery.getVideoUrl()));
							startActivity(videoIntent);													
						}												
					}
				});
				// The first locale is the fallback, so the category must have at least one locale
				// or get(0) throws. The loop then keeps the last locale whose language matches the
				// stored choice; with locales for two languages and the second one chosen, the
				// title comes from the second.
				GalleryCategoryLocale selectedLocale = galleryCategoryItem
						.getGalleryCategoryLocaleList().get(0);
				SharedPreferencesManager pref = SharedPreferencesManager
						.getInstance(this);

				for (GalleryCategoryLocale l : galleryCategoryItem
						.getGalleryCategoryLocaleList()) {
					if (l.getLang() == pref
							.getLanguageChoice()) {
						selectedLocale = l;
					}
				}
				getSupportActionBar().setTitle(selectedLocale.getTitle());



	}
}
