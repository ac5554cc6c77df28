/*
 * Shows a splash screen built in code, then after a one-second delay opens GuideActivity on first
 * run, or WallMainActivity once the guide has been shown, and closes itself. onResume and onPause
 * report activation and deactivation to the Facebook AppEventsLogger.
 */
package com.jalvedex.quickcash;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatalor.offercash.R;
import com.facebook.AppEventsLogger;
import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.SysUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CashManager.init();

        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setBackgroundResource(R.drawable.splash_bg);

        ImageView logoImageView = new ImageView(this);
        logoImageView.setImageResource(R.drawable.splash_logo);
        int height = UIUtils.rp(26);
        int width = UIUtils.rp(168);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                width, height);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The top margin is 38.75% of SysUtils.HEIGHT; for example, a height of 1920 gives 744.
        layoutParams.topMargin = (int) (SysUtils.HEIGHT * 0.3875);
        relativeLayout.addView(logoImageView, layoutParams);

        TextView poweredTextView = new TextView(this);
        poweredTextView.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams poweredLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        poweredLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        poweredLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        poweredLayoutParams.bottomMargin = UIUtils.rp(35);
        relativeLayout.addView(poweredTextView, poweredLayoutParams);

        setContentView(relativeLayout);

        // The delay passed is 1000, after which the runnable picks the next screen.
        UIUtils.postInHandlerThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) { // left with back before the second passed
                    return;
                }
                // An empty or missing value means the guide has not run yet; GuideActivity stores
                // "true" under this key.
                String hasShowedGuide = IOUtils.getPreferenceValue("showed_guide");

                Intent intent = new Intent(SplashActivity.this, Utils.isEmpty(hasShowedGuide) ? GuideActivity.class
                        : WallMainActivity.class);
                startActivity(intent);
                // Finishing keeps the splash off the back stack, so Back from the next screen does
                // not return to it.
                finish();
            }
        }, 1000);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with deactivateApp in onPause, so each resume and pause of this screen is
        // reported.
        AppEventsLogger.activateApp(this, getString(R.string.facebook_id));
    }

    @Override
    public void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

}
