package com.sybemex.forecastsdk.core;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.sybemex.forecastsdk.R;

/**
 * Base of the SDK's screens: a running flag kept from onStart to onStop, a progress spinner over
 * the content, and an error dialog.
 */
public class BaseActivity extends AppCompatActivity {
    private boolean running = false;
    private ProgressBar progress;

    public boolean isRunning() {
        return running;
    }

    public void setRunning() {
        running = true;
    }

    public void stopRunning() {
        running = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        setRunning();
    }

    @Override
    protected void onStop() {
        stopRunning();
        super.onStop();
    }

    /** Shows a spinner centred over the content until hideProgress. */
    public void showProgress() {
        if (progress == null) {
            progress = new ProgressBar(this);
            ((ViewGroup) findViewById(android.R.id.content)).addView(progress,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        progress.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        if (progress != null) progress.setVisibility(View.GONE);
    }

    /** An error dialog with an OK button, unless the screen is closing. */
    public void presentError(String title, String message) {
        if (isFinishing()) return;
        new AlertDialog.Builder(this, R.style.AlertDialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
