/* Stand-in for the com.github.barteksc android-pdf-viewer library (not to be had here): only the members the app calls. */
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

/** The default scroll handle; this stand-in scrolls by dragging the view itself. */
public class DefaultScrollHandle implements ScrollHandle {
    public DefaultScrollHandle(Context context) {
    }
}
