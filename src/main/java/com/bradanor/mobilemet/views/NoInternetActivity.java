package com.bradanor.mobilemet.views;

import android.app.Activity;
import android.os.Bundle;

import com.bradanor.mobilemet.R;

/**
 * Shown when the app finds no network at startup. "Try again" goes back to the landing page,
 * which checks the network again when it resumes.
 */
public class NoInternetActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_internet);
        findViewById(R.id.retryButton).setOnClickListener(v -> finish());
    }
}
