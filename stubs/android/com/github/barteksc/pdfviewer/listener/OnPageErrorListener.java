/* Stand-in for the com.github.barteksc android-pdf-viewer library (not to be had here): only the members the app calls. */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
