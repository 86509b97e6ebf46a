package com.welrevo.ShootingScorecard;

import android.app.Activity;
import android.os.Bundle;

/**
 * Static screen that only shows the privacy policy layout.
 */
public class PrivacyActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy);
    }
}
