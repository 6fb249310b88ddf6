/* Stand-in for the com.github.barteksc android-pdf-viewer library (not to be had here): only the members the app calls. */
package com.github.barteksc.pdfviewer.scroll;

/** A handle that scrolls a PDFView. */
public interface ScrollHandle {
}
