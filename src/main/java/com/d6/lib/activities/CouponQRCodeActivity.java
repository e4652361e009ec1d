/*
 * Shows the code returned by a redeem-all request, both as spaced text and as a 400 by 400 QR
 * code, and empties the shared CouponCache basket. The code arrives as the WICODE intent extra and
 * is regrouped by formatWiCode; that formatted string is both displayed and encoded by
 * encodeAsBitmap. When settings enable ads, a random banner appears in a GIF or image view
 * declared in the layout, an impression is logged, and taps open a click-log URL. The action bar
 * takes its colour from the app settings, and Back always goes to MainActivity instead of the
 * previous screen.
 */
package com.d6.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.ads.BannerImpression;
import com.d6.lib.ads.D6NetworkImageAdView;
import com.d6.lib.coupons.CouponCache;
import com.d6.lib.models.Settings;
import com.d6.lib.utils.SharedPreferencesManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import em.app.tracker.EmTracker;

import java.util.Random;

public class CouponQRCodeActivity extends ActionBarActivity  {
    private D6NetworkImageAdView imgAd;
    private String wiCode;
    private ImageView qrCodeImage;
    private TextView textInstruction;
    private TextView textPlanB;
    private TextView textWiCode;
    private SimpleDraweeView imgAdGif;
    private ImageView buttonShare;
    private ScrollView layoutTouch;
    private LinearLayout relatedItemLayout;
    private View more;
    private TextView relatedLabel;
    private int zoombarShow = 1;
    float x=0;
    float y=0;
    
    private LinearLayout zoomBarContainer;



    private static final int ZOOM_BAR_DELAY = 3000;
    
    private Handler handler;
    private Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_couponqrcode);

        EmTracker myTracker = EmTracker.getInstance(getApplicationContext(), "com.d6", "school-communicator", "CouponQRCodeActivity", "YOUR_TRACKER_APP_ID", false);
        myTracker.getTracker();

        // Reads the raw code; formatWiCode below needs it to be non-null and made of digits.
        wiCode = this.getIntent().getStringExtra("WICODE");
        textInstruction = (TextView) findViewById(R.id.text_instruction_label);
        textPlanB = (TextView) findViewById(R.id.text_planB_label);
        textWiCode = (TextView) findViewById(R.id.wicode_label);
        
        // The formatted text, spaces included, is what the QR code below encodes, not the raw
        // extra.
        wiCode = formatWiCode(wiCode);
        textWiCode.setText(wiCode);
        
        qrCodeImage = (ImageView) findViewById(R.id.imageQrCode);
        imgAd = (D6NetworkImageAdView) findViewById(R.id.imgAd);
        imgAdGif = (SimpleDraweeView) findViewById(R.id.imgAdGif);
        SharedPreferencesManager.getInstance(getApplicationContext());
        final Settings settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();

        // settings.getColor must return a colour string that Color.parseColor accepts, such as
        // #RRGGBB, or parsing throws IllegalArgumentException.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getColor())));
        getSupportActionBar().setTitle(R.string.coupon_activity_qr_title);
        
        
        
        
        try {
            // If the writer rejects the arguments, encodeAsBitmap returns null and the image view
            // stays empty; a WriterException is only printed.
            Bitmap bitmap = encodeAsBitmap(wiCode);
            qrCodeImage.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        
        // Clear basket
        CouponCache.getInstance().getCouponBasket().clear();
        
        
        if (settings.getAdsEnabled()) {
		
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			int w = metrics.widthPixels;
						
			AdConfigCache.Banner banner = AdConfigCache.getInstance().getRandomBanner();
			
			if (banner != null) {
				
				int bwidth = banner.getWidth();
				
				// Uses the same 90%-of-screen-width scaling as the coupon list. Example: a 720 px
				// screen and a 300x100 banner give factor 720/300*0.9 = 2.16, so the view becomes
				// 648 by 216 px.
				final double factor = (double) w / bwidth * 0.9D;
							
				// GIFs use the Fresco view and other files the Volley-backed ad view. Both views
				// already exist in the layout, so no view is inserted at runtime.
				if (banner.getFileName().endsWith(".gif")) {
					imgAd.setVisibility(View.GONE);
					
					Uri uri = Uri.parse(banner.getAdUrl());
				    DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
				    imgAdGif.setController(controller);				    
					imgAdGif.getLayoutParams().width    = (int) (banner.getWidth() * factor);
					imgAdGif.getLayoutParams().height = (int) (banner.getHeight() * factor);
					
					BannerImpression impression = new BannerImpression(banner, "m");
					AdImpressionLogger.getInstance(null).logImpression(impression);
					// The banner is stored as the tag so the click listener can read it back from
					// the tapped view.
					imgAdGif.setTag(banner);
					imgAdGif.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							AdConfigCache.Banner banner = (AdConfigCache.Banner) view.getTag(); 
							onBannerClicked(banner);
						}
					});
					
					imgAdGif.setVisibility(View.VISIBLE);
				
				} else {
					imgAdGif.setVisibility(View.GONE);

					imgAd.setImageUrl(banner.getAdUrl(), ((D6CommunicatorApplication) getApplication()).getImageLoader());
					
					imgAd.getLayoutParams().width    = (int) (banner.getWidth() * factor);
					imgAd.getLayoutParams().height = (int) (banner.getHeight() * factor);
		
					BannerImpression impression = new BannerImpression(banner, "m");
					AdImpressionLogger.getInstance(null).logImpression(impression);
					imgAd.setTag(banner);
					imgAd.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							AdConfigCache.Banner banner = (AdConfigCache.Banner) view.getTag(); 
							onBannerClicked(banner);
						}
					});
					imgAd.setVisibility(View.VISIBLE);
				}
			}
        } else {
        	// With ads off, both ad views are set to GONE so they take up no space.
        	imgAd.setVisibility(View.GONE);
        	imgAdGif.setVisibility(View.GONE);
        }
    }
    @Override
	public void onBackPressed() {

		// Finishing before starting MainActivity takes this screen off the back stack, so Back
		// from MainActivity does not return to it.
		Intent intent = new Intent(this, MainActivity.class);
		finish();
		startActivity(intent);
	}

    private String formatWiCode(String wiCode) {
    	String s = "";
    	// Examples: "1234567" becomes "12 34 567". In the other branch, "12345678" becomes
    	// "12 345 678" and "0123" becomes "0 123", in any locale and at any length.
    	if (wiCode.length() == 7){
    		// Seven-digit code: grouped as 2-2-3
    		String tup1 = wiCode.substring(0, 2);
    		String tup2 = wiCode.substring(2, 4);
    		String tup3 = wiCode.substring(4);
    		s = tup1+" "+tup2+" "+tup3;
    	}
    	else {
    		// Other codes: grouped in thousands, separated by spaces
    		s = wiCode.replaceAll("(\\d)(?=(\\d{3})+$)", "$1 ");
    	}
		return s;
	}


    private void onBannerClicked(AdConfigCache.Banner banner) {

		// Builds the same click-log URL as the coupon list, with a new random r value on each tap,
		// and opens it with ACTION_VIEW.
		String url = new StringBuilder(banner.getAdLogUrl())
				.append("?clientId=%d")
				.append("&userId=%d")
				.append("&bannerId=%d")
				.append("&bannerClientId=%d")
				.append("&type=c")
				.append("&pf=%s")
				.append("&r=%d")
				.toString();
		
		url = String.format(url, 
				banner.getClientId(), 
				AdConfigCache.getInstance().getUserIdForClientId(new Long(banner.getClientId().intValue())), 
				banner.getBannerId(), 
				banner.getBannerClientId(),
				"m",
				new Random().nextInt());
		
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}
	
    
    /**
     * Renders contents as a QR code at a requested 400 by 400 with no encoding hints. It returns
     * null when MultiFormatWriter rejects the arguments with IllegalArgumentException.
     */
    Bitmap encodeAsBitmap(String contents) throws WriterException {
        BitMatrix result;
        final int WHITE = 0xFFFFFFFF;
        final int BLACK = 0xFF000000;
        final int WIDTH = 400;
        final int HEIGHT = 400;
        try {
            result = new MultiFormatWriter().encode(contents,
                    BarcodeFormat.QR_CODE, WIDTH, HEIGHT, null);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        // The bitmap takes the matrix's own size, so it follows whatever dimensions the writer
        // returned.
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        // Fills a row-major ARGB array: module (x, y) lands at index y*w + x, opaque black for set
        // modules and opaque white otherwise. For example, in a 400-wide matrix, module (5, 2) is
        // index 805.
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // setPixels copies the whole array, with stride w, into the mutable ARGB_8888 bitmap
        // starting at (0, 0).
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
