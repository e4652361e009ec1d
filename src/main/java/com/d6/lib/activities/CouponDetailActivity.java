/*
 * Shows one coupon's details from a map passed in the "couponDetail" intent extra: name, terms,
 * validity and logo go into their views, and the integer "value" becomes a two-decimal amount on
 * the save button. Without the extra the layout's default texts stay in place.
 */
package com.d6.lib.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.coupons.model.CouponCampaign;

import em.app.tracker.EmTracker;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Map;

public class CouponDetailActivity extends ActionBarActivity {
    private NetworkImageView couponLogo;
    private TextView couponTitle;
    private TextView couponTandC;
    private TextView couponAddLink;
    private TextView couponValidity;
    private Button couponValueBtn;

    /**
     * Read with the keys "name", "tandc", "validity" and "logo" as Strings and "value" as Integer;
     * a value of another type under any of these keys throws ClassCastException.
     */
    private Map<String, Serializable> couponDetail;
    private CouponCampaign couponCampaign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coupon_detail);
        //track screen view
        EmTracker.getInstance(getApplicationContext(), "com.d6", "school-communicator",
                "CouponDetailActivity", "YOUR_TRACKER_ACCOUNT_ID", false).getTracker();

        couponLogo = (NetworkImageView) findViewById(R.id.coupon_det_logo);
        couponTitle = (TextView) findViewById(R.id.coupon_det_title);
        couponTandC = (TextView) findViewById(R.id.coupon_det_tandc);
        couponValueBtn = (Button) findViewById(R.id.coupon_save_btn);
        couponAddLink = (TextView) findViewById(R.id.coupon_add_link);
        couponValidity = (TextView) findViewById(R.id.coupon_det_validity);

        //get coupon details from parent passed through intent
        couponDetail = (Map<String, Serializable>) getIntent().getSerializableExtra("couponDetail");
        if (couponDetail != null) {
            //populate detail view here
            couponTitle.setText((String) couponDetail.get("name"));
            couponTandC.setText((String) couponDetail.get("tandc"));
            couponValidity.setText((String) couponDetail.get("validity"));
            couponAddLink.setText(getResources().getString(R.string.add_coupon));

            String addText = getResources().getString(R.string.save);
            DecimalFormat df = new DecimalFormat("#.00");
            // The value is divided by 100 and formatted with two decimals: 1250 gives "12.50" and
            // the label becomes the save text plus " 12.50"; 50 gives ".50" because "#" prints no
            // leading zero. A missing "value" key throws NullPointerException on unboxing.
            double randValue = ((Integer) couponDetail.get("value")) / 100.0;
            addText += " " + df.format(randValue);
            couponValueBtn.setText(addText);
            couponLogo.setImageUrl((String) couponDetail.get("logo"), ((D6CommunicatorApplication) getApplication()).getImageLoader());
        }
    }

}
