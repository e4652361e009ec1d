/*
 * Paints the splash screen with the app color, logo and name from the application Settings, then
 * after SPLASH_DELAY opens RegistrationActivity and finishes itself, so back from registration
 * does not return here.
 */
package com.d6.lib.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.models.Settings;

public class SplashscreenActivity extends Activity {
    /**
     * Delay in milliseconds, as postDelayed expects; 1500 is a second and a half.
     */
    private static final long SPLASH_DELAY = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        Settings settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();
        findViewById(R.id.splash_background).setBackgroundColor(Color.parseColor(settings.getColor()));
        ((ImageView) findViewById(R.id.splash_logo)).setImageDrawable(settings.getLogoDrawable(getResources()));
        ((TextView) findViewById(R.id.splash_app_name)).setText(settings.getAppName());

        // The Handler is created on the main thread in onCreate, so the runnable runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(), RegistrationActivity.class);
                startActivity(intent);
                finish();
            }
        }, SPLASH_DELAY);
    }
}
