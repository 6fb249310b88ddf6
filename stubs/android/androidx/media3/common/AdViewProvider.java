/*
 * Stand-in for androidx.media3.common.AdViewProvider (media3 is not served by the package registry
 * here). Only the member the app calls: the view group that ad overlays are shown in.
 */
package androidx.media3.common;

import android.view.ViewGroup;

public interface AdViewProvider {
    ViewGroup getAdViewGroup();
}
