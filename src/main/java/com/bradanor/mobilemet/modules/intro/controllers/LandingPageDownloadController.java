package com.bradanor.mobilemet.modules.intro.controllers;

import android.os.Handler;
import android.os.Looper;

import com.bradanor.mobilemet.Controllers.ActivityController;

/**
 * The downloads the landing page waits for before startup. The app ships its landing images, so there
 * is nothing to fetch: the downloads are complete on the first resume, which the delegate is told of.
 */
public class LandingPageDownloadController implements ActivityController {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean complete = false;
    public LandingDownloadControllerListener delegate;

    public boolean isDownloadsComplete() {
        return complete;
    }

    public void cancelDownloads() {
        handler.removeCallbacksAndMessages(null);
        complete = true;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        if (!complete) {
            handler.removeCallbacksAndMessages(null);
            handler.post(() -> {
                complete = true;
                if (delegate != null) delegate.downloadsComplete();
            });
        }
    }

    @Override
    public void onStop() {
        handler.removeCallbacksAndMessages(null);
    }
}
