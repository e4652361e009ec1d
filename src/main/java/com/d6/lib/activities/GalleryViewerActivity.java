/*
 * Full-screen pager over the image galleries of one category, with menu actions to save the
 * current image to the device gallery or to share it. onCreate takes the category and the starting
 * gallery from the intent extras and sorts the category's galleries by identifier. It records the
 * image galleries and the starting image's position before building the GalleryViewPager and its
 * adapter. The pager position is saved under "current" and restored both in onCreate and in
 * onRestoreInstanceState. Both menu actions fetch the large image through the application's Volley
 * ImageLoader and act in its response callback.
 */
package com.d6.lib.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.adapters.GalleryViewPagerAdapter;
import com.d6.lib.models.Gallery;
import com.d6.lib.models.GalleryCategory;
import com.d6.lib.models.Settings;
import com.d6.lib.views.GalleryViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GalleryViewerActivity extends ActionBarActivity {

	private GalleryViewPager galleryViewPager;
	private GalleryViewPagerAdapter galleryViewPagerAdapter;
	private int currentItem;
	/**
	 * Image-only galleries in sorted order; the menu actions index this list with the pager's
	 * current position.
	 */
	private ArrayList<Gallery> galleries = new ArrayList<Gallery>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		D6CommunicatorApplication d6Application = ((D6CommunicatorApplication) getApplication());
		Settings settings = d6Application.getApplicationSettings();
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor(settings.getColor())));
		final GalleryCategory  category=(GalleryCategory) getIntent().getSerializableExtra("category");
		final Gallery startingGallery=(Gallery) getIntent().getSerializableExtra("gallery");
		// The category arrives deserialized from the intent, so it is given the application's DAO
		// session before getGalleryList reads its related galleries.
		category.__setDaoSession(d6Application.getDaoSession());
		final List<Gallery> galleryList = category.getGalleryList();
		ArrayList<String> urlList = new ArrayList<String>();
		int i = 0;
		int startingGalleryPosition = 0;
		// Sorts in descending identifier order by comparing rhs to lhs: identifiers 3, 7, 5 become
		// 7, 5, 3.
		Collections.sort(galleryList, new Comparator<Gallery>() {
			@Override
			public int compare(Gallery lhs, Gallery rhs) {
				return rhs.getIdentifier().compareTo(lhs.getIdentifier());
			}
		  });
		// Only TYPE_IMAGE entries are counted, so startingGalleryPosition is the start gallery's
		// index among images alone. For sorted [image 9, video 8, image 7] and a start of 7, the
		// position is 1. If no identifier matches, it stays 0.
		for(Gallery gallery:galleryList)
		{
			if(gallery.getGalleryType().equals(Gallery.TYPE_IMAGE)){
            if(gallery.getIdentifier().equals(startingGallery.getIdentifier())){
            	startingGalleryPosition=i;
            }
            urlList.add(gallery.getMeduimImageUrl());		
            galleries.add(gallery);
            i++;
			}
		}
		galleryViewPagerAdapter = new GalleryViewPagerAdapter(
				getApplicationContext(), d6Application.getImageLoader(),((D6CommunicatorApplication) getApplication())
		        .getDaoSession());
		galleryViewPagerAdapter.setGallery(galleryList);
		
		galleryViewPager = new GalleryViewPager(getApplicationContext());
		galleryViewPager.setAdapter(galleryViewPagerAdapter);
		// After a configuration change, the saved position takes precedence over the intent's
		// starting gallery.
		if (savedInstanceState != null) {
			int currentItem = savedInstanceState.getInt("current");
			galleryViewPager.setCurrentItem(currentItem);
		} else {
			galleryViewPager.setCurrentItem(startingGalleryPosition); 		
		}

		setContentView(galleryViewPager) ;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the pager position so onCreate or onRestoreInstanceState can put the pager back
		// on the same page.
		outState.putInt("current", galleryViewPager.getCurrentItem());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		galleryViewPager.setCurrentItem(savedInstanceState.getInt("current"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_gallery, menu);

		// Hack to force the menu to always show
		try {
			// Uses reflection on the private sHasPermanentMenuKey field so the action bar shows an
			// overflow menu even on devices with a hardware menu key. Any failure, such as the
			// field being absent, leaves the default behaviour in place.
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			// assuming fail and doing nothing
		}
		// Install an OnMenuItemClickListener on the new menu item
		MenuItem item = menu.findItem(R.id.download_image);
		Settings settings = ((D6CommunicatorApplication) getApplication())
				.getApplicationSettings();
		// Downloading is offered only when the settings enable hi-res galleries; otherwise the
		// item is hidden and gets no listener.
		if (settings.getGalleryHiRes()) {
			item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					Gallery gallery = galleries.get(galleryViewPager.getCurrentItem());
					Toast.makeText(getApplicationContext(), "Downloading...",
							Toast.LENGTH_SHORT).show();

					// Get instance of Volley's image loader
					final ImageLoader mImageLoader = ((D6CommunicatorApplication) getApplication())
							.getImageLoader();
					// The loaded bitmap is inserted through MediaStore with an empty title and
					// description. A failed load reaches the empty onErrorResponse, so the user
					// sees only the earlier Downloading toast.
					mImageLoader.get(gallery.getLargeImageUrl(),
							new ImageLoader.ImageListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
								}

								@Override
								public void onResponse(
										ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
									if (imageContainer.getBitmap() == null) return; // not loaded yet: answered again when it is
									MediaStore.Images.Media.insertImage(
											getContentResolver(),
											imageContainer.getBitmap(), "", "");
									Toast.makeText(getApplicationContext(),
											"Image saved", Toast.LENGTH_LONG)
											.show();
								}
							});

					return true;
				}

			});
		} else {
			item.setVisible(false);
		}

		// Install an OnMenuItemClickListener on the new menu item
		item = menu.findItem(R.id.share_image);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Gallery gallery = galleries.get(galleryViewPager.getCurrentItem());
				// Get instance of Volley's image loader
				final ImageLoader mImageLoader = ((D6CommunicatorApplication) getApplication())
						.getImageLoader();
				mImageLoader.get(gallery.getLargeImageUrl(),
						new ImageLoader.ImageListener() {
							@Override
							public void onErrorResponse(VolleyError error) {

							}

							@Override
							public void onResponse(
									ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
								// ImageLoader may first answer with no bitmap while the request is
								// in flight; only a call that carries a bitmap writes and shares
								// the file.
								if (imageContainer.getBitmap() != null) {
									Uri bmpUri = null;
									try {
										// Each share writes a new PNG, named with the current time
										// in milliseconds, into the public Downloads directory,
										// creating the directory first if needed; the quality
										// argument has no effect for PNG. On IOException bmpUri
										// stays null, so no chooser is shown.
										File file = new File(
												Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
												"share_image_"
														+ System.currentTimeMillis()
														+ ".png");
										file.getParentFile().mkdirs();
										FileOutputStream out = new FileOutputStream(
												file);
										imageContainer.getBitmap().compress(
												Bitmap.CompressFormat.PNG, 90,
												out);
										out.close();
										bmpUri = Uri.fromFile(file);
									} catch (IOException e) {
										e.printStackTrace();
									}
									if (bmpUri != null) {
										// Sends the file URI as EXTRA_STREAM with an image MIME
										// type through a chooser titled Share Image.
										Intent shareIntent = new Intent();
										shareIntent.setAction(Intent.ACTION_SEND);
										shareIntent
												.putExtra(Intent.EXTRA_STREAM, bmpUri);
										shareIntent.setType("image/*");
										startActivity(Intent.createChooser(
												shareIntent, "Share Image"));
									}
								}
							}
						});
				return true;
			}

		});

		return super.onCreateOptionsMenu(menu);
	}

}
