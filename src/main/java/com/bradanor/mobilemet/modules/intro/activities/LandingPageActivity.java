/*
 * Holds app launch until three steps finish: the splash display, the downloads and the startup
 * work, and then opens the main activity. Each controller reports through a listener callback, and
 * every callback goes into continueIfReady. That method starts startup once splash and downloads
 * are both done, and launches the main activity once startup is done. An intent with a recognized
 * "tab" extra is handled first. Widget and deep-link launches cancel splash and downloads and
 * carry the tab data in mainIntent. Other tab requests go to the running tab controller, and this
 * activity finishes if the controller accepts.
 */
package com.bradanor.mobilemet.modules.intro.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.home.activities.MobileMetActivity;
import com.bradanor.mobilemet.modules.intro.controllers.LandingDownloadControllerListener;
import com.bradanor.mobilemet.modules.intro.controllers.LandingPageDownloadController;
import com.bradanor.mobilemet.modules.intro.controllers.SplashScreenController;
import com.bradanor.mobilemet.modules.intro.controllers.SplashScreenControllerListener;
import com.bradanor.mobilemet.modules.intro.controllers.StartupController;
import com.bradanor.mobilemet.modules.intro.controllers.StartupControllerListener;
import com.bradanor.mobilemet.views.NoInternetActivity;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.GPSManager;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.utils.Logger;
import com.google.android.gms.maps.model.LatLng;

public class LandingPageActivity extends AppCompatActivity implements LandingDownloadControllerListener, SplashScreenControllerListener, StartupControllerListener {
	private SplashScreenController splashController;
	private LandingPageDownloadController downloadController;
	private StartupController startupController;
	/**
	 * Set by onResume so onNewIntent skips an intent already handled. It is reset when the network
	 * check fails so a later intent is processed again.
	 */
	private boolean intentProcessed = false; 
	private boolean launched = false;
	/**
	 * The newest intent from onNewIntent; handleTabIntent reads it in preference to getIntent.
	 */
	private Intent pendingIntent = null;
	/**
	 * Built plain in onCreate and replaced by tab handling with one that carries the tab extras.
	 */
	private Intent mainIntent = null;

	@Override
	protected void onResume() {
		super.onResume();
		
		downloadController.onResume();
		splashController.onResume();
		startupController.onResume();
		
		/*
		 * Marks the intent as handled here so that onNewIntent does not
		 * process it a second time.
		 */
		intentProcessed = true;
		
		// When a tab intent was handled, that path has already decided whether to finish or
		// continue, so the normal path is skipped.
		if (!handleTabIntent()) {
			handlePopupMessage();
			Intent intent = getIntent();

			// If the tab host is already running and this activity was only brought to the front
			// of an existing task, it closes so the running interface shows instead of launching
			// again.
			if(SybeMexApplication.getInstance().tabController.isTabHostRunning() && (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
				finish();	
			} else {
				continueIfReady();
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Logger.iLog("Startup:LandingPage", "------ onPause ------", getApplicationContext());
		downloadController.onPause();
		splashController.onPause();
		startupController.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.iLog("Startup:LandingPage", "------ onStop ------", getApplicationContext());
		downloadController.onStop();
		splashController.onStop();
		startupController.onStop();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored before the early return so that the following onResume, which reads pendingIntent
		// through handleTabIntent, handles this intent. setIntent makes handlePopupMessage read it
		// too.
		pendingIntent = intent;
		setIntent(intent);
		if (intentProcessed) {
			return;
		}
		intentProcessed = true;
		if (!handleTabIntent()) {
			handlePopupMessage();
			// Unlike onResume, this does not check the brought-to-front flag: any running tab host
			// closes this activity.
			if(SybeMexApplication.getInstance().tabController.isTabHostRunning()) {
				finish();
			} else {
				continueIfReady();
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the splash controller saves state; onCreate passes the bundle back to its
		// constructor.
		splashController.saveInstance(outState);
	}
	
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result of the location permission request that onCreate made through
        // GPSManager.
        GPSManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
	
	/**
	 * Begins startup once the splash screen has been shown and the downloads
	 * have completed, or launches the main activity if startup has already finished.
	 */
	
	private void continueIfReady() {
		
		boolean splashCompleted = splashController.didShowSplashScreen();
		boolean downloadsCompleted = downloadController.isDownloadsComplete();
		boolean startupCompleted = startupController.isStartupComplete();
		
		// For example, splash done, downloads done and startup not done starts startup.
		// runOnUiThread runs it at once when already on the UI thread and posts it otherwise.
		if (splashCompleted && downloadsCompleted && !startupCompleted) {
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					startupController.beginStartup();
				}
			});
		} 
		else if (startupController.isStartupComplete()) {
			launchMainActivity();
		}
	}
	
	private boolean isNetworkAvailable() {
		ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		boolean connected = false;
		// API 23 and above use getActiveNetwork; older versions use getActiveNetworkInfo. A null
		// result from either counts as offline.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			connected = connMgr.getActiveNetwork() != null;
		} else {
			connected = connMgr.getActiveNetworkInfo() != null;
		}

		if (connected == false) {
			// Besides returning false, this opens the no-internet screen, so every caller gets
			// that screen as a side effect.
			startActivity(new Intent(this, NoInternetActivity.class));
			return false;
		}

		return true;
	}
	
	private void handlePopupMessage() {
		// 0 is the default when the extra is absent and means no popup was requested.
		int messageId = getIntent().getIntExtra("requestedPopupMessage", 0);
		if (messageId != 0) {
			SybeMexApplication.getInstance().tabController.requestPopupMessage(messageId);
		}
	}
	
	private void launchMainActivity() {
		
		// The network check comes before the launched flag, so a failed check can be retried.
		// Clearing intentProcessed lets the next onNewIntent run the whole path again.
		if (isNetworkAvailable() == false) {
			Logger.iLog("LandingPage", "------ checkNetwork false ------", getApplicationContext());
			intentProcessed = false;
			return;
		}

		// Several callbacks can each reach this point; only the first one starts the main
		// activity.
		if (launched) {
			return;
		}
		launched = true;
		Logger.iLog("LandingPage", "------ Startup Complete ------", getApplicationContext());
		SybeMexApplication.getInstance().continueLoading();
		
		startActivity(mainIntent);
		finish();
		// (0, 0) turns off the activity transition animation.
		overridePendingTransition(0, 0);
	}
	
	private boolean handleTabIntent() {
		
		Intent intent = pendingIntent;
		if (intent == null) {
			intent = getIntent();
		}
		
		String tabRequest = intent.getStringExtra("tab");
		TabController.TabType tabType = null;
		
		if (tabRequest != null) {
			// valueOf needs the exact constant name, so "STD_FORECAST" matches. Any other string
			// throws and is treated as no tab request.
			try {
				tabType = TabController.TabType.valueOf(tabRequest);
			} catch (IllegalArgumentException e) {
				tabType = null;
			}
		}
		
		if (tabType == null) {
			return false;
		}
		
		
		// Each extra falls back to its default (0, null or false) when absent.
		int tabSwitchCookie = intent.getIntExtra("tabSwitchCookie", 0);
		String dataID = intent.getStringExtra("dataID");
		String dataURL = intent.getStringExtra("dataURL");
        Boolean deepLink = intent.getBooleanExtra("deepLink", false);
		boolean widgetLaunch = intent.getBooleanExtra("launchedFromWidget", false);
		boolean openedFromPush = intent.getBooleanExtra("openedFromPush", false);
		
		
		Logger.eLog("BaronWx:Widget", "Launching........... ", getApplicationContext());
		
		if(openedFromPush) {
			
			SybeMexApplication.getInstance().startingFromPush = true;
		}
		
		if(widgetLaunch) {
			
			// A widget launch cancels the splash and download work before building the main
			// intent.
			downloadController.cancelDownloads();
			splashController.cancelSplashDisplay();
			SybeMexApplication.getInstance().startingFromWidget = true;
			
			double widgetLat = intent.getDoubleExtra("widgetLocationLatitude", 0);
			double widgetLong = intent.getDoubleExtra("widgetLocationLongitude", 0);			
			boolean widgetIsCurrentLocation = intent.getBooleanExtra("widgetIsCurrentLocation", false);

			// A current-location widget uses the device location when GPS is present; otherwise
			// explicit coordinates are used. A coordinate of 0 counts as absent, so latitude 0
			// with longitude 10 takes the no-location branch.
			if(widgetIsCurrentLocation && GPSManager.getInstance().hasGPS()) {

				final BSDeviceLocationModel currentLocation = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
                if(currentLocation != null) {
					// The single coordinate is passed as a one-element array of alert locations.
					LatLng[] coords = {currentLocation.getCoordinate()};
					BaronForecast.getInstance().setAlertLocations(coords);
					Logger.eLog("BaronWx:Widget", "Launching from widget. " + currentLocation.getLatitude() + "," + currentLocation.getLongitude(), getApplicationContext());
				}
			} else if (widgetLat != 0 && widgetLong != 0) {
				LatLng[] coords = {new LatLng(widgetLat, widgetLong)};
				BaronForecast.getInstance().setAlertLocations(coords);
				Logger.eLog("BaronWx:Widget", "Launching from widget. " + widgetLat + "," + widgetLong, getApplicationContext());
			} else {
				Logger.eLog("BaronWx:Widget", "Launching from widget. No location specified.", getApplicationContext());
			}
						
			mainIntent = new Intent(this, MobileMetActivity.class);
			mainIntent.putExtra("tab", tabType.toString());
			mainIntent.putExtra("tabSwitchCookie", tabSwitchCookie);

			// The tab now travels in mainIntent, so the request held by the tab controller is
			// cleared.
			SybeMexApplication.getInstance().tabController.clearRequestedTab();

            continueIfReady();

		} else if(deepLink) {

			downloadController.cancelDownloads();
			splashController.cancelSplashDisplay();
				
			mainIntent = new Intent(this, MobileMetActivity.class);
			mainIntent.putExtra("tab", tabType.toString());
			mainIntent.putExtra("dataID", dataID);
			mainIntent.putExtra("dataURL", dataURL);
			mainIntent.putExtra("deepLink", deepLink);
			mainIntent.putExtra("tabSwitchCookie", tabSwitchCookie);

			SybeMexApplication.getInstance().tabController.clearRequestedTab();

            continueIfReady();

		} else {

			// A running tab host that accepts the request shows the tab itself, so this activity
			// only finishes.
			boolean success = SybeMexApplication.getInstance().tabController.requestTab(tabType);
			
			if (success) {
				finish();
			} else {
				/*
				 * Request failed, we need to continue on to the MobileMetActivity with the request. Cancel all
				 * operations, create the intent, expect this to be launched.
				 */

				downloadController.cancelDownloads();
				splashController.cancelSplashDisplay();

				mainIntent = new Intent(this, MobileMetActivity.class);
				mainIntent.putExtra("tab", tabType.toString());
                mainIntent.putExtra("deepLink", deepLink);
				mainIntent.putExtra("tabSwitchCookie", tabSwitchCookie);
				
				continueIfReady();
			}
		}
		
		// Returns true for any recognized tab type, whichever branch ran, so callers skip the
		// normal launch path.
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.landing_page);
		
		ImageView splashImageView = findViewById(R.id.splashScreenImage);
		
		downloadController = new LandingPageDownloadController();
		downloadController.delegate = this;
		
		splashController = new SplashScreenController(savedInstanceState, this, splashImageView);
		splashController.delegate = this;
		
		startupController = new StartupController(this);
		startupController.delegate = this;
		
		// The default main intent, with no extras, used when no tab intent replaces it.
		mainIntent = new Intent(getApplicationContext(), MobileMetActivity.class );

		// Permission is requested only on a fresh create, not when the activity is recreated from
		// saved state.
		if (savedInstanceState == null) {
			GPSManager.getInstance().requestPermission(this);
		}
	}

	@Override
	public void splashScreensDisplayed() {
		continueIfReady();
	}

	@Override
	public void downloadsComplete() {
		continueIfReady();
	}
	
	@Override
	public void noInternetFoundOnStartup() {
		// The result is ignored; the call is made only to open the no-internet screen when
		// offline.
		isNetworkAvailable();
	}

	@Override
	public void startupCompleted() {
		continueIfReady();
	}
	
}
