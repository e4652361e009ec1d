/*
 * Shows one contact from a feed and offers dial, SMS, email and add-to-phone actions, each handing
 * the displayed text to another app by intent. onCreate reads the feed item from the intent, loads
 * the contact through the DAO, styles labels and values with the configured color, and wires the
 * buttons. When ads are enabled it also binds one random banner scaled to the screen and logs an
 * impression for it. A seek bar scales all ten text views; it stays hidden until the user taps the
 * scroll area, and a shared Handler and Runnable hide it again after a delay. The field
 * zoombarShow keeps taps and the show and hide animations from overlapping.
 */
package com.d6.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdConfigCache.Banner;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.ads.BannerImpression;
import com.d6.lib.ads.D6NetworkImageAdView;
import com.d6.lib.models.Contact;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Settings;
import com.d6.lib.utils.TypeFaces;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import em.app.tracker.EmTracker;

import java.util.Random;

/**
 * Acts as the click listener for its four action buttons; onClick routes each click by view id.
 */
public class ContactActivity extends FeedItemActivity implements OnClickListener {
	/**
	 * Set in onCreate from the FEED_ITEM extra; onCreateOptionsMenu reads it again for the title,
	 * which works because the menu is created after onCreate returns.
	 */
	private FeedItem feedItem;
	private TextView textName;
	private TextView textNameLabel;
	private TextView textNumber;
	private TextView textNumberLabel;
	private TextView textJob;
	private TextView textJobLabel;
	private TextView textOrganization;
	private TextView textOrganizationLabel;
	private TextView textEmail;
	private TextView textEmailLabel;

	private Button buttonCall;
	private Button buttonAdd;
	private Button buttonSms;
	private Button buttonEmail;
	private D6NetworkImageAdView imgAd;
	private SimpleDraweeView imgAdGif;

	private SeekBar zoomBar;
	private LinearLayout zoomBarContainer;
	private ScrollView layoutTouch;

	/**
	 * Both are made in setUpZoomBar; every post and removal uses this one runnable instance, so
	 * removeCallbacks cancels whatever hide is pending.
	 */
	private Handler handler;
	private Runnable runnable;
	
	/**
	 * Position of the last ACTION_DOWN on the scroll area; the tap test compares the ACTION_UP y
	 * against y.
	 */
	float x = 0;
	float y = 0;
	
	/**
	 * Starts at 1 (hidden) because setUpZoomBar leaves the bar gone; 0 means shown, 2 means an
	 * animation is running.
	 */
	private int zoombarShow = 1;
	
	/**
	 * Milliseconds the bar stays up after it appears or after the user releases the seek bar.
	 */
	private static final int ZOOM_BAR_DELAY = 3000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);

		EmTracker.getInstance(getApplicationContext(), "com.d6", "school-communicator", "ContactActivity",
				"YOUR_EMTRACKER_APP_ID", false).getTracker();

		Settings settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
		// color setting stops creation here.
		int color = Color.parseColor(settings.getColor());
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));

		textNameLabel = (TextView) findViewById(R.id.text_name_label);
		textName = (TextView) findViewById(R.id.text_name);
		textJobLabel = (TextView) findViewById(R.id.text_job_label);
		textJob = (TextView) findViewById(R.id.text_job);
		textOrganizationLabel = (TextView) findViewById(R.id.text_organization_label);
		textOrganization = (TextView) findViewById(R.id.text_organization);
		textNumberLabel = (TextView) findViewById(R.id.text_number_label);
		textNumber = (TextView) findViewById(R.id.text_number);
		textEmailLabel = (TextView) findViewById(R.id.text_email_label);
		textEmail = (TextView) findViewById(R.id.text_email);
		buttonCall = (Button) findViewById(R.id.button_call);
		buttonAdd = (Button) findViewById(R.id.button_add);
		buttonSms = (Button) findViewById(R.id.button_sms);
		buttonEmail = (Button) findViewById(R.id.button_email);
		imgAd = (D6NetworkImageAdView) findViewById(R.id.imgAd);
		imgAdGif = (SimpleDraweeView) findViewById(R.id.imgAdGif);

		// Labels and values all get the same bold typeface; only the values take the settings
		// color.
		textNameLabel.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
		textName.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
		textName.setTextColor(color);

		textJobLabel.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
		textJob.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
		textJob.setTextColor(color);

		textOrganizationLabel.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
		textOrganization.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
		textOrganization.setTextColor(color);

		textNumberLabel.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
		textNumber.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
		textNumber.setTextColor(color);

		textEmailLabel.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
		textEmail.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
		textEmail.setTextColor(color);

		// The FEED_ITEM extra must be present; its identifier is the key used to load the contact.
		feedItem = (FeedItem) getIntent().getSerializableExtra("FEED_ITEM");
		Contact contactItem = ((D6CommunicatorApplication) getApplication()).getDaoSession().getContactDao().load(feedItem.getIdentifier());

		textName.setText(contactItem.getTitle());
		textJob.setText(contactItem.getDetails());
		// Organization shows the owning feed's title, not a field of the contact.
		textOrganization.setText(feedItem.getUserFeed().getFeed().getTitle());

		textNumber.setText(contactItem.getPhone());
		textEmail.setText(contactItem.getEmail());

		// Register Button Click event
		buttonCall.setOnClickListener(this);
		buttonAdd.setOnClickListener(this);
		buttonSms.setOnClickListener(this);
		buttonEmail.setOnClickListener(this);

		// Ads are chosen once per creation; if getRandomBanner returns null, neither ad view is
		// changed.
		if (settings.getAdsEnabled()) {
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			int w = metrics.widthPixels;

			Banner banner = AdConfigCache.getInstance().getRandomBanner();
			if (banner != null) {
				int bwidth = banner.getWidth();

				// Scales the banner to 90% of the screen width and keeps its aspect ratio: a 1080
				// px screen and a 320x50 banner give 1080/320*0.9 = 3.0375, so the view becomes
				// 972 x 151 px after truncation.
				double factor = (double) w / bwidth;
				factor *= 0.9;

				// GIF banners go to the Fresco view with autoplay so they animate; others go to
				// the network image view. The view used gets the banner as its tag, so the click
				// listener can read it back.
				if (banner.getFileName().endsWith(".gif")) {
					imgAd.setVisibility(View.GONE);
					Uri uri = Uri.parse(banner.getAdUrl());

					DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();

					imgAdGif.setController(controller);

					imgAdGif.getLayoutParams().width = (int) (banner.getWidth() * factor);
					imgAdGif.getLayoutParams().height = (int) (banner.getHeight() * factor);

					// The impression is logged as soon as the banner is bound, with platform m,
					// the same value the click URL sends.
					BannerImpression impression = new BannerImpression(banner, "m");
					AdImpressionLogger.getInstance(null).logImpression(impression);

					imgAdGif.setTag(banner);
					imgAdGif.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Banner banner = (Banner) v.getTag();
							onBannerClicked(banner);
						}
					});
					imgAdGif.setVisibility(View.VISIBLE);
				} else {
					imgAdGif.setVisibility(View.GONE);
					imgAd.setImageUrl(banner.getAdUrl(), ((D6CommunicatorApplication) getApplication()).getImageLoader());
					imgAd.getLayoutParams().width = (int) (banner.getWidth() * factor);
					imgAd.getLayoutParams().height = (int) (banner.getHeight() * factor);

					BannerImpression impression = new BannerImpression(banner, "m");
					AdImpressionLogger.getInstance(null).logImpression(impression);

					imgAd.setTag(banner);
					imgAd.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Banner banner = (Banner) v.getTag();
							onBannerClicked(banner);
						}
					});
					imgAd.setVisibility(View.VISIBLE);
				}

			}
		} else {
			imgAd.setVisibility(View.GONE);
			imgAdGif.setVisibility(View.GONE);
		}
		
		setUpZoomBar();
	}

	/**
	 * Builds the click-log URL from the banner's log URL and opens it with ACTION_VIEW. The slots
	 * fill in order: client id, the user id cached for that client, banner id, banner client id,
	 * platform m, and a random int that may be negative. type=c marks the hit as a click.
	 */
	private void onBannerClicked(Banner banner) {
		String url = new StringBuilder(banner.getAdLogUrl()).append("?clientId=%d").append("&userId=%d").append("&bannerId=%d").append("&bannerClientId=%d").append("&type=c").append("&pf=%s")
				.append("&r=%d").toString();
		url = String.format(url, banner.getClientId(), AdConfigCache.getInstance().getUserIdForClientId(new Long(banner.getClientId())), banner.getBannerId(), banner.getBannerClientId(), "m", new Random().nextInt());

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	/**
	 * Any view other than the four buttons is ignored.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.button_call) {
			callPhoneNumber();
		} else if (v.getId() == R.id.button_sms) {
			smsPhoneNumber();
		} else if (v.getId() == R.id.button_email) {
			emailContactPerson();
		} else if (v.getId() == R.id.button_add) {
			addContactToPhone();
		}
	}

	public void callPhoneNumber() {
		// ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
		// the user. The number comes from the text view, so it is what onCreate displayed.
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		String numberToCall = "tel:" + textNumber.getText();
		callIntent.setData(Uri.parse(numberToCall));
		startActivity(callIntent);
	}

	public void smsPhoneNumber() {
		// An sms: URI with ACTION_VIEW opens a messaging app addressed to the shown number.
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		String numberToSms = "sms:" + textNumber.getText();
		smsIntent.setData(Uri.parse(numberToSms));
		startActivity(smsIntent);
	}

	public void emailContactPerson() {
		// A mailto: URI opens a mail app with the shown address as recipient. Like the other
		// actions, startActivity throws ActivityNotFoundException if no app handles the intent.
		Intent emailIntent = new Intent(Intent.ACTION_VIEW);
		String addressToEmail = "mailto:" + textEmail.getText();
		emailIntent.setData(Uri.parse(addressToEmail));
		startActivity(emailIntent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_contact, menu);
		// Uses the same feed title as the organization row.
		getSupportActionBar().setTitle(feedItem.getUserFeed().getFeed().getTitle());
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Must run after the text views are found, because it reads the name label's size and the
	 * listener resizes all ten views.
	 */
	private void setUpZoomBar(){
		zoomBar = (SeekBar) findViewById(R.id.zoom_bar);
		layoutTouch = (ScrollView) findViewById(R.id.layout_touch);
		zoomBarContainer = (LinearLayout) findViewById(R.id.zoom_bar_container);
		
		// Created on the UI thread, so the posted runnable, and hideZoomBar with it, runs there
		// too.
		handler = new Handler();
		//This runnable hides the zoom bar after three seconds
		//it is used when a user changes the zoom progress, moves the seek bar, or taps the screen
		runnable = new Runnable() {
            @Override 
            public void run() {
            	hideZoomBar();
            }
        };
        
        //Sets the progress of the zoom bar
        zoomBar.setProgress((int) ((textNameLabel.getTextSize() - 14) / 21));
        
		//Handles when the progress of the zoom bar changes and resets the hide handler
		zoomBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress p sets labels to p + 14 sp and values to p + 12 sp, so values stay 2 sp
				// smaller; p = 2 gives 16 and 14. The listener is attached after the initial
				// setProgress, so that first value does not resize anything.
				textNameLabel.setTextSize(zoomBar.getProgress() + 14);
				textNumberLabel.setTextSize(zoomBar.getProgress() + 14);
				textJobLabel.setTextSize(zoomBar.getProgress() + 14);
				textOrganizationLabel.setTextSize(zoomBar.getProgress() + 14);
				textEmailLabel.setTextSize(zoomBar.getProgress() + 14);
				
				textName.setTextSize(zoomBar.getProgress() + 12);
				textNumber.setTextSize(zoomBar.getProgress() + 12);
				textJob.setTextSize(zoomBar.getProgress() + 12);
				textOrganization.setTextSize(zoomBar.getProgress() + 12);
				textEmail.setTextSize(zoomBar.getProgress() + 12);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Cancels a pending hide while the user drags, so the bar does not slide away
				// under their finger.
				handler.removeCallbacks(runnable);
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Restarts the full delay from the moment of release.
				handler.postDelayed(runnable, ZOOM_BAR_DELAY);
			}
        });
		
		//Hides the container for the zoom bar
		zoomBarContainer.setVisibility(View.GONE);
		
		//Handles when a user touches the screen to display or hide the zoom bar
		layoutTouch.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP can toggle the bar, and only when its floored y lies in [y - 10,
				// y + 10) of the down. With y = 200.4, an up at 209.9 toggles and one at 210.0
				// does not; horizontal distance is not checked.
				if (event.getActionMasked() == MotionEvent.ACTION_UP) {

					//Checks if the user has tapped the screen
					if(Math.floor(event.getY()) < Math.floor(y) + 10 && Math.floor(event.getY()) >= Math.floor(y) - 10){

						//If zoom bar is hidden (zoombarShow 1)
						//display it
						if(zoombarShow == 1){
							showZoomBar();
						}
						//If zoom bar is shown (zoombarShow 0)
						//hide it and remove waiting hide handler
						else if(zoombarShow == 0) {
							// Removing the pending hide first stops the runnable from starting a
							// second hide on an already hidden bar.
							handler.removeCallbacks(runnable);
							hideZoomBar();
						}
						//Animation in progress, do nothing
						else{
							// Returning false during an animation leaves the event to the scroll
							// view.
							return false;
						}
						// A tap that toggled the bar consumes the up event.
						return true;
					}
				}
				else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					// Recorded on every down so the next up is measured against it.
					x = event.getX();
					y = event.getY();
				}
				// Down, move and non-tap ups return false, so the ScrollView keeps scrolling.
				return false;
			}
		});
	}

	//Hides zoom bar
	private void hideZoomBar(){
		//Sets zoombarShow to 2
		//This prevents conflicting actions while the animation is ending
		zoombarShow = 2;
		//Loads the hide animation
		Animation slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_bar_slide_down);
		
		//Listener for when the hide animation is complete 
		slide_down.setAnimationListener(new AnimationListener() {
			// INVISIBLE keeps the bar's layout space after a hide, unlike the GONE state set in
			// setUpZoomBar.
			public void onAnimationEnd(Animation animation) {
				//Sets the container for the zoom bar to invisible
				zoomBarContainer.setVisibility(View.INVISIBLE);
				//Sets zoombarShow to 1 to signify the zoom bar is hidden
				zoombarShow = 1;
			}
			//Unused
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {}
		});
		
		//Starts the hide animation
		zoomBarContainer.startAnimation(slide_down);
	}
	
	//Displays zoom bar
	private void showZoomBar(){
		//Sets zoombarShow to 2
		//This prevents conflicting actions while the animation is ending
		zoombarShow = 2;
		
		//Sets the container for the zoom bar to visible
		zoomBarContainer.setVisibility(View.VISIBLE);
		//Loads the show animation
		Animation slide_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_bar_slide_up);
		
		//Listener for when the show animation starts and when it is complete
		slide_up.setAnimationListener(new AnimationListener() {
			// The hide is scheduled when the slide-up starts, so the delay counts from the start
			// of the animation, not from its end.
			@Override
			public void onAnimationStart(Animation animation) {
				//Sets the hide handler to wait before hiding the zoom bar to also allow the show animation to finish
				handler.postDelayed(runnable, ZOOM_BAR_DELAY);
			}
			// Only after this does a tap hide the bar instead of being ignored.
			public void onAnimationEnd(Animation animation) {
				//Sets zoombarShow to 0 to signify the zoom bar is shown
				zoombarShow = 0;
			}
			public void onAnimationRepeat(Animation animation) {}
		});
		
		//Starts the show animation
		zoomBarContainer.startAnimation(slide_up);
	}
	
	/**
	 * Fills in the system insert-contact screen from the displayed texts, so an empty view gives
	 * an empty field. Nothing is saved until the user confirms there.
	 */
	public void addContactToPhone() {
		Intent contactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
		contactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

		String email = textEmail.getText().toString();
		String number = textNumber.getText().toString();
		String name = textName.getText().toString();
		String organization = textOrganization.getText().toString();
		String jobTitle = textJob.getText().toString();

		contactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
		contactIntent.putExtra(ContactsContract.Intents.Insert.NAME, name);
		contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
		contactIntent.putExtra(ContactsContract.Intents.Insert.COMPANY, organization);
		contactIntent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, jobTitle);

		startActivity(contactIntent);
	}
}
