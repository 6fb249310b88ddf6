/*
 * Shows the landing layout and closes itself once the weather image table reports that it is
 * loaded, but never before 1.5 seconds have passed. Until the table is loaded it checks again
 * every 200 ms. The close task is posted on one Handler and removed in onDestroy, so it cannot run
 * after the activity is gone.
 */
package com.bradanor.mobilemet.modules.intro.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.utils.weather.WeatherImageLookupTable;
import com.sybemex.forecastsdk.utils.Logger;

public class SplashScreenActivity extends Activity {
	private final Handler handler = new Handler();
	private final Runnable closeRunnable = new SplashCloseTask();

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.landing_page);
		
		handler.postDelayed(closeRunnable, 1500);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// SplashCloseTask reposts itself, the same instance as closeRunnable, so this single
		// removal also cancels any pending recheck.
		handler.removeCallbacks(closeRunnable);
	}
	
	/**
	 * Closes the splash screen once the weather images are loaded, checking again until then.
	 */
	private class SplashCloseTask implements Runnable {
		@Override
		public void run() {
			if (!WeatherImageLookupTable.isLoaded()) {
				// For example, images that finish loading at 1.8 s are noticed at the 1.9 s check:
				// after 1.5 s, 1.7 s, then 1.9 s.
				handler.postDelayed(this, 200);
			} else {
				Logger.iLog("BaronWx:Startup", "------ Closing Splash ------", getApplicationContext());
				finish();
				overridePendingTransition(0, 0);
			}
		}
	}
}
